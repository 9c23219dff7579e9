// Stand-in for the Java-to-COM bridge: told when a host has created its control and when it lets it go.
package com.inzoom.axjni.event;

import java.util.EventListener;

public interface AxEventListener extends EventListener {

	public void init(AxEvent evt);

	public void done(AxEvent evt);
}
