// Stand-in for the ActiveX media control that the player drives (a renderer and a sound device,
// which this machine lacks). It answers the vtable offsets of the player's COM interface, reads
// size, frame count and frame rate from AVI and WAV files, plays on a clock, and in place of a
// picture paints the number of the frame it shows. Events go to the sinks advised on it.
package mediacontrol;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.ComObject;
import com.inzoom.comjni.Variant;
import com.inzoom.comjni.jcw.EventHandler;
import com.inzoom.util.Guid;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.Timer;

public class MediaControl extends Canvas implements ComObject {

	private static final long serialVersionUID = 1L;

	public static final Guid CLSID = new Guid(0x92bbae6d, (short) 0xf75b, (short) 0x4cb2, new char[] {});
	public static final Guid IID = new Guid(0xefe58a53, (short) 0xb801, (short) 0x4799, new char[] {});
	public static final Guid EVENTS = new Guid(0x79ca94eb, (short) 0xb3c9, (short) 0x41a3, new char[] {});
	public static final String PROG_ID = "PearsonMediaPlayer.PearsonPlayer.2.1.6.1";

	private static final int MOUSE_DOWN = 1, PLAYBACK_AT_END = 2, LOG_INFO = 3;
	private static final int TICK_MS = 40;

	private enum State {
		STOPPED, PLAYING, PAUSED
	}

