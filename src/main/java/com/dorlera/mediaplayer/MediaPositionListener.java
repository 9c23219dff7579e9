package com.dorlera.mediaplayer;

/**
 * Told on the event thread when the media is ready at its start and when playback reaches its end.
 * 
 */
public interface MediaPositionListener {

	public void mediaAtStart();

	public void mediaAtEnd();
}
