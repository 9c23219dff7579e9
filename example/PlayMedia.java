/*
 * Plays the media file named by the first argument in a window. It sets up log4j's basic console
 * logging, then builds the player on the Swing event thread, with autoplay on, looping off and the
 * seek bar shown. Failures the player escalates are logged as fatal. The frame exits the program
 * when it is closed.
 */
import com.dorlera.mediaplayer.MediaPlayer;
import com.dorlera.mediaplayer.MediaPlayerErrorHandler;
import com.dorlera.mediaplayer.MediaPlayerInitializer;
import com.dorlera.mediaplayer.MediaPlayerInitializerImpl;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Plays the media file named on the command line in a window.
 */
public class PlayMedia {

	public static void main(final String[] args) {
		BasicConfigurator.configure();
		// With no argument this throws ArrayIndexOutOfBoundsException before any window is made.
		final File file = new File(args[0]);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MediaPlayerInitializer initializer = new MediaPlayerInitializerImpl(new MediaPlayerErrorHandler() {
					@Override
					public void escalateCriticalFailure(Exception e) {
						Logger.getLogger(PlayMedia.class).fatal("Media player failure", e);
					}
				});
				initializer.autoPlayOn().autoLoopOff().getControlPanel().setSeekAvailable(true);
				MediaPlayer player = initializer.makePlayer();
				// The file is opened by both its path and its URI string.
				initializer.initializeAndOpen(file, file.toURI().toString());

				// The player's component has to be shown in a displayable window, as here, before
				// its media control is created.
				JFrame frame = new JFrame(file.getName());
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.add(player.getComponent());
				frame.pack();
				frame.setVisible(true);
			}
		});
	}
}
