/*
 * Implements the player interface by calling the COM object's vtable directly through vtblCall.
 * Each method builds an array of Variant arguments and makes the call with a fixed vtable offset
 * and the player IID. It then copies any output values back from the Variants and releases every
 * Variant. Getters create a slot with the by-reference flag true, holding a default value, and
 * read it after the call; setters pass their argument with the flag false. Static factories and
 * protected constructors wrap a raw pointer or IUnknown, mostly under IPearsonPlayer.IID.
 */
package com.dorlera.mediaplayer.comadapter.PearsonMediaPlayerLib.jcw;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.IDispatch;
import com.inzoom.comjni.IUnknown;
import com.inzoom.comjni.Variant;
import com.inzoom.comjni.jcw.IDispatchJCW;
import com.inzoom.util.Guid;
import com.dorlera.mediaplayer.comadapter.PearsonMediaPlayerLib.IPearsonPlayer;

public class IPearsonPlayerJCW extends IDispatchJCW implements IPearsonPlayer, IDispatch
{
	
	/**
	 * Each static factory returns null for a zero pointer or a null IUnknown rather than wrapping
	 * it.
	 */
	public static IPearsonPlayer getIPearsonPlayerFromComPtr(int comPtr, boolean bAddRef) throws ComJniException {
		return comPtr == 0 ? null : new IPearsonPlayerJCW(comPtr, bAddRef);
	}

	public static IPearsonPlayer getIPearsonPlayerFromComPtr(int comPtr) throws ComJniException {
		return comPtr == 0 ? null : new IPearsonPlayerJCW(comPtr);
	}

	public static IPearsonPlayer getIPearsonPlayerFromUnknown(IUnknown unk) throws ComJniException {
		return unk == null ? null : new IPearsonPlayerJCW(unk);
	}

	public static IPearsonPlayer convertComPtrToIPearsonPlayer(int comPtr, boolean releaseComPtr) throws ComJniException {
		return comPtr == 0 ? null : new IPearsonPlayerJCW(comPtr, true, releaseComPtr);
	}

	/**
	 * Unlike the other pointer constructors, this one passes no IID to the base, only the bAddRef
	 * flag.
	 */
	protected IPearsonPlayerJCW(int comPtr, boolean bAddRef) throws ComJniException {
		super(comPtr, bAddRef);
	}

	protected IPearsonPlayerJCW(int comPtr) throws ComJniException {
		super(comPtr, IPearsonPlayer.IID);
	}

	protected IPearsonPlayerJCW(int comPtr, Guid guid) throws ComJniException {
		super(comPtr, guid);
	}

	protected IPearsonPlayerJCW(IUnknown unk) throws ComJniException {
		super(unk, IPearsonPlayer.IID);
	}

	protected IPearsonPlayerJCW(IUnknown unk, Guid guid) throws ComJniException {
		super(unk, guid);
	}

	/**
	 * Forwards IPearsonPlayer.IID and releaseComPtr to the base constructor.
	 */
	protected IPearsonPlayerJCW(int comPtr, boolean useQI, boolean releaseComPtr) throws ComJniException {
		super(comPtr, IPearsonPlayer.IID, releaseComPtr);
	}

	protected IPearsonPlayerJCW(int comPtr, Guid iid, boolean releaseComPtr) throws ComJniException {
		super(comPtr, iid, releaseComPtr);
	}

	/**
	 * The first vtblCall argument is an offset that rises by 4 per method in the order the
	 * interface declares them, from 28 here to 124 for getVideoInfo. These offsets must stay in
	 * step with the COM object's method order.
	 */
	public int getFrameJitter() throws ComJniException {
		int rv = 0;
		// Type code 3 is used for every int in this class, 5 for double and 8 for String. rv is
		// read back from the slot after the call, so its initial 0 is only the value the slot
		// starts with.
		Variant[] _v = new Variant[] {new Variant(rv, (short) 3, true),};
		vtblCall(28, _v, IPearsonPlayer.IID);
		rv = _v[0].getInt();
		// Each Variant is released only after its value has been copied into rv; the same loop
		// closes every method.
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
		return rv;
	}

