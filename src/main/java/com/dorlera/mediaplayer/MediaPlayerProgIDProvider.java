package com.dorlera.mediaplayer;

import java.util.HashMap;

/**
 * Holds default Player property values, looked up by name.
 * 
 */
public final class MediaPlayerProgIDProvider {

	/**
	 * This is a fixed table filled once at class load and never changed afterwards.
	 */
	private static final HashMap<String, String> values = new HashMap<String, String>();

	static {
		values.put("ProgID", "PearsonMediaPlayer.PearsonPlayer.2.1.6.1");
	}

	private MediaPlayerProgIDProvider() {
	}

	/**
	 * Given the name get the value.
	 */
	public static String getValue(String name) {
		// An unknown name throws rather than returning null.
		if (!values.containsKey(name))
			throw new RuntimeException("Key '" + name + "' doesn't exist!");
		return values.get(name);
	}
}
