package com.dorlera.mediaplayer;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The slider used on Movie Players for display and navigation of the progress of a video or audio.
 * 
 */
public class ProgressSlider extends JSlider implements ProgressIndicator {

	private static final String uiClassID = "ProgressSliderUI";

	static {
		// The class ID is registered before any instance exists. This lets the JSlider
		// constructor's UI lookup through getUIClassID find ProgressSliderUI.
		UIManager.put(uiClassID, ProgressSliderUI.class.getName());
	}

	private boolean captureProgress;
	private boolean stopped = true;
	private boolean resumeOnMouseRelease;

	/**
	 * Basic constructor that allows us to pass along the MediaPlayer
	 * 
	 * @param mediaPlayer -
	 *            the media player that contains the movie
	 * @param min -
	 *            the minimum value of the slider
	 * @param max -
	 *            the maximum value of the slider
	 */
	public ProgressSlider(final MediaPlayer mediaPlayer, int min, int max) {
		super(min, max);
		addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// The player is paused around the seek, so it ends up paused unless
						// playback was running when the press began.
						mediaPlayer.pauseMedia();
						// The cast truncates toward zero. For example, 333 / 1000 * 100 frames
						// gives frame 33.
						mediaPlayer.setCurrentFrame((int) ((double) getValue() / MediaPlayer.MAX_PROGRESS * mediaPlayer.getTotalFrames()));
						mediaPlayer.pauseMedia();
						if (resumeOnMouseRelease) {
							captureProgress = true;
							mediaPlayer.playMedia();
						}
						repaint();
					}
				});
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(final MouseEvent e) {
				// The handling runs later on the event thread, after this handler has returned.
				final int x = e.getX();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// The press remembers that playback was running so the release can resume
						// it. Capture is halted while dragging.
						resumeOnMouseRelease = mediaPlayer.isPlaying();
						if (resumeOnMouseRelease) {
							captureProgress = false;
							mediaPlayer.pauseMedia();
						}
						ProgressSliderUI ui = (ProgressSliderUI) getUI();
						setValue(ui.valueAt(x));
						ui.moveThumb(e);
						repaint();
					}
				});
			}
		});
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	/**
	 * Returns a string that specifies the name of the L&F class that renders this component.
	 */
	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	@Override
	public boolean isCaptureProgress() {
		return captureProgress;
	}

	@Override
	public boolean isStopped() {
		return stopped;
	}

	@Override
	public void reset() {
		// This clears every flag, so a later release does not resume playback.
		captureProgress = false;
		stopped = true;
		resumeOnMouseRelease = false;
	}

	/**
	 * Turns progress capture on or off.
	 */
	@Override
	public void setCaptureProgress(boolean capture) {
		// Turning capture on clears stopped. Turning it off cancels any resume pending on mouse
		// release.
		if (capture)
			stopped = false;
		captureProgress = capture;
		if (!capture)
			resumeOnMouseRelease = false;
	}
}