	public double getPlaybackFrameRate() throws ComJniException {
		double rv = 0;
		// Doubles use type code 5 and getDouble; otherwise the pattern is the same as in the int
		// getters.
		Variant[] _v = new Variant[] {new Variant(rv, (short) 5, true),};
		vtblCall(32, _v, IPearsonPlayer.IID);
		rv = _v[0].getDouble();
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
		return rv;
	}

	public double getProgress() throws ComJniException {
		double rv = 0;
		Variant[] _v = new Variant[] {new Variant(rv, (short) 5, true),};
		vtblCall(36, _v, IPearsonPlayer.IID);
		rv = _v[0].getDouble();
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
		return rv;
	}

	public int getVideoHeight() throws ComJniException {
		int rv = 0;
		Variant[] _v = new Variant[] {new Variant(rv, (short) 3, true),};
		vtblCall(40, _v, IPearsonPlayer.IID);
		rv = _v[0].getInt();
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
		return rv;
	}

	public int getVideoWidth() throws ComJniException {
		int rv = 0;
		Variant[] _v = new Variant[] {new Variant(rv, (short) 3, true),};
		vtblCall(44, _v, IPearsonPlayer.IID);
		rv = _v[0].getInt();
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
		return rv;
	}

	public boolean getIsVideo() throws ComJniException {
		boolean rv = false;
		// Boolean Variants are built without a type code, and getBoolean reads the result.
		Variant[] _v = new Variant[] {new Variant(rv, true),};
		vtblCall(48, _v, IPearsonPlayer.IID);
		rv = _v[0].getBoolean();
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
		return rv;
	}

	public void play() throws ComJniException {
		// No-argument calls pass an empty array, so the release loop does nothing.
		Variant[] _v = new Variant[] {};
		vtblCall(52, _v, IPearsonPlayer.IID);
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
	}

	public void pause() throws ComJniException {
		Variant[] _v = new Variant[] {};
		vtblCall(56, _v, IPearsonPlayer.IID);
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
	}

	public void setAutoLoopEnabled(boolean  autoLoop) throws ComJniException {
		// Setters pass the value with the by-reference flag false and read nothing back.
		Variant[] _v = new Variant[] {new Variant(autoLoop, false),};
		vtblCall(60, _v, IPearsonPlayer.IID);
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
	}

	public int getStartFrame() throws ComJniException {
		int rv = 0;
		Variant[] _v = new Variant[] {new Variant(rv, (short) 3, true),};
		vtblCall(64, _v, IPearsonPlayer.IID);
		rv = _v[0].getInt();
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
		return rv;
	}

	/**
	 * No range check is made in Java; the int is passed as is.
	 */
	public void setStartFrame(int  pVal) throws ComJniException {
		Variant[] _v = new Variant[] {new Variant(pVal, (short) 3, false),};
		vtblCall(68, _v, IPearsonPlayer.IID);
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
	}

	public int getEndFrame() throws ComJniException {
		int rv = 0;
		Variant[] _v = new Variant[] {new Variant(rv, (short) 3, true),};
		vtblCall(72, _v, IPearsonPlayer.IID);
		rv = _v[0].getInt();
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
		return rv;
	}

	public void setEndFrame(int  pVal) throws ComJniException {
		Variant[] _v = new Variant[] {new Variant(pVal, (short) 3, false),};
		vtblCall(76, _v, IPearsonPlayer.IID);
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
	}

	public int getCurrentFrame() throws ComJniException {
		int rv = 0;
		Variant[] _v = new Variant[] {new Variant(rv, (short) 3, true),};
		vtblCall(80, _v, IPearsonPlayer.IID);
		rv = _v[0].getInt();
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
		return rv;
	}

