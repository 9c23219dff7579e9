package com.dorlera.util;

/**
 * Argument checks shared by the media player classes.
 * 
 */
public final class Validator {

	private Validator() {
	}

	public static void notNull(String name, Object value) {
		if (value == null)
			throw new IllegalArgumentException("Null: " + name);
	}
}
