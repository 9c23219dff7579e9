// Stand-in for the Java-to-COM bridge: what a COM object behind a pointer does for the bridge.
package com.inzoom.comjni;

import com.inzoom.comjni.jcw.EventHandler;
import com.inzoom.util.Guid;

public interface ComObject {

	/** Whether the object can be used through the interface iid. */
	public boolean supports(Guid iid);

	/** Calls the method at this vtable offset; by-reference arguments carry results back. */
	public void call(int offset, Variant[] args) throws ComJniException;

	/** Connects a sink to the event interface diid. */
	public void advise(Guid diid, EventHandler sink) throws ComJniException;

	public void unAdvise(EventHandler sink) throws ComJniException;

	/** Called once the last reference is released. */
	public void finalRelease();
}
