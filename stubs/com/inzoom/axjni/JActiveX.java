// Stand-in for the Java-to-COM bridge's ActiveX host: a heavyweight AWT component that creates
// the control registered under a ProgID once it is added to a displayable window. In this stand-in
// a control's window is an AWT component that fills the host.
package com.inzoom.axjni;

import com.inzoom.axjni.event.AxEvent;
import com.inzoom.axjni.event.AxEventListener;
import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.ComLib;
import com.inzoom.util.Guid;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Panel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JActiveX extends Panel {

	private static final long serialVersionUID = 1L;

	private final Guid clsid;
	private final List<AxEventListener> listeners = new CopyOnWriteArrayList<AxEventListener>();
	private IAxCreator axCreator = new AxCreator();
	private int controlPtr;
	private boolean reparenting;

	public JActiveX(String progId) {
		super(new BorderLayout());
		try {
			clsid = ComLib.clsidFromProgID(progId);
		} catch (ComJniException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		enableEvents(AWTEvent.HIERARCHY_EVENT_MASK);
	}

	public void addAxEventListener(AxEventListener listener) {
		listeners.add(listener);
	}

	public void removeAxEventListener(AxEventListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				createControl();
			}
		});
	}

	private void createControl() {
		if (controlPtr != 0 || !isDisplayable())
			return;
		try {
			controlPtr = axCreator.createControl(clsid, this);
		} catch (ComJniException e) {
			e.printStackTrace();
			return;
		}
		validate();
		for (AxEventListener listener : listeners)
			listener.init(new AxEvent(this));
	}

	/** Without reparenting the control is let go when the host leaves its window. */
	@Override
	public void removeNotify() {
		if (!reparenting && controlPtr != 0) {
			for (AxEventListener listener : listeners)
				listener.done(new AxEvent(this));
			release();
		}
		super.removeNotify();
	}

	public IAxCreator getAxCreator() {
		return axCreator;
	}

	public void setAxCreator(IAxCreator axCreator) {
		this.axCreator = axCreator;
	}

	/** Returns a new reference to the control, which the caller releases, or 0 before it exists. */
	public int getUnmarshalledControlPtr() {
		if (controlPtr == 0)
			return 0;
		try {
			ComLib.addRef(controlPtr);
		} catch (ComJniException e) {
			return 0;
		}
		return controlPtr;
	}

	/** Frees the control if there is one. */
	public void release() {
		if (controlPtr == 0)
			return;
		removeAll();
		ComLib.release(controlPtr);
		controlPtr = 0;
	}

	public void setReparenting(boolean reparenting) {
		this.reparenting = reparenting;
	}

	/** Runs the call in the control's apartment, to its end; what it throws is printed. */
	public void staCall(Runnable runnable) {
		try {
			runnable.run();
		} catch (Throwable t) {
			System.err.println("JActiveX.staCall: " + t);
		}
	}

	private static final class AxCreator implements IAxCreator {

		@Override
		public int createControl(Guid clsid, Container host) throws ComJniException {
			int ptr = ComLib.coCreateInstance(clsid, null);
			host.add((Component) ComLib.object(ptr), BorderLayout.CENTER);
			return ptr;
		}
	}
}
