// Stand-in for the Java-to-COM bridge: creates controls in their host windows.
package com.inzoom.axjni;

import com.inzoom.comjni.ComJniException;
import com.inzoom.util.Guid;

import java.awt.Container;

public interface IAxCreator {

	/** Creates the control of class clsid inside host; the caller owns one reference. */
	public int createControl(Guid clsid, Container host) throws ComJniException;
}
