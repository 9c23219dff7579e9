/*
 * Callbacks a player event listener receives: mouse button presses with coordinates, playback
 * reaching its end, and leveled log messages.
 */
package com.dorlera.mediaplayer.comadapter.PearsonMediaPlayerLib;

import com.inzoom.util.Guid;

public interface _IPearsonPlayerEvents
{
	public static Guid DIID = new Guid(0x79ca94eb,(short) 0xb3c9, (short) 0x41a3, new char[] {});

	public void mouseDown(int  button, int  x, int  y);
	public void playbackAtEnd();
	public void logInfo(String  logStr, int  level);
}
