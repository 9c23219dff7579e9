/*
 * Declares a fluent setup API for media players: configuration methods return the initializer so
 * calls can chain, makePlayer returns the created MediaPlayer, and getControlPanel exposes the
 * control panel. Several options come in pairs, an on or off method plus a setter taking a
 * boolean.
 */
package com.dorlera.mediaplayer;

import com.dorlera.mediaplayer.comadapter.enums.VideoSizeMode;

import java.io.File;

/**
 * MediaPlayerInitializer provides a mechanism for creating and configuring MediaPlayers.
 * 
 */
public interface MediaPlayerInitializer {

	public MediaPlayerInitializer autoPlayOff();

	public MediaPlayerInitializer autoPlayOn();

	public MediaPlayerInitializer autoLoopOff();

	public MediaPlayerInitializer autoLoopOn();

	public MediaPlayerControlPanel getControlPanel();

	public MediaPlayerInitializer hideControlPanel();

	public MediaPlayerInitializer hideMouseCursor();

	public MediaPlayerInitializer initialize();

	/**
	 * Takes the file and the URI string separately, matching MediaPlayer.setMediaFile.
	 */
	public MediaPlayerInitializer initializeAndOpen(File mediaFile, String mediaFileURI);

	public MediaPlayerInitializer isVideo(boolean isVideo);

	/**
	 * Returns the player itself rather than the initializer, so it ends a chain.
	 */
	public MediaPlayer makePlayer();

	public MediaPlayerInitializer setAutoPlayAvailable(boolean autoPlay);

	public MediaPlayerInitializer setAutoLoopAvailable(boolean autoLoop);

	public MediaPlayerInitializer setEndFrame(int endFrame);

	public MediaPlayerInitializer setHideControlPanel(boolean hideControlPanel);

	public MediaPlayerInitializer setHideMouseCursor(boolean hideMouseCursor);

	public MediaPlayerInitializer setIsVideo(boolean isVideo);

	public MediaPlayerInitializer setReturnToStartFrameAtEnd(boolean showStartFrameAtEnd);

	public MediaPlayerInitializer setStartFrame(int startFrame);

	public MediaPlayerInitializer setVideoSizeMode(VideoSizeMode videoSizeMode);

	public MediaPlayerInitializer showStartFrameAtEnd();

}
