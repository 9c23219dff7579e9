package com.dorlera.mediaplayer;

import javax.swing.JComponent;

/**
 * An indicator used by the media player control panel to show the playback progress of a movie. Progress capture can be turned on and off
 * when starting or stopping the play.
 * 
 */
public interface ProgressIndicator {

	public JComponent getComponent();

	/**
	 * True while the indicator follows playback.
	 */
	public boolean isCaptureProgress();

	/**
	 * True until capture is first switched on, and again after reset.
	 */
	public boolean isStopped();
	
	public void reset();

	public void setCaptureProgress(boolean capture);

	public void setValue(int newValue);
}
