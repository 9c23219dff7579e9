// Stand-in for the Java-to-COM bridge: a Java wrapper holding one reference to a COM object.
package com.inzoom.comjni.jcw;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.ComLib;
import com.inzoom.comjni.ComObject;
import com.inzoom.comjni.IUnknown;
import com.inzoom.util.Guid;

public class IUnknownJCW implements IUnknown {

	final int comPtr;
	private int references = 1;

	/** Takes over the caller's reference, or adds one of its own. */
	protected IUnknownJCW(int comPtr, boolean addRef) throws ComJniException {
		ComLib.object(comPtr);
		if (addRef)
			ComLib.addRef(comPtr);
		this.comPtr = comPtr;
	}

	/** Asks the object for the interface iid and holds a reference of its own. */
	protected IUnknownJCW(int comPtr, Guid iid) throws ComJniException {
		ComLib.query(ComLib.object(comPtr), iid);
		ComLib.addRef(comPtr);
		this.comPtr = comPtr;
	}

	public static IUnknown getIUnknownFromComPtr(int comPtr, boolean addRef) throws ComJniException {
		return new IUnknownJCW(comPtr, addRef);
	}

	synchronized ComObject object() throws ComJniException {
		if (references == 0)
			throw new ComJniException("The COM object has been released");
		return ComLib.object(comPtr);
	}

	@Override
	public synchronized int release() {
		if (references > 0 && --references == 0)
			ComLib.release(comPtr);
		return references;
	}
}
