/*
 * Swing panel of playback controls for a MediaPlayer: a progress indicator row above play, pause,
 * stop and loop buttons and a volume slider. The constructor builds the buttons and layout, but
 * the progress indicator is created only in setMediaPlayer, so seek settings must be set before
 * that call, and indicator methods such as setProgress need it done first. Button handlers call
 * the player and switch the indicator's progress capture on or off. A position listener resets the
 * indicator at end of media unless auto-loop is on.
 */
package com.dorlera.mediaplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.metal.MetalToggleButtonUI;

/**
 * A media player control panel.
 * 
 */
public class MediaPlayerControlPanel extends JPanel {

	/**
	 * Shared margin for all four buttons, which are drawn without border or content fill.
	 */
	private static final Insets BUTTON_INSETS = new Insets(2, 2, 2, 2);

	/**
	 * Read by the loop button's custom UI each time focus is painted, so a later setFocusColor
	 * takes effect at the next repaint; it starts as the panel's foreground.
	 */
	private Color focusColor;

	private MediaPlayer mediaPlayer;
	private final ControlPanelButtonModel pauseButtonModel = new ControlPanelButtonModel(new JButton("Pause"), "Pause Button");	
	private final ControlPanelButtonModel loopButtonModel = new ControlPanelButtonModel(new JToggleButton("Loop"), "Loop Button");
	private final ControlPanelButtonModel playButtonModel = new ControlPanelButtonModel(new JButton("Play"), "Play Button");
	private final ControlPanelButtonModel stopButtonModel = new ControlPanelButtonModel(new JButton("Stop"), "Stop Button");
	/**
	 * Created in setUpPanel during construction and registered with the player in setMediaPlayer,
	 * which relies on it already existing.
	 */
	private PlaybackListener playbackListener;
	/**
	 * Kept so a visibility choice made before setMediaPlayer is applied to the indicator created
	 * there.
	 */
	private boolean progressControlAvailable = true;
	/**
	 * Read only when the indicator is built, so changing it afterwards does not swap the indicator
	 * type.
	 */
	private boolean seekAvailable;
	private String seekToolTips = "";
	/**
	 * Null until setMediaPlayer; holds either a ProgressSlider, when seeking is allowed, or the
	 * inner ProgressBar.
	 */
	private ProgressIndicator progressIndicator;
	private JPanel progressPanel = new JPanel(new BorderLayout(0, 0));

	private final JLabel volumeLabel = new JLabel("Volume:");
	private final JSlider volumeSlider = new JSlider(MediaPlayer.MIN_VOLUME, MediaPlayer.MAX_VOLUME, MediaPlayer.DEFAULT_VOLUME);

	MediaPlayerControlPanel() {
		setUpPanel();
	}

	/**
	 * Called by the play handler just before playMedia so the indicator starts tracking progress;
	 * on a ProgressBar the capture call does nothing.
	 */
	void captureProgress() {
		progressIndicator.setCaptureProgress(true);
		progressIndicator.getComponent().repaint();
	}

	private void checkForPlayer() {
		if (mediaPlayer == null)
			throw new RuntimeException("Media Player has not yet been configured");
	}

	public ControlPanelButtonModel getLoopButtonModel() {
		return loopButtonModel;
	}

	public ControlPanelButtonModel getPauseButtonModel() {
		return pauseButtonModel;
	}
	
	public ControlPanelButtonModel getPlayButtonModel() {
		return playButtonModel;
	}
	
	public ControlPanelButtonModel getStopButtonModel() {
		return stopButtonModel;
	}	

	public boolean isProgressControlAvailable() {
		return progressControlAvailable;
	}

	public boolean isSeekAvailable() {
		return seekAvailable;
	}

	/**
	 * Chooses the indicator type from seekAvailable. Both span 0 to 1000; a ProgressSlider turns
	 * its value into a frame on mouse release, e.g. value 250 with 4000 total frames gives frame
	 * 1000.
	 */
	private ProgressIndicator makeProgressIndicator() {
		checkForPlayer();
		ProgressIndicator indicator;
		if (seekAvailable) {
			indicator = new ProgressSlider(mediaPlayer, MediaPlayer.MIN_PROGRESS, MediaPlayer.MAX_PROGRESS);
			((JSlider) indicator).setPaintTicks(false);
			((JComponent) indicator).setToolTipText(seekToolTips);
		} else
			indicator = new ProgressBar(MediaPlayer.MIN_PROGRESS, MediaPlayer.MAX_PROGRESS);
		progressPanel.setBackground(indicator.getComponent().getBackground());
		return indicator;
	}

	public void setFocusColor(Color focusColor) {
		this.focusColor = focusColor;
	}

