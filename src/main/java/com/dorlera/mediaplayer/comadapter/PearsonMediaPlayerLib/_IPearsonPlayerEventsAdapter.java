/*
 * Implements every event callback as an empty method, so a listener subclass overrides only the
 * events it needs.
 */
package com.dorlera.mediaplayer.comadapter.PearsonMediaPlayerLib;

public class _IPearsonPlayerEventsAdapter implements _IPearsonPlayerEvents
{
	// Event mouseDown
	public void mouseDown(int  button, int  x, int  y) {};
	// Event playbackAtEnd
	public void playbackAtEnd() {};
	// Event logInfo
	public void logInfo(String  logStr, int  level) {};

}
