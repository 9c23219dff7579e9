package com.dorlera.mediaplayer;

import com.dorlera.mediaplayer.comadapter.enums.VideoSizeMode;

import java.awt.Component;
import java.io.File;

import javax.swing.JComponent;

/**
 * A simple media player.
 * 
 */
public interface MediaPlayer {

	/**
	 * Progress indicators span MIN_PROGRESS..MAX_PROGRESS rather than 0..100. A seek maps the
	 * slider value to a frame as value / MAX_PROGRESS * total frames. For example, 250 on a
	 * 4000-frame movie gives frame 1000.
	 */
	public static final int MAX_PROGRESS = 1000;

	/**
	 * The control panel volume slider runs from MIN_VOLUME to MAX_VOLUME and starts at
	 * DEFAULT_VOLUME.
	 */
	public static final int MAX_VOLUME = 100;

	public static final int DEFAULT_VOLUME = 50;

	public static final int MIN_VOLUME = 0;

	public static final int MIN_PROGRESS = 0;

	/**
	 * Listeners get mediaAtStart and mediaAtEnd calls. The control panel registers one to reset
	 * its progress indicator at the end.
	 */
	public void addMediaPositionListener(MediaPositionListener listener);

	public JComponent getComponent();

	public MediaPlayerControlPanel getControlPanel();

	/**
	 * Returns the cumulative number of frames played from the beginning of the movie.
	 */
	public int getCurrentFrame();

	public int getEndFrame();

	/**
	 * Returns the number of frames mediaPlayer is allowed to be off from its calculated current frame before it jumps to sync with the calculated 
	 * current frame.
	 */
	public int getFrameJitter();

	public String getMediaFilePath();

	public double getPercentDone();

	public double getPlaybackFrameRate();

	public int getStartFrame();

	/** Returns the total number of frames in this movie. */
	public int getTotalFrames();

	public double getVideoFrameRate();

	public boolean hasPlayed();

	public boolean isAutoLoop();

	public boolean isPlaying();

	public boolean isVideoPlayer();

	public void openMediaFile();

	public void release();

	public void removeMediaPositionListener(MediaPositionListener listener);

	public void setAudioPanel(Component panel);

	public void setAutoLoop(boolean autoLoop);

	public void setAutoPlay(boolean autoPlay);

	public void setBackPanel(Component panel);

	public void setControlPanelAvailable(boolean available);

	/**
	 * Sets the cumulative number of frames played from the beginning of the movie.
	 */
	public void setCurrentFrame(int position);

	public void setEndFrame(int frame);

	/**
	 * Sets the mediaFile to be played.
	 * 
	 * @param mediaFile
	 *            Actual reference to media file
	 * @param mediaFileURI
	 *            URI/URL to be passed to the actual media player component
	 */
	public void setMediaFile(File mediaFile, String mediaFileURI);

	/**
	 * Shows or hides the mouse pointer when over this player.
	 */
	public void setMouseCursorVisible(boolean visible);

	/**
	 * Instructs the mediaPlayer to return video to the start frame when it reaches the end frame, otherwise the video will show the frame it was 
	 * at when playback ended
	 */
	public void setShowStartFrameAtEnd(boolean showStartFrame);

	public void setStartFrame(int frame);

	public void setVideoSizeMode(VideoSizeMode videoSizeMode);

	/**
	 * The control panel passes the slider value straight through, so it always lies between
	 * MIN_VOLUME and MAX_VOLUME.
	 */
	public void setVolume(int volume);

	public void setVolumeMuted(boolean muted);

	public void pauseMedia();

	public void playMedia();

	public void stopMedia();

	public void updateProgressBarColor();

}