	public void setCurrentFrame(int  pVal) throws ComJniException {
		Variant[] _v = new Variant[] {new Variant(pVal, (short) 3, false),};
		vtblCall(84, _v, IPearsonPlayer.IID);
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
	}

	public void setMediaFile(String  filename) throws ComJniException {
		// The file name is passed as a type-8 Variant, with no null or existence check in Java.
		Variant[] _v = new Variant[] {new Variant(filename, (short) 8, false),};
		vtblCall(88, _v, IPearsonPlayer.IID);
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
	}

	public void setMouseCursorVisible(boolean  visible) throws ComJniException {
		Variant[] _v = new Variant[] {new Variant(visible, false),};
		vtblCall(92, _v, IPearsonPlayer.IID);
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
	}

	public void setVideoSizeMode(int  sizeMode) throws ComJniException {
		Variant[] _v = new Variant[] {new Variant(sizeMode, (short) 3, false),};
		vtblCall(96, _v, IPearsonPlayer.IID);
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
	}

	public void setVolume(int  volume) throws ComJniException {
		Variant[] _v = new Variant[] {new Variant(volume, (short) 3, false),};
		vtblCall(100, _v, IPearsonPlayer.IID);
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
	}

	public void setVolumeMuted(boolean  mute) throws ComJniException {
		Variant[] _v = new Variant[] {new Variant(mute, false),};
		vtblCall(104, _v, IPearsonPlayer.IID);
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
	}

	public void stop() throws ComJniException {
		Variant[] _v = new Variant[] {};
		vtblCall(108, _v, IPearsonPlayer.IID);
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
	}

	public void setRequireFilterGUID(String  guidStr) throws ComJniException {
		// The GUID is passed as a string and is not parsed or validated in Java.
		Variant[] _v = new Variant[] {new Variant(guidStr, (short) 8, false),};
		vtblCall(112, _v, IPearsonPlayer.IID);
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
	}

	public double getVideoFrameRate() throws ComJniException {
		double rv = 0;
		Variant[] _v = new Variant[] {new Variant(rv, (short) 5, true),};
		vtblCall(116, _v, IPearsonPlayer.IID);
		rv = _v[0].getDouble();
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
		return rv;
	}

	public boolean getFrameSupported() throws ComJniException {
		boolean rv = false;
		Variant[] _v = new Variant[] {new Variant(rv, true),};
		vtblCall(120, _v, IPearsonPlayer.IID);
		rv = _v[0].getBoolean();
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
		return rv;
	}

	public void getVideoInfo(String  url, int[] width, int[] height) throws ComJniException {
		// url goes in by value. width and height each become a single by-reference int Variant
		// when they are one-element arrays; any other array, or null, is wrapped as an int array
		// with wrapCStyleArray instead.
		Variant[] _v = new Variant[] {new Variant(url, (short) 8, false),((width != null) && (width.length == 1)) ? new Variant(width[0], (short) 3, true) : Variant.wrapCStyleArray(width , (short) 3),((height != null) && (height.length == 1)) ? new Variant(height[0], (short) 3, true) : Variant.wrapCStyleArray(height , (short) 3),};
		vtblCall(124, _v, IPearsonPlayer.IID);

		// For example, with width = new int[1] the first branch applies and the COM result lands
		// in width[0]. With new int[2], the array path copies values back through
		// getCStyleArrayValues. This test must match the one used when building _v.
		if ((width != null) && (width.length == 1)) {
			width[0] = _v[1].getInt();
		}
		else {
			_v[1].getCStyleArrayValues(width);
		}

		// Same rule for height, reading from the third Variant.
		if ((height != null) && (height.length == 1)) {
			height[0] = _v[2].getInt();
		}
		else {
			_v[2].getCStyleArrayValues(height);
		}

		// All three Variants, including the one for url, are released only after both outputs have
		// been copied out.
		for (int i1 = 0; i1 < _v.length; i1++) {
			_v[i1].release();
		}
	}

}
