/*
 * Gives the player a public class that can either create a new COM instance from its class ID or
 * wrap an existing COM pointer or IUnknown. Every player call is inherited from IPearsonPlayerJCW.
 * It also manages event subscriptions: each added listener gets its own handler, which is advised
 * on this object with the events DIID and kept in a list until removed.
 */
package com.dorlera.mediaplayer.comadapter.PearsonMediaPlayerLib;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.ComLib;
import com.inzoom.comjni.IUnknown;
import com.inzoom.util.Guid;
import com.dorlera.mediaplayer.comadapter.PearsonMediaPlayerLib.impl._IPearsonPlayerEventsHandlerImpl;
import com.dorlera.mediaplayer.comadapter.PearsonMediaPlayerLib.jcw.IPearsonPlayerJCW;

import java.util.Vector;

public class PearsonPlayer extends IPearsonPlayerJCW implements IPearsonPlayer
{	
	public static Guid ClassID = new Guid(0x92bbae6d,(short) 0xf75b, (short) 0x4cb2, new char[] {});

	/**
	 * The static factories return null instead of wrapping a zero pointer or a null IUnknown.
	 */
	public static PearsonPlayer getPearsonPlayerFromComPtr(int comPtr, boolean bAddRef) throws ComJniException {
		return comPtr == 0 ? null : new PearsonPlayer(comPtr, bAddRef);
	}

	public static PearsonPlayer getPearsonPlayerFromComPtr(int comPtr) throws ComJniException {
		return comPtr == 0 ? null : new PearsonPlayer(comPtr);
	}

	public static PearsonPlayer getPearsonPlayerFromUnknown(IUnknown unk) throws ComJniException {
		return unk == null ? null : new PearsonPlayer(unk);
	}

	/**
	 * Uses the three-argument constructor, which hands releaseComPtr on to the JCW base.
	 */
	public static PearsonPlayer convertComPtrToPearsonPlayer(int comPtr, boolean releaseComPtr) throws ComJniException {
		return comPtr == 0 ? null : new PearsonPlayer(comPtr, true, releaseComPtr);
	}

	protected PearsonPlayer(int comPtr, boolean bAddRef) throws ComJniException {
		super(comPtr, bAddRef);
	}

	protected PearsonPlayer(int comPtr) throws ComJniException {
		super(comPtr);
	}

	protected PearsonPlayer(IUnknown unk) throws ComJniException {
		super(unk);
	}

	protected PearsonPlayer(int comPtr, boolean useQI, boolean releaseComPtr) throws ComJniException {
		super(comPtr, useQI, releaseComPtr);
	}

	/**
	 * Both public constructors create the COM object with coCreateInstance and pass false for
	 * bAddRef, so no extra reference is added to the new pointer.
	 */
	public PearsonPlayer(short Context) throws ComJniException {
		super(ComLib.coCreateInstance(ClassID, IPearsonPlayer.IID, Context), false);
	}

	public PearsonPlayer() throws ComJniException {
		super(ComLib.coCreateInstance(ClassID, IPearsonPlayer.IID), false);
	}

	/**
	 * Holds one handler per add call, so the same listener added twice gets two handlers.
	 */
	Vector _IPearsonPlayerEventsEventHandlers = new Vector();

	public void add_IPearsonPlayerEventsListener(_IPearsonPlayerEvents listener) throws ComJniException {
		_IPearsonPlayerEventsHandlerImpl eHandler = new _IPearsonPlayerEventsHandlerImpl(listener);
		eHandler.advise(this, _IPearsonPlayerEvents.DIID);
		_IPearsonPlayerEventsEventHandlers.addElement(eHandler);
	}

	/**
	 * Matches by identity, then unadvises and removes only the first handler for that listener;
	 * throws IllegalArgumentException if no handler matches.
	 */
	public void remove_IPearsonPlayerEventsListener(_IPearsonPlayerEvents listener) throws ComJniException {
		for (int i = 0; i < _IPearsonPlayerEventsEventHandlers.size(); i++) {
			if (((_IPearsonPlayerEventsHandlerImpl)_IPearsonPlayerEventsEventHandlers.elementAt(i)).listener == listener) {
				((_IPearsonPlayerEventsHandlerImpl)_IPearsonPlayerEventsEventHandlers.elementAt(i)).unAdvise(this);
				_IPearsonPlayerEventsEventHandlers.removeElementAt(i);
				return;
			}
		}
		throw new IllegalArgumentException();
	}
}
