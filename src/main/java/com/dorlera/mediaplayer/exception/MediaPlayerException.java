package com.dorlera.mediaplayer.exception;

/**
 * Raised when the media player cannot be created, configured or reach its COM object.
 * 
 */
public class MediaPlayerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MediaPlayerException(String message) {
		super(message);
	}

	public MediaPlayerException(String message, Throwable cause) {
		super(message, cause);
	}
}
