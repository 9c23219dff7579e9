// Stand-in for the Java-to-COM bridge: a Java sink for a COM object's events, which the object
// calls by dispatch id.
package com.inzoom.comjni.jcw;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.IUnknown;
import com.inzoom.comjni.Variant;
import com.inzoom.util.Guid;

public abstract class EventHandler {

	public void advise(IUnknown source, Guid diid) throws ComJniException {
		((IUnknownJCW) source).object().advise(diid, this);
	}

	public void unAdvise(IUnknown source) throws ComJniException {
		((IUnknownJCW) source).object().unAdvise(this);
	}

	public abstract void invoke(int dispId, Variant[] args);
}
