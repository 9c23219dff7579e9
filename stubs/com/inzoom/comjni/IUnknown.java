// Stand-in for the Java-to-COM bridge: a reference to a COM object.
package com.inzoom.comjni;

public interface IUnknown {

	/** Gives back one reference this wrapper holds; returns how many it still holds. */
	public int release();
}
