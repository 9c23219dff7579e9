/*
 * Drives the media player end to end on the Swing event thread. It builds small AVI and WAV files
 * in a temporary folder, opens them through the initializer, shows the player in its own frame and
 * waits for the media-at-start callback. Assertions then check the player's answers, the panel's
 * Swing components, the MediaControl found inside the player and the log4j messages recorded from
 * MediaPlayerImpl. Each test leaves its players in a shared list, which the teardown releases and
 * whose windows it disposes.
 */
package com.dorlera.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import mediacontrol.MediaControl;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MediaPlayerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Only players added here are released and disposed after the test, so a player that is never
	 * shown is left out.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * Counts mediaAtEnd callbacks from every player started through start.
	 */
	private final AtomicInteger ends = new AtomicInteger();
	private final LogRecorder log = new LogRecorder();

	@Before
	public void recordLog() {
		// Attached before each test and detached after it, so each test sees only its own log
		// messages.
		Logger.getLogger(MediaPlayerImpl.class).addAppender(log);
	}

	@After
	public void closeWindows() throws Exception {
		Logger.getLogger(MediaPlayerImpl.class).removeAppender(log);
		// Releases each player before disposing its window, all on the event thread.
		edt(() -> {
			for (MediaPlayer player : players) {
				player.release();
				SwingUtilities.getWindowAncestor(player.getComponent()).dispose();
			}
		});
	}

	// The first commit's job: a file opened and shown reaches a configured player.
	@Test
	public void openedFileIsShownInAConfiguredPlayer() throws Exception {
		// The file has 100 frames at 25 fps and is 320 by 240.
		MediaPlayer player = start(init(), avi(100, 25, 320, 240));
		assertEquals(100, player.getTotalFrames());
		assertTrue(player.isVideoPlayer());
		Component control = control(player).getParent();
		assertEquals(BorderLayout.CENTER, ((BorderLayout) control.getParent().getLayout()).getConstraints(control));
		// The control's height matches the 240-pixel height written in the AVI header.
		assertEquals(240, control.getHeight());
		assertTrue(log.has(Level.INFO, "Volume Adjusted To [-693]"));
		assertTrue(log.has(Level.INFO, "Start Frame Set To [0]"));
		assertTrue(log.has(Level.INFO, "MediaPlayer - Opened media file"));
	}

	@Test
	public void transportFollowsButtonsAndCalls() throws Exception {
		MediaPlayer early = init().makePlayer();
		early.playMedia();
		// This player has no configured control yet, so playMedia has no effect.
		assertFalse("nothing happens before the control is configured", early.isPlaying());
		MediaPlayerInitializer init = init().autoPlayOff().setStartFrame(4);
		MediaPlayer player = start(init, avi(100, 25, 320, 240));
		JProgressBar bar = find(player.getComponent(), JProgressBar.class);
		click(init.getControlPanel().getPlayButtonModel());
		assertTrue(player.isPlaying());
		// At 25 fps, 600 ms is about 15 frames, so the held frame should be well past start frame
		// 4.
		Thread.sleep(600);
		click(init.getControlPanel().getPauseButtonModel());
		assertFalse(player.isPlaying());
		int held = player.getCurrentFrame();
		assertTrue(held > 4);
		// The progress bar runs on a scale of 1000, and the check allows 50 steps of slack.
		assertEquals(player.getPercentDone() * 1000, bar.getValue(), 50);
		Thread.sleep(200);
		// While paused, the current frame does not move.
		assertEquals(held, player.getCurrentFrame());
		player.playMedia();
		Thread.sleep(200);
		assertTrue(player.getCurrentFrame() > held);
		click(init.getControlPanel().getStopButtonModel());
		assertFalse(player.isPlaying());
		assertEquals(0, bar.getValue());
		// Stop goes back to the start frame, 4 and not 0, and clears the progress bar.
		assertEquals(4, player.getCurrentFrame());
	}

	@Test
	public void seekSetsFrameAndResumesOnlyWhenPlaying() throws Exception {
		MediaPlayerInitializer init = init();
		init.getControlPanel().setSeekAvailable(true);
		MediaPlayer player = start(init, avi(4000, 25, 320, 240));
		ProgressSlider slider = find(player.getComponent(), ProgressSlider.class);
		// Presses at a quarter of the slider's width.
		int x = slider.getWidth() / 4;
		pressAndRelease(slider, x);
		// The slider takes the value under the mouse directly, through the UI's valueAt.
		assertEquals(((ProgressSliderUI) slider.getUI()).valueAt(x), slider.getValue());
		assertTrue(player.isPlaying());
		// With 4000 frames on a 1000-step slider each step is 4 frames; playback goes on after the
		// seek, so 25 frames of slack are allowed.
		assertEquals(slider.getValue() * 4, player.getCurrentFrame(), 25);
		edt(() -> player.pauseMedia());
		// A seek while paused lands on the exact frame and leaves the player paused.
		pressAndRelease(slider, x * 2);
		assertFalse(player.isPlaying());
		assertEquals(slider.getValue() * 4, player.getCurrentFrame());
	}

	@Test
	public void endWithStartFrameShownPausesAtStart() throws Exception {
		// 12 frames at 50 fps reach the end in about a quarter of a second.
		MediaPlayer player = start(init().setStartFrame(2).showStartFrameAtEnd(), avi(12, 50, 320, 240));
		waitUntil(() -> ends.get() == 1);
		// Lets the end handling queued on the event thread after the listener call finish before
		// checking.
		drainEdt();
		assertTrue(player.hasPlayed());
		assertFalse(player.isPlaying());
		assertEquals(0, find(player.getComponent(), JProgressBar.class).getValue());
		assertEquals(2, control(player).shownFrame());
	}

	@Test
	public void endWithoutLoopKeepsLastFrameAndResetsSlider() throws Exception {
		MediaPlayerInitializer init = init();
		init.getControlPanel().setSeekAvailable(true);
		MediaPlayer player = start(init, avi(12, 50, 320, 240));
		waitUntil(() -> ends.get() == 1);
		drainEdt();
		ProgressSlider slider = find(player.getComponent(), ProgressSlider.class);
		assertFalse(player.isPlaying());
		// Without looping, the slider stays at MAX_PROGRESS and stopped, and the last frame, 12,
		// stays shown.
		assertEquals(MediaPlayer.MAX_PROGRESS, slider.getValue());
		assertTrue(slider.isStopped());
		assertEquals(12, control(player).shownFrame());
	}

	@Test
	public void loopToggleKeepsPlayingPastTheEnd() throws Exception {
		MediaPlayerInitializer init = init();
		MediaPlayer player = start(init, avi(12, 50, 320, 240));
		AbstractButton loop = init.getControlPanel().getLoopButtonModel().getComponent();
		assertEquals("Loop", loop.getText());
		click(init.getControlPanel().getLoopButtonModel());
		assertTrue(player.isAutoLoop());
		// A second end while still playing shows that playback wrapped around.
		waitUntil(() -> ends.get() == 2);
		assertTrue(player.hasPlayed());
		assertTrue(player.isPlaying());
	}

	@Test
	public void volumeSliderReachesControlOnLogScale() throws Exception {
		MediaPlayerInitializer init = init();
		MediaPlayer player = start(init, avi(100, 25, 320, 240));
		JSlider volume = find(init.getControlPanel(), JSlider.class);
		MediaControl control = control(player);
		// -693 is the volume logged when the file was opened.
		assertEquals(-693, control.volume());
		// Each pair is a slider value and the control volume it must produce.
		int[][] expected = { { 100, 0 }, { 1, -4605 }, { 0, -10000 } };
		for (int[] pair : expected) {
			edt(() -> volume.setValue(pair[0]));
			assertEquals(pair[1], control.volume());
		}
		// 101 is out of range: an error is logged and the control keeps -10000 from the step
		// before.
		edt(() -> player.setVolume(101));
		assertEquals(-10000, control.volume());
		assertTrue(log.has(Level.ERROR, "Could not set the volume"));
		edt(() -> player.setVolumeMuted(true));
		assertTrue(control.isMuted());
	}

	@Test
	public void framesAnswerFromControlUntilRelease() throws Exception {
		MediaPlayer player = start(init().autoPlayOff().setStartFrame(5).setEndFrame(55), avi(100, 25, 320, 240));
		assertEquals(5, player.getStartFrame());
		assertEquals(55, player.getEndFrame());
		assertEquals(100, player.getTotalFrames());
		assertEquals(25.0, player.getVideoFrameRate(), 0);
		assertEquals(1, player.getFrameJitter());
		// The playback rate is 0 while paused and becomes the video rate, 25, once playing.
		assertEquals(0.0, player.getPlaybackFrameRate(), 0);
		player.setCurrentFrame(30);
		assertEquals(30, player.getCurrentFrame());
		// Frame 30 between start 5 and end 55 gives (30 - 5) / (55 - 5) = 0.5.
		assertEquals(0.5, player.getPercentDone(), 0);
		edt(() -> player.playMedia());
		assertEquals(25.0, player.getPlaybackFrameRate(), 0);
		edt(() -> player.release());
		// After release, every frame and rate answer falls back to zero.
		assertEquals(0, player.getStartFrame());
		assertEquals(0, player.getEndFrame());
		assertEquals(0, player.getCurrentFrame());
		assertEquals(0.0, player.getVideoFrameRate(), 0);
		assertEquals(0.0, player.getPercentDone(), 0);
	}

	@Test
	public void audioOpensBelowItsPanelWithoutFrames() throws Exception {
		JPanel back = new JPanel();
		JPanel audio = new JPanel();
		MediaPlayerInitializer init = init().setStartFrame(5);
		// The setup callback runs after makePlayer and before the file is opened.
		MediaPlayer player = start(init, wav(8000), p -> {
			p.setBackPanel(back);
			// setBackPanel puts the back panel two containers inside the player component.
			assertSame(p.getComponent(), back.getParent().getParent());
			p.setAudioPanel(audio);
		});
		assertFalse(player.isVideoPlayer());
		// Start frame 5 is not applied to audio; 8000 one-byte mono samples give 8000 frames.
		assertEquals(0, player.getStartFrame());
		assertEquals(8000, player.getTotalFrames());
		Component control = control(player).getParent();
		BorderLayout layout = (BorderLayout) audio.getParent().getLayout();
		// The control sits NORTH above the audio panel in CENTER, and the back panel has been
		// taken out of the tree.
		assertEquals(BorderLayout.NORTH, layout.getConstraints(control));
		assertEquals(BorderLayout.CENTER, layout.getConstraints(audio));
		assertNull(back.getParent());
	}

	@Test
	public void controlEventsReachPlayerListenersAndLog() throws Exception {
		MediaPlayer player = start(init().autoPlayOff(), avi(100, 25, 320, 240));
		List<Integer> buttons = new ArrayList<Integer>();
		player.getComponent().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				assertEquals(MouseEvent.MOUSE_PRESSED, e.getID());
				buttons.add(e.getButton());
			}
		});
		MediaControl control = control(player);
		// Each pair is a modifier mask and its matching button number.
		int[][] presses = { { InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1 }, { InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3 },
				{ InputEvent.BUTTON2_DOWN_MASK, MouseEvent.BUTTON2 } };
		for (int[] press : presses)
			edt(() -> control.dispatchEvent(new MouseEvent(control, MouseEvent.MOUSE_PRESSED, 0, press[0], 5, 5, 1, false, press[1])));
		drainEdt();
		// Presses on the control reach the player component's listeners in the order they were
		// sent.
		assertEquals(java.util.Arrays.asList(MouseEvent.BUTTON1, MouseEvent.BUTTON3, MouseEvent.BUTTON2), buttons);
		MediaPlayerImpl impl = (MediaPlayerImpl) player;
		Level[] levels = { Level.ERROR, Level.WARN, Level.DEBUG, Level.INFO };
		// codes[i] is expected to be logged at levels[i], with the message prefixed "MediaPlayer -
		// ".
		int[] codes = { 3, 4, 7, 5 };
		for (int i = 0; i < codes.length; i++) {
			impl.logInfo("level " + codes[i], codes[i]);
			assertTrue(log.has(levels[i], "MediaPlayer - level " + codes[i]));
		}
	}

	@Test
	public void hidingPausesAndShowingResumesOnlyPlayback() throws Exception {
		MediaPlayer player = start(init(), avi(1000, 25, 320, 240));
		JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(player.getComponent());
		// Hiding the frame or the component pauses playback, and showing it again resumes.
		edt(() -> frame.setVisible(false));
		assertFalse(player.isPlaying());
		edt(() -> frame.setVisible(true));
		assertTrue(player.isPlaying());
		edt(() -> player.getComponent().setVisible(false));
		assertFalse(player.isPlaying());
		edt(() -> player.getComponent().setVisible(true));
		assertTrue(player.isPlaying());
		// A player that was already paused when hidden stays paused when shown again.
		edt(() -> {
			player.pauseMedia();
			frame.setVisible(false);
			frame.setVisible(true);
		});
		assertFalse(player.isPlaying());
	}

	@Test
	public void releaseFreesControlOnceEvenWhenAskedEarly() throws Exception {
		MediaPlayer player = start(init(), avi(1000, 25, 320, 240));
		MediaControl control = control(player);
		edt(() -> player.release());
		assertNull(control.getParent());
		assertNull(find(player.getComponent(), MediaControl.class));
		assertEquals(0, player.getCurrentFrame());
		// A second release must not fail.
		edt(() -> player.release());

		// Releasing inside setup, before the control exists, still frees the control once the
		// window creates it; the wait covers that queued creation.
		MediaPlayer early = start(init(), avi(1000, 25, 320, 240), p -> p.release());
		waitUntil(() -> find(early.getComponent(), MediaControl.class) == null);
		assertEquals(0, early.getCurrentFrame());
	}

	@Test
	public void secondFileOpenedOnAShownPlayerIsPlayed() throws Exception {
		MediaPlayerInitializer init = init();
		MediaPlayer player = start(init, avi(100, 25, 320, 240));
		File next = avi(300, 25, 160, 120);
		edt(() -> init.initializeAndOpen(next, "next"));
		// Waits for the new file's frame count, 300, to show that the second open took effect.
		waitUntil(() -> player.getTotalFrames() == 300);
		drainEdt();
		assertTrue(player.isPlaying());
	}

	@Test
	public void releaseFreesControlAfterFailedSetup() throws Exception {
		// Runs once releasing after the failed setup and once releasing before the file is opened.
		for (boolean early : new boolean[] { false, true }) {
			MediaPlayerInitializer init = init();
			File media = avi(100, 25, 320, 240);
			MediaPlayer player = init.makePlayer();
			players.add(player);
			edt(() -> {
				if (early)
					player.release();
				init.initializeAndOpen(media, "gone");
				// The file passes the open-time checks and is then deleted, so the control is
				// given a path that no longer exists.
				assertTrue(media.delete());
				show(player);
			});
			// This debug line shows the control was asked to open the deleted file.
			waitUntil(() -> log.has(Level.DEBUG, "Setting Media File \"" + media));
			drainEdt();
			if (!early)
				edt(() -> player.release());
			// Either way, no MediaControl is left inside the player.
			assertNull(control(player));
		}
	}

	@Test
	public void initializerAndPanelSettingsReachPlayer() throws Exception {
		MediaPlayerInitializer init = init().autoPlayOff().isVideo(false).hideControlPanel().hideMouseCursor();
		MediaPlayerControlPanel panel = init.getControlPanel();
		panel.setProgressControlAvailable(false);
		panel.setVolumeControlAvailable(false);
		panel.setVolumeControlText("Loudness");
		panel.setFocusColor(Color.MAGENTA);
		MediaPlayer player = start(init, avi(100, 25, 320, 240));
		Object loopUI = panel.getLoopButtonModel().getComponent().getUI();
		// Reads the focus color through the loop button UI's non-public getter, by reflection.
		Method focusColor = loopUI.getClass().getDeclaredMethod("getFocusColor");
		focusColor.setAccessible(true);
		assertEquals(Color.MAGENTA, focusColor.invoke(loopUI));
		assertFalse(player.isPlaying());
		assertFalse(panel.isVisible());
		assertFalse(find(panel, JProgressBar.class).isVisible());
		assertFalse(find(panel, JSlider.class).isVisible());
		assertEquals("Loudness", find(panel, JLabel.class).getText());
		// With hideMouseCursor, the control's cursor is not the default one.
		assertNotEquals(Cursor.getDefaultCursor(), control(player).getCursor());
		// With isVideo(false), no video mode is set.
		assertFalse(log.has(Level.INFO, "Set Video Mode"));
		edt(() -> {
			player.getComponent().setFont(new Font(Font.SERIF, Font.BOLD, 20));
			player.getComponent().setForeground(Color.RED);
			player.playMedia();
		});
		Thread.sleep(300);
		// The progress bar was made unavailable, so it stays at 0 after 300 ms of playback.
		assertEquals(0, find(panel, JProgressBar.class).getValue());
		// Font and foreground set on the player component reach the control panel.
		assertEquals(20, panel.getFont().getSize());
		assertEquals(Color.RED, panel.getForeground());
	}

	@Test
	public void nullOrMissingFileIsRefusedAfterSettings() throws Exception {
		MediaPlayerInitializer init = init().autoLoopOn();
		MediaPlayer player = init.makePlayer();
		expect(IllegalArgumentException.class, "Null: mediaFile", () -> init.initializeAndOpen(null, "uri"));
		expect(IllegalArgumentException.class, "Null: mediaFileURI", () -> init.initializeAndOpen(new File("x"), null));
		expect(IllegalArgumentException.class, "Media file not found", () -> init.initializeAndOpen(new File(dir.getRoot(), "none.avi"), "none"));
		// Settings made on the initializer are applied before the file arguments are checked, so
		// they stay in force after the refusals.
		assertTrue(player.isAutoLoop());
		assertTrue(init.getControlPanel().getLoopButtonModel().getComponent().isSelected());
	}

	@Test
	public void initializeNeedsAPlayer() throws Exception {
		// initialize before makePlayer is refused.
		expect(IllegalStateException.class, "MediaPlayer has not been created", () -> init().initialize());
	}

	@Test
	public void unsupportedFileCannotBeSized() throws Exception {
		File text = dir.newFile("notes.txt");
		Files.write(text.toPath(), "not media".getBytes());
		MediaPlayerInitializer init = init();
		init.makePlayer();
		// A text file is opened, but it cannot be sized as media.
		expect(RuntimeException.class, "Unable to set media file size", () -> init.initializeAndOpen(text, "notes"));
	}

	@Test
	public void unknownProgIDKeyIsRefused() throws Exception {
		expect(RuntimeException.class, "Key 'Missing' doesn't exist!", () -> MediaPlayerProgIDProvider.getValue("Missing"));
	}

	@Test
	public void positionListenersAreAddedOnceAndRemovedOnlyIfAdded() throws Exception {
		MediaPlayer player = init().makePlayer();
		MediaPositionListener listener = new MediaPositionListener() {
			@Override
			public void mediaAtStart() {
			}

			@Override
			public void mediaAtEnd() {
			}
		};
		player.addMediaPositionListener(listener);
		// Adding the same listener twice is refused, and so is removing one that is not
		// registered.
		expect(IllegalArgumentException.class, "Adding pre-existing listener", () -> player.addMediaPositionListener(listener));
		player.removeMediaPositionListener(listener);
		expect(IllegalArgumentException.class, "Removing non-existent listener", () -> player.removeMediaPositionListener(listener));
	}

	private MediaPlayerInitializer init() {
		// Any failure the player escalates becomes an AssertionError that fails the test; every
		// player starts with autoplay on and looping off.
		return new MediaPlayerInitializerImpl(new MediaPlayerErrorHandler() {
			@Override
			public void escalateCriticalFailure(Exception e) {
				throw new AssertionError(e);
			}
		}).autoPlayOn().autoLoopOff();
	}

	private MediaPlayer start(MediaPlayerInitializer init, File media) throws Exception {
		return start(init, media, p -> {
		});
	}

	/** Makes the player, lets the caller set it up, opens the file, shows it and waits for it to be configured. */
	private MediaPlayer start(MediaPlayerInitializer init, File media, Consumer<MediaPlayer> setup) throws Exception {
		// Released by mediaAtStart, which signals the player is configured.
		CountDownLatch configured = new CountDownLatch(1);
		// A one-element array carries the player out of the event-thread lambda.
		MediaPlayer[] made = new MediaPlayer[1];
		edt(() -> {
			MediaPlayer player = made[0] = init.makePlayer();
			players.add(player);
			player.addMediaPositionListener(new MediaPositionListener() {
				@Override
				public void mediaAtStart() {
					configured.countDown();
				}

				@Override
				public void mediaAtEnd() {
					ends.incrementAndGet();
				}
			});
			setup.accept(player);
			// The player is made and set up before the file is opened, and it is shown last, since
			// showing creates the control.
			init.initializeAndOpen(media, media.toURI().toString());
			show(player);
		});
		// Fails the test if the player is not configured within 5 seconds.
		assertTrue("player configured", configured.await(5, TimeUnit.SECONDS));
		drainEdt();
		return made[0];
	}

	/** Shows the player in a window of its own, where its control is created. */
	private static void show(MediaPlayer player) {
		JFrame frame = new JFrame();
		frame.add(player.getComponent());
		frame.pack();
		frame.setVisible(true);
	}

	/** A RIFF AVI holding only its main header, which is what the control reads. */
	private File avi(int frames, int fps, int width, int height) throws IOException {
		// 88 bytes: a 12-byte RIFF header, a 12-byte LIST header, an 8-byte avih chunk header and
		// a 56-byte avih body.
		ByteBuffer b = ByteBuffer.allocate(88).order(ByteOrder.LITTLE_ENDIAN);
		// The chunk sizes count the bytes after each size field: 88 - 8 = 80, 88 - 20 = 68 and the
		// 56-byte body.
		b.put("RIFF".getBytes()).putInt(80).put("AVI LIST".getBytes()).putInt(68).put("hdrlavih".getBytes()).putInt(56);
		// The first value is microseconds per frame, such as 40000 at 25 fps; the frame count,
		// width and height follow, and the last 16 bytes stay zero.
		b.putInt(1000000 / fps).putInt(0).putInt(0).putInt(0).putInt(frames).putInt(0).putInt(1).putInt(0).putInt(width).putInt(height);
		File file = dir.newFile();
		Files.write(file.toPath(), b.array());
		return file;
	}

	private File wav(int frames) throws IOException {
		// 8000 Hz, 8-bit, mono, signed, little-endian, so each frame is one byte.
		AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
		File file = dir.newFile();
		// A zero-filled buffer of frames bytes gives exactly frames sample frames.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames]), format, frames), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	private static MediaControl control(MediaPlayer player) {
		return find(player.getComponent(), MediaControl.class);
	}

	/**
	 * Depth-first search that checks the root before its children and returns the first match, or
	 * null if there is none.
	 */
	private static <T> T find(Component root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void click(ControlPanelButtonModel button) throws Exception {
		// doClick fires the button's action listeners on the event thread.
		edt(() -> button.getComponent().doClick());
	}

	private static void pressAndRelease(JSlider slider, int x) throws Exception {
		edt(() -> {
			// A button-1 press followed by its release at the same x, both dispatched straight to
			// the slider.
			slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, 5, 1, false, MouseEvent.BUTTON1));
			slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_RELEASED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
		});
		drainEdt();
	}

	/** Waits until the events queued so far on the event thread have run. */
	private static void drainEdt() throws Exception {
		// invokeAndWait runs this empty task only after the events already queued, so they have
		// run when it returns.
		edt(() -> {
		});
	}

	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to 5 seconds.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	private static void expect(Class<? extends Exception> type, String message, Task task) throws Exception {
		try {
			task.run();
			// fail throws an AssertionError, which is not an Exception, so the catch below lets it
			// through.
			fail("expected " + type.getSimpleName());
		} catch (Exception e) {
			// Passes only if the exception has the expected type and its message contains the
			// given text.
			assertTrue(e.toString(), type.isInstance(e) && e.getMessage().contains(message));
		}
	}

	private static void edt(Task task) throws Exception {
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					task.run();
				} catch (Exception e) {
					// Checked exceptions are wrapped so they can leave the Runnable.
					throw new RuntimeException(e);
				}
			});
		} catch (InvocationTargetException e) {
			// invokeAndWait wraps what the task threw, so the cause is rethrown to the test.
			throw (Exception) e.getCause();
		}
	}

	private interface Task {
		void run() throws Exception;
	}

	private static final class LogRecorder extends AppenderSkeleton {

		private final List<LoggingEvent> events = new ArrayList<LoggingEvent>();

		/**
		 * Synchronized because events can be appended from the event thread while the test thread
		 * reads them.
		 */
		synchronized boolean has(Level level, String text) {
			for (LoggingEvent e : events)
				if (e.getLevel().equals(level) && e.getRenderedMessage().contains(text))
					return true;
			return false;
		}

		@Override
		protected synchronized void append(LoggingEvent event) {
			events.add(event);
		}

		@Override
		public void close() {
		}

		@Override
		public boolean requiresLayout() {
			// No layout is needed, as has matches against the rendered message.
			return false;
		}
	}
}
