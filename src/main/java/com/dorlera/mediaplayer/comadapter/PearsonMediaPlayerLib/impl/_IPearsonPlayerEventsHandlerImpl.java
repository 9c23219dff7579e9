/*
 * Receives dispatched COM events and turns each dispatch id into one call on the listener. A mouse
 * down passes three ints, end of playback passes nothing, and a log message passes a string and an
 * int.
 */
package com.dorlera.mediaplayer.comadapter.PearsonMediaPlayerLib.impl;

import com.inzoom.comjni.jcw.EventHandler;
import com.inzoom.comjni.Variant;
import com.dorlera.mediaplayer.comadapter.PearsonMediaPlayerLib._IPearsonPlayerEvents;

public class _IPearsonPlayerEventsHandlerImpl extends EventHandler
{
	public _IPearsonPlayerEvents listener;

	public _IPearsonPlayerEventsHandlerImpl(_IPearsonPlayerEvents listener) {
		this.listener = listener;
	}

	// Dispatch ids follow the order of the events in _IPearsonPlayerEvents.
	public void invoke(int dispId, Variant[] args) {
		// Any other dispatch id falls through without calling the listener.
		switch (dispId) {
		case 1:
			listener.mouseDown(args[0].getInt(), args[1].getInt(), args[2].getInt());
			break;
		case 2:
			listener.playbackAtEnd();
			break;
		case 3:
			listener.logInfo(args[0].getString(), args[1].getInt());
			break;
		}
	}
}
