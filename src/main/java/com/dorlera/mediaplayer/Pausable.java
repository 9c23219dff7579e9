/*
 * Declares starting, pausing and querying playback of pausable media.
 */
package com.dorlera.mediaplayer;

interface Pausable {

	public boolean isPlaying();

	public void pauseMedia();

	public void playMedia();

}
