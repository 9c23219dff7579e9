package com.dorlera.mediaplayer;

/**
 * Supplied by the application to receive failures that the player cannot recover from.
 * 
 */
public interface MediaPlayerErrorHandler {

	public void escalateCriticalFailure(Exception e);
}
