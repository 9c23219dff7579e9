// Stand-in for the Java-to-COM bridge's COM runtime: the table of live objects by pointer, their
// reference counts, and the one registered class, the media control stand-in.
package com.inzoom.comjni;

import com.inzoom.util.Guid;

import java.util.HashMap;
import java.util.Map;

import mediacontrol.MediaControl;

public final class ComLib {

	private static final Map<Integer, ComObject> objects = new HashMap<Integer, ComObject>();
	private static final Map<Integer, Integer> references = new HashMap<Integer, Integer>();
	private static int lastPtr = 0x10000;

	private ComLib() {
	}

	public static int coCreateInstance(Guid clsid, Guid iid) throws ComJniException {
		return coCreateInstance(clsid, iid, (short) 1);
	}

	/**
	 * Creates an object of the class registered under clsid; the caller owns one reference. A null
	 * iid asks for no interface beyond the object itself.
	 */
	public static int coCreateInstance(Guid clsid, Guid iid, short context) throws ComJniException {
		if (!MediaControl.CLSID.equals(clsid))
			throw new ComJniException("Class not registered: " + clsid);
		ComObject object = new MediaControl();
		if (iid != null)
			query(object, iid);
		return register(object);
	}

	/** Returns the object if it can be used through the interface iid. */
	public static ComObject query(ComObject object, Guid iid) throws ComJniException {
		if (!object.supports(iid))
			throw new ComJniException("No such interface: " + iid);
		return object;
	}

	public static Guid clsidFromProgID(String progId) throws ComJniException {
		if (!MediaControl.PROG_ID.equals(progId))
			throw new ComJniException("ProgID not registered: " + progId);
		return MediaControl.CLSID;
	}

	public static synchronized int register(ComObject object) {
		objects.put(++lastPtr, object);
		references.put(lastPtr, 1);
		return lastPtr;
	}

	public static synchronized ComObject object(int ptr) throws ComJniException {
		ComObject object = objects.get(ptr);
		if (object == null)
			throw new ComJniException(String.format("No COM object at pointer 0x%x", ptr));
		return object;
	}

	public static synchronized void addRef(int ptr) throws ComJniException {
		object(ptr);
		references.put(ptr, references.get(ptr) + 1);
	}

	/** Gives back one reference to the object; the last one frees it. */
	public static void release(int ptr) {
		ComObject freed = null;
		synchronized (ComLib.class) {
			Integer count = references.get(ptr);
			if (count == null)
				return;
			if (count > 1) {
				references.put(ptr, count - 1);
				return;
			}
			references.remove(ptr);
			freed = objects.remove(ptr);
		}
		freed.finalRelease();
	}
}
