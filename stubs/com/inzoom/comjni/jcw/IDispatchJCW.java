// Stand-in for the Java-to-COM bridge: the wrapper that generated interface wrappers extend.
package com.inzoom.comjni.jcw;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.ComLib;
import com.inzoom.comjni.IDispatch;
import com.inzoom.comjni.IUnknown;
import com.inzoom.comjni.Variant;
import com.inzoom.util.Guid;

public class IDispatchJCW extends IUnknownJCW implements IDispatch {

	protected IDispatchJCW(int comPtr, boolean addRef) throws ComJniException {
		super(comPtr, addRef);
	}

	protected IDispatchJCW(int comPtr, Guid iid) throws ComJniException {
		super(comPtr, iid);
	}

	protected IDispatchJCW(IUnknown unk, Guid iid) throws ComJniException {
		super(((IUnknownJCW) unk).comPtr, iid);
	}

	protected IDispatchJCW(int comPtr, Guid iid, boolean releaseComPtr) throws ComJniException {
		super(comPtr, iid);
		if (releaseComPtr)
			ComLib.release(comPtr);
	}

	/** Calls the method at this vtable offset of the interface iid. */
	protected void vtblCall(int offset, Variant[] args, Guid iid) throws ComJniException {
		ComLib.query(object(), iid).call(offset, args);
	}
}
