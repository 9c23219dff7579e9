package com.dorlera.mediaplayer.comadapter.enums;

/**
 * How the media control sizes the video in its window. The mode is the value the control takes.
 * 
 */
public enum VideoSizeMode {

	NORMAL(0, "Normal");

	private final int mode;
	private final String description;

	private VideoSizeMode(int mode, String description) {
		this.mode = mode;
		this.description = description;
	}

	public int getMode() {
		return mode;
	}

	public String getDescription() {
		return description;
	}
}
