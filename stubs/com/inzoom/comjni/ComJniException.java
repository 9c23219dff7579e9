// Stand-in for the Java-to-COM bridge: the checked exception every failed COM call raises.
package com.inzoom.comjni;

public class ComJniException extends Exception {

	private static final long serialVersionUID = 1L;

	public ComJniException(String message) {
		super(message);
	}

	public ComJniException(String message, Throwable cause) {
		super(message, cause);
	}
}