	/**
	 * Call after setSeekAvailable and setSeekTooltips if they are to shape the indicator; the new
	 * indicator starts at 0, transparent, with visibility taken from progressControlAvailable.
	 */
	void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
		mediaPlayer.addMediaPositionListener(playbackListener);
		progressIndicator = makeProgressIndicator();
		progressIndicator.setValue(0);
		progressIndicator.getComponent().setOpaque(false);
		progressIndicator.getComponent().setVisible(progressControlAvailable);
		progressPanel.add(progressIndicator.getComponent());
		progressPanel.setBackground(progressIndicator.getComponent().getBackground());
	}

	public void setProgress(int progress) {
		progressIndicator.setValue(progress);
	}

	public void setProgressControlAvailable(boolean available) {
		progressControlAvailable = available;
		if (progressIndicator != null)
			progressIndicator.getComponent().setVisible(available);
	}

	public void setSeekAvailable(boolean available) {
		seekAvailable = available;
	}

	/**
	 * The tooltip is stored for an indicator built later and applied now only when a seekable
	 * indicator already exists.
	 */
	public void setSeekTooltips(String toolTips) {
		this.seekToolTips = toolTips;
		if (isSeekAvailable() && progressIndicator != null)
			((JComponent) progressIndicator).setToolTipText(toolTips);
	}

	private void setUpPanel() {
		setLayout(new GridBagLayout());

		focusColor = getForeground();

		progressPanel.setOpaque(false);

		playButtonModel.getComponent().setBorderPainted(false);
		playButtonModel.getComponent().setContentAreaFilled(false);
		playButtonModel.getComponent().setMargin(BUTTON_INSETS);
		playButtonModel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				captureProgress();
				mediaPlayer.playMedia();
			}
		});
		
		pauseButtonModel.getComponent().setBorderPainted(false);
		pauseButtonModel.getComponent().setContentAreaFilled(false);
		pauseButtonModel.getComponent().setMargin(BUTTON_INSETS);
		pauseButtonModel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Capture is switched off only if the player was playing, so pausing an already
				// paused player leaves the capture state as it is.
				if (mediaPlayer.isPlaying())
					progressIndicator.setCaptureProgress(false);
				mediaPlayer.pauseMedia();								
				progressIndicator.getComponent().repaint();
			}
		});
		
		stopButtonModel.getComponent().setBorderPainted(false);
		stopButtonModel.getComponent().setContentAreaFilled(false);
		stopButtonModel.getComponent().setMargin(BUTTON_INSETS);
		stopButtonModel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reset clears capture before the stop; the value is zeroed after stopMedia and
				// then repainted.
				progressIndicator.reset();
				mediaPlayer.stopMedia();
				progressIndicator.setValue(0);
				progressIndicator.getComponent().repaint();				
			}
		});
		
		volumeSlider.setOpaque(false);
		volumeSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// JSlider fires this on every change, including intermediate values while
				// dragging, and each one is sent straight to the player.
				mediaPlayer.setVolume(volumeSlider.getValue());
			}
		});

		playbackListener = new PlaybackListener(this);

		// Custom Metal UI so the loop button's focus ring uses the panel's focusColor field.
		loopButtonModel.getComponent().setUI(new MetalToggleButtonUI() {
			@Override
			protected Color getFocusColor() {
				return MediaPlayerControlPanel.this.focusColor;
			}
		});
		loopButtonModel.getComponent().setBorderPainted(false);
		loopButtonModel.getComponent().setContentAreaFilled(false);
		loopButtonModel.getComponent().setMargin(BUTTON_INSETS);
		// setAction also sets the button text from the action name; the player's auto-loop flag
		// follows the toggle's selected state.
		loopButtonModel.getComponent().setAction(new AbstractAction("Loop") {
			@Override
			public void actionPerformed(ActionEvent e) {
				mediaPlayer.setAutoLoop(loopButtonModel.getComponent().isSelected());
			}
		});

		JComponent filler = new JPanel();
		filler.setOpaque(false);

		// Row 0 holds the progress panel across all seven columns, taking extra width. Row 1 has
		// the buttons in columns 0 to 3 and a filler with weight 1 in column 4 that pushes the
		// volume label and slider to the right edge.
		add(progressPanel, new GridBagConstraints(0, 0, 7, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		add(playButtonModel.getComponent(), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0));
		add(pauseButtonModel.getComponent(), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(stopButtonModel.getComponent(), new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(loopButtonModel.getComponent(), new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(filler, new GridBagConstraints(4, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 20), 0, 0));
		add(volumeLabel, new GridBagConstraints(5, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(volumeSlider, new GridBagConstraints(6, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
	}

	public void setVolumeControlAvailable(boolean available) {
		volumeLabel.setVisible(available);
		volumeSlider.setVisible(available);
	}

	public void setVolumeControlImage(Icon icon) {
		volumeLabel.setIcon(icon);
	}

	public void setVolumeControlText(String text) {
		volumeLabel.setText(text);
	}

	public void setVolumeControlTooltips(String toolTips) {
		volumeLabel.setToolTipText(toolTips);
		volumeSlider.setToolTipText(toolTips);
	}

	/**
	 * updateUI reinstalls the look-and-feel delegate so changed UIManager colors show; before
	 * setMediaPlayer there is no indicator and this does nothing.
	 */
	public void updateProgressBarColor() {
		if (progressIndicator != null)
			progressIndicator.getComponent().updateUI();
	}

	/**
	 * Static nested class holding the panel explicitly; it reads the panel's player and indicator
	 * when each event arrives.
	 */
	private static final class PlaybackListener implements MediaPositionListener {

		private final MediaPlayerControlPanel controlPanel;
		
		PlaybackListener(MediaPlayerControlPanel controlPanel) {
			this.controlPanel = controlPanel;
		}

		@Override
		public void mediaAtEnd() {
			// With auto-loop on, the indicator keeps its state; otherwise reset stops capture on a
			// slider or returns a bar to 0.
			if (!controlPanel.mediaPlayer.isAutoLoop())
				controlPanel.progressIndicator.reset();
		}

		@Override
		public void mediaAtStart() {
		}
	}

	/**
	 * Indicator used when seeking is off: it only shows progress, so the capture setter is a no-op
	 * and it never reports capturing or stopped.
	 */
	private static final class ProgressBar extends JProgressBar implements ProgressIndicator {

		ProgressBar(int min, int max) {
			super(min, max);
		}

		@Override
		public JComponent getComponent() {
			return this;
		}
		
		@Override
		public boolean isCaptureProgress() {
			return false;
		}

		@Override
		public boolean isStopped() {
			return false;
		}

		@Override
		public void reset() {
			setValue(0);	
		}		
		
		@Override
		public void setCaptureProgress(boolean capture) {
			// do nothing
		}
	}
}