	private final List<EventHandler> sinks = new CopyOnWriteArrayList<EventHandler>();
	private final Timer clock = new Timer(TICK_MS, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			tick();
		}
	});

	private Media media;
	private State state = State.STOPPED;
	private int startFrame, endFrame;
	/** Where play began, or where the position is held. */
	private int frame;
	private long playStarted;
	private int shownFrame;
	private boolean autoLoop, muted;
	private int volume;

	public MediaControl() {
		setBackground(Color.BLACK);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int button = e.getButton() == MouseEvent.BUTTON1 ? 1 : e.getButton() == MouseEvent.BUTTON3 ? 2 : e.getButton() == MouseEvent.BUTTON2 ? 4 : 0;
				fire(MOUSE_DOWN, button, e.getX(), e.getY());
			}
		});
	}

	@Override
	public boolean supports(Guid iid) {
		return IID.equals(iid);
	}

	@Override
	public void advise(Guid diid, EventHandler sink) throws ComJniException {
		if (!EVENTS.equals(diid))
			throw new ComJniException("No connection point for " + diid);
		sinks.add(sink);
	}

	@Override
	public void unAdvise(EventHandler sink) throws ComJniException {
		if (!sinks.remove(sink))
			throw new ComJniException("Sink not advised");
	}

	@Override
	public void finalRelease() {
		synchronized (this) {
			state = State.STOPPED;
			clock.stop();
		}
		sinks.clear();
	}

	@Override
	public void call(int offset, Variant[] args) throws ComJniException {
		int painted;
		synchronized (this) {
			painted = shownFrame;
			switch (offset) {
			case 28: // getFrameJitter: the frames that pass in one tick of the clock
				args[0].set((int) Math.round(rate() * TICK_MS / 1000));
				break;
			case 32: // getPlaybackFrameRate
				args[0].set(state == State.PLAYING ? rate() : 0.0);
				break;
			case 36: // getProgress
				args[0].set(endFrame == startFrame ? 0.0 : (double) (currentFrame() - startFrame) / (endFrame - startFrame));
				break;
			case 40: // getVideoHeight
				args[0].set(media == null ? 0 : media.height);
				break;
			case 44: // getVideoWidth
				args[0].set(media == null ? 0 : media.width);
				break;
			case 48: // getIsVideo
				args[0].set(media != null && media.width > 0);
				break;
			case 52: // play
				play();
				break;
			case 56: // pause
				frame = currentFrame();
				state = State.PAUSED;
				shownFrame = frame;
				clock.stop();
				break;
			case 60: // setAutoLoopEnabled
				autoLoop = args[0].getBoolean();
				break;
			case 64: // getStartFrame
				args[0].set(startFrame);
				break;
			case 68: // setStartFrame; a stopped control rests at its start frame
				startFrame = args[0].getInt();
				if (state == State.STOPPED)
					frame = startFrame;
				break;
			case 72: // getEndFrame
				args[0].set(endFrame);
				break;
			case 76: // setEndFrame
				endFrame = args[0].getInt();
				break;
			case 80: // getCurrentFrame
				args[0].set(currentFrame());
				break;
			case 84: // setCurrentFrame
				frame = args[0].getInt();
				playStarted = System.currentTimeMillis();
				if (state != State.STOPPED)
					shownFrame = frame;
				break;
			case 88: // setMediaFile
				open(args[0].getString());
				break;
			case 92: // setMouseCursorVisible
				setCursor(args[0].getBoolean() ? Cursor.getDefaultCursor()
						: Toolkit.getDefaultToolkit().createCustomCursor(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), new Point(), "hidden"));
				break;
			case 96: // setVideoSizeMode: the picture always fills the control
				break;
			case 100: // setVolume: kept, as there is no sound device
				volume = args[0].getInt();
				break;
			case 104: // setVolumeMuted
				muted = args[0].getBoolean();
				break;
			case 108: // stop
				stop();
				break;
			case 112: // setRequireFilterGUID: no decoding filters here
				break;
			case 116: // getVideoFrameRate
				args[0].set(rate());
				break;
			case 120: // getFrameSupported
				args[0].set(media != null);
				break;
			case 124: // getVideoInfo(url, width, height)
				Media info = Media.read(args[0].getString());
				args[1].set(info.width);
				args[2].set(info.height);
				break;
			default:
				throw new ComJniException("No method at vtable offset " + offset);
			}
			if (shownFrame == painted)
				return;
		}
		repaint();
	}

	private void open(String path) throws ComJniException {
		media = Media.read(path);
		stop();
		startFrame = frame = shownFrame = 0;
		endFrame = media.frames;
		fire(LOG_INFO, "Opened media file " + path, 6);
	}

	private void play() throws ComJniException {
		if (media == null)
			throw new ComJniException("No media file is open");
		if (state == State.PLAYING)
			return;
		state = State.PLAYING;
		playStarted = System.currentTimeMillis();
		shownFrame = frame;
		clock.start();
	}

	private void stop() {
		state = State.STOPPED;
		frame = startFrame;
		clock.stop();
	}

	private double rate() {
		return media == null ? 0 : media.rate;
	}

	private int currentFrame() {
		if (state != State.PLAYING)
			return frame;
		return Math.min(endFrame, frame + (int) ((System.currentTimeMillis() - playStarted) * rate() / 1000));
	}

	private void tick() {
		boolean atEnd;
		synchronized (this) {
			if (state != State.PLAYING)
				return;
			shownFrame = currentFrame();
			atEnd = shownFrame >= endFrame;
			if (atEnd && autoLoop) {
				frame = shownFrame = startFrame;
				playStarted = System.currentTimeMillis();
			} else if (atEnd)
				stop();
		}
		repaint();
		if (atEnd)
			fire(PLAYBACK_AT_END);
	}

	private void fire(int dispId, Object... values) {
		Variant[] args = new Variant[values.length];
		for (int i = 0; i < values.length; i++)
			args[i] = values[i] instanceof String ? new Variant((String) values[i], (short) 8, false) : new Variant((Integer) values[i], (short) 3, false);
		for (EventHandler sink : sinks)
			sink.invoke(dispId, args);
	}

	@Override
	public void paint(Graphics g) {
		g.setColor(Color.WHITE);
		g.drawString("Frame " + shownFrame(), 10, getHeight() / 2);
	}

	/** The frame painted now. */
	public synchronized int shownFrame() {
		return shownFrame;
	}

	public synchronized int volume() {
		return volume;
	}

	public synchronized boolean isMuted() {
		return muted;
	}

	/** What the control learns from a media file's header. */
	private static final class Media {
		int width, height, frames;
		double rate;

		static Media read(String path) throws ComJniException {
			File file = new File(path);
			Media media = new Media();
			try {
				byte[] head = new byte[4096];
				int length;
				FileInputStream in = new FileInputStream(file);
				try {
					length = Math.max(0, in.read(head));
				} finally {
					in.close();
				}
				String text = new String(head, 0, length, "ISO-8859-1");
				int avih = text.indexOf("avih");
				if (text.startsWith("RIFF") && text.startsWith("AVI ", 8) && avih > 0 && avih + 48 <= length) {
					int microSecPerFrame = littleEndian(head, avih + 8);
					media.frames = littleEndian(head, avih + 24);
					media.width = littleEndian(head, avih + 40);
					media.height = littleEndian(head, avih + 44);
					media.rate = microSecPerFrame > 0 ? 1e6 / microSecPerFrame : 0;
					return media;
				}
				AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
				if (format.getType() != AudioFileFormat.Type.WAVE)
					throw new UnsupportedAudioFileException(format.getType() + " is not WAV");
				media.frames = format.getFrameLength();
				media.rate = format.getFormat().getFrameRate();
				return media;
			} catch (IOException e) {
				throw new ComJniException("Cannot read media file " + path, e);
			} catch (UnsupportedAudioFileException e) {
				throw new ComJniException("Unsupported media file " + path, e);
			}
		}

		private static int littleEndian(byte[] b, int at) {
			return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
		}
	}
}
