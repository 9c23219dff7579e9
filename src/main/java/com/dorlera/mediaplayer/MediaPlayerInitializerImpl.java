/*
 * Builder that collects player settings in its fields and applies them to a MediaPlayerImpl it
 * creates. makePlayer must be called first; it binds a new player to the single shared control
 * panel and the error handler. initialize then pushes size mode, end-frame behaviour, auto-play,
 * auto-loop, and panel and cursor visibility, and initializeAndOpen also checks the file, sets the
 * file and optional frame range, and opens it. Setters only store values and return this, so they
 * have no effect until one of those two calls.
 */
package com.dorlera.mediaplayer;

import com.dorlera.mediaplayer.comadapter.enums.VideoSizeMode;
import com.dorlera.util.Validator;

import java.io.File;

/**
 * Default implementation of the MediaPlayerInitializer.
 * 
 */
public class MediaPlayerInitializerImpl implements MediaPlayerInitializer {

	/**
	 * Boxed and unset until one of the auto-play or auto-loop setters runs.
	 */
	private Boolean autoPlayAvailable;
	private Boolean autoLoopAvailable;
	/**
	 * Null means no end frame was chosen; only a non-null value reaches the player, and the same
	 * holds for startFrame.
	 */
	private Integer endFrame;
	private boolean hideControlPanel;
	private boolean hideMouse;
	private MediaPlayerImpl mediaPlayerImpl;
	/**
	 * Defaults to video; only video playback receives the size mode.
	 */
	private SupportedMedia playbackType = SupportedMedia.VIDEO_PLAYBACK;
	private boolean showStartFrameAtEnd;
	private Integer startFrame;
	private VideoSizeMode videoSizeMode = VideoSizeMode.NORMAL;
	/**
	 * One panel per initializer, handed to every player made here.
	 */
	private final MediaPlayerControlPanel controlPanel = new MediaPlayerControlPanel();

	private MediaPlayerErrorHandler errorHandler;

	public MediaPlayerInitializerImpl(MediaPlayerErrorHandler errorHandler) {
		Validator.notNull("errorHandler", errorHandler);
		this.errorHandler = errorHandler;
	}

	@Override
	public MediaPlayerInitializer autoPlayOff() {
		autoPlayAvailable = false;
		return this;
	}

	@Override
	public MediaPlayerInitializer autoPlayOn() {
		autoPlayAvailable = true;
		return this;
	}

	@Override
	public MediaPlayerInitializer autoLoopOff() {
		autoLoopAvailable = false;
		return this;
	}

	@Override
	public MediaPlayerInitializer autoLoopOn() {
		autoLoopAvailable = true;
		return this;
	}

	/**
	 * Makes initialize fail with IllegalStateException when makePlayer has not run.
	 */
	private void checkForPlayer() {
		if (mediaPlayerImpl == null)
			throw new IllegalStateException("MediaPlayer has not been created");
	}

	@Override
	public MediaPlayerControlPanel getControlPanel() {
		return controlPanel;
	}

	@Override
	public MediaPlayerInitializer hideControlPanel() {
		hideControlPanel = true;
		return this;
	}

	@Override
	public MediaPlayerInitializer hideMouseCursor() {
		hideMouse = true;
		return this;
	}

	@Override
	public MediaPlayerInitializer initialize() {
		checkForPlayer();
		if (playbackType == SupportedMedia.VIDEO_PLAYBACK)
			mediaPlayerImpl.setVideoSizeMode(videoSizeMode);
		mediaPlayerImpl.setShowStartFrameAtEnd(showStartFrameAtEnd);
		mediaPlayerImpl.setAutoPlay(autoPlayAvailable);
		mediaPlayerImpl.setAutoLoop(autoLoopAvailable);
		mediaPlayerImpl.setControlPanelAvailable(!hideControlPanel);
		// Mirrors the auto-loop setting on the loop toggle so the button matches the player.
		controlPanel.getLoopButtonModel().getComponent().setSelected(autoLoopAvailable);
		// Only ever hides the cursor; false leaves the player's cursor setting untouched.
		if (hideMouse)
			mediaPlayerImpl.setMouseCursorVisible(false);
		return this;
	}

