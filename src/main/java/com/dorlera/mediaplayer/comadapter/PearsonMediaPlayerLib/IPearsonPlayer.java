/*
 * Declares the COM interface for a media player: playback control (play, pause, stop), frame-range
 * and position properties, media file selection, audio and display settings, and queries about the
 * loaded video. Every method can throw ComJniException from the COM bridge. IPearsonPlayerJCW
 * implements it by calling the COM object's vtable, and PearsonPlayer adds object creation and
 * event listener registration on top.
 */
package com.dorlera.mediaplayer.comadapter.PearsonMediaPlayerLib;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.IDispatch;
import com.inzoom.util.Guid;

public interface IPearsonPlayer extends IDispatch
{	
	/**
	 * Interface identifier that IPearsonPlayerJCW passes to each vtable call and PearsonPlayer
	 * passes to coCreateInstance.
	 */
	public static Guid IID = new Guid(0xefe58a53,(short) 0xb801, (short) 0x4799, new char[] {});

	public int getFrameJitter() throws ComJniException;
	public double getPlaybackFrameRate() throws ComJniException;
	public double getProgress() throws ComJniException;
	public int getVideoHeight() throws ComJniException;
	public int getVideoWidth() throws ComJniException;
	public boolean getIsVideo() throws ComJniException;
	public void play() throws ComJniException;
	public void pause() throws ComJniException;
	public void setAutoLoopEnabled(boolean  autoLoop) throws ComJniException;
	public int getStartFrame() throws ComJniException;
	public void setStartFrame(int  pVal) throws ComJniException;
	public int getEndFrame() throws ComJniException;
	public void setEndFrame(int  pVal) throws ComJniException;
	public int getCurrentFrame() throws ComJniException;
	public void setCurrentFrame(int  pVal) throws ComJniException;
	public void setMediaFile(String  filename) throws ComJniException;
	public void setMouseCursorVisible(boolean  visible) throws ComJniException;
	public void setVideoSizeMode(int  sizeMode) throws ComJniException;
	public void setVolume(int  volume) throws ComJniException;
	public void setVolumeMuted(boolean  mute) throws ComJniException;
	public void stop() throws ComJniException;
	public void setRequireFilterGUID(String  guidStr) throws ComJniException;
	public double getVideoFrameRate() throws ComJniException;
	public boolean getFrameSupported() throws ComJniException;
	/**
	 * width and height act as out parameters: pass one-element arrays and read element 0 after the
	 * call.
	 */
	public void getVideoInfo(String  url, int[] width, int[] height) throws ComJniException;
}
