// Stand-in for the Java-to-COM bridge: the event a control host sends its listeners.
package com.inzoom.axjni.event;

import java.util.EventObject;

public class AxEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public AxEvent(Object source) {
		super(source);
	}
}