	/**
	 * Configures and starts up the Media Player.
	 * 
	 * @param mediaFile      media file to be opened.
	 * @param mediaFileURI      URI/URL of media file to be opened.
	 * @return MediaPlayerInitializer
	 */
	@Override
	public MediaPlayerInitializer initializeAndOpen(File mediaFile, String mediaFileURI) {
		if (mediaFile == null)
			throw new IllegalArgumentException("Null: mediaFile");
		if (mediaFileURI == null)
			throw new IllegalArgumentException("Null: mediaFileURI");
		// initialize runs before the existence check, so with no player its IllegalStateException
		// comes first, and with a missing file the player is already configured when the exception
		// is thrown.
		initialize();
		if (!mediaFile.exists())
			throw new IllegalArgumentException("Media file not found: " + mediaFile.getAbsolutePath());
		mediaPlayerImpl.setMediaFile(mediaFile, mediaFileURI);
		if (startFrame != null)
			mediaPlayerImpl.setStartFrame(startFrame);
		if (endFrame != null)
			mediaPlayerImpl.setEndFrame(endFrame);
		// Opening comes last, after the file and the optional frame range are set.
		mediaPlayerImpl.openMediaFile();
		return this;
	}

	@Override
	public MediaPlayerInitializer isVideo(boolean isVideo) {
		this.playbackType = isVideo ? SupportedMedia.VIDEO_PLAYBACK : SupportedMedia.AUDIO_PLAYBACK;
		return this;
	}

	@Override
	public MediaPlayer makePlayer() {
		// Each call makes a new player and replaces the reference, so later initialize calls
		// configure only the newest one, while all of them share controlPanel.
		mediaPlayerImpl = new MediaPlayerImpl(controlPanel, errorHandler);
		return mediaPlayerImpl;
	}

	@Override
	public MediaPlayerInitializer setAutoPlayAvailable(boolean autoPlay) {
		this.autoPlayAvailable = autoPlay;
		return this;
	}

	@Override
	public MediaPlayerInitializer setAutoLoopAvailable(boolean autoLoop) {
		this.autoLoopAvailable = autoLoop;
		return this;
	}

	@Override
	public MediaPlayerInitializer setEndFrame(int endFrame) {
		this.endFrame = endFrame;
		return this;
	}

	@Override
	public MediaPlayerInitializer setHideControlPanel(boolean hideControlPanel) {
		this.hideControlPanel = hideControlPanel;
		return this;
	}

	@Override
	public MediaPlayerInitializer setHideMouseCursor(boolean hideMouse) {
		this.hideMouse = hideMouse;
		return this;
	}

	@Override
	public MediaPlayerInitializer setIsVideo(boolean isVideo) {
		// Same effect as isVideo.
		playbackType = isVideo ? SupportedMedia.VIDEO_PLAYBACK : SupportedMedia.AUDIO_PLAYBACK;
		return this;
	}

	@Override
	public MediaPlayerInitializer setReturnToStartFrameAtEnd(boolean showStartFrameAtEnd) {
		this.showStartFrameAtEnd = showStartFrameAtEnd;
		return this;
	}

	@Override
	public MediaPlayerInitializer setStartFrame(int startFrame) {
		this.startFrame = startFrame;
		return this;
	}

	@Override
	public MediaPlayerInitializer setVideoSizeMode(VideoSizeMode videoSizeMode) {
		this.videoSizeMode = videoSizeMode;
		return this;
	}

	@Override
	public MediaPlayerInitializer showStartFrameAtEnd() {
		this.showStartFrameAtEnd = true;
		return this;
	}

	private enum SupportedMedia {
		VIDEO_PLAYBACK, AUDIO_PLAYBACK;
	}
}
