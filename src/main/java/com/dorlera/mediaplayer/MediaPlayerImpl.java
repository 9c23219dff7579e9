/*
 * Embeds an ActiveX media player control in a Swing panel with a control panel below it, and sends
 * every player call through one static lock and the control's STA call so that COM work runs in
 * the control's apartment. The life cycle is: setMediaFile probes the size and whether the file is
 * video with a throwaway player, and openMediaFile puts the control into the layout. The control's
 * init event then wraps the COM pointer, registers this object for player events and queues
 * configurePlayer and optional auto play on the event thread. Most public query and setter methods
 * take actionLock and do nothing once release has begun, and play, pause and stop also do nothing
 * while isInitializing is set. Player callbacks such as playbackAtEnd and mouseDown come back into
 * this object and are passed on to position and mouse listeners on the event thread, and a release
 * requested during initialization is deferred until configurePlayer ends.
 */
package com.dorlera.mediaplayer;

import com.inzoom.axjni.IAxCreator;
import com.inzoom.axjni.JActiveX;
import com.inzoom.axjni.event.AxEvent;
import com.inzoom.axjni.event.AxEventListener;
import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.IUnknown;
import com.inzoom.comjni.jcw.IUnknownJCW;
import com.dorlera.mediaplayer.comadapter.PearsonMediaPlayerLib.PearsonPlayer;
import com.dorlera.mediaplayer.comadapter.PearsonMediaPlayerLib._IPearsonPlayerEvents;
import com.dorlera.mediaplayer.comadapter.enums.VideoSizeMode;
import com.dorlera.mediaplayer.exception.MediaPlayerException;
import com.dorlera.util.Validator;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/** Wraps the ActiveX (COM) media player.
 * 
 * */
public final class MediaPlayerImpl extends JPanel implements MediaPlayer, AxEventListener, _IPearsonPlayerEvents, Pausable {

    private static final Category LOG = Logger.getLogger(MediaPlayerImpl.class);

    /**
     * Value that getTotalFrames reports when the codec cannot give an end frame; it is public so
     * callers can test for it.
     */
    public static final int UNSUPPORTED_END_FRAME = -1;
    /**
     * Player volume sent for slider position 0, because the logarithm used in getCOMVolume has no
     * finite value at 0; it lies far below the -693 that half of MAX_VOLUME maps to.
     */
    private static final int SILENCE_COM_VOLUME = -10000;

    /**
     * Read once when the class loads, so every instance creates its control from the same ProgID;
     * the constructor names it in the error when the control cannot be created.
     */
    private static final String PROG_ID = MediaPlayerProgIDProvider.getValue("ProgID");
    /**
     * Static, so COM calls from every player instance in the JVM are serialized, not just the
     * calls of one instance.
     */
    private static final Object STA_LOCK = new Object();
    /**
     * Creator shared by all controls; the first control added to a hierarchy records it and any
     * release clears it.
     */
    private static IAxCreator axCreator;

    /**
     * Guards the public player operations against each other; it is reentrant, so nested guarded
     * calls on one thread do not deadlock. release does not take it and relies on isReleaseCalled
     * instead.
     */
    private final Lock actionLock = new ReentrantLock();
    private JActiveX activeXControl;
    private boolean autoLoop;
    private boolean autoPlay;
    /**
     * Raw pointer to the control's COM interface, captured in init and turned into playerCOMObject
     * on the STA.
     */
    private int comPtr;
    private final MediaPlayerControlPanel controlPanel;
    /**
     * Null until setEndFrame is called; configurePlayer then pushes it to the player, for video
     * only.
     */
    private Integer endFrame;
    /**
     * Set by playbackAtEnd and never cleared, so it stays true after a loop or a restart.
     */
    private boolean hasCompletelyPlayed;
    /**
     * Set by play or auto play; release reads it with hasCompletelyPlayed to log whether the
     * content was not viewed, partly viewed or fully viewed.
     */
    private boolean hasStarted;
    private boolean hideMouse;
    /**
     * Starts true and is cleared when configurePlayer() ends, whether or not it succeeds. Until
     * then play, pause and stop do nothing.
     */
    private final AtomicBoolean isInitializing = new AtomicBoolean(true);
    private boolean isPlaying;
    /**
     * Switched to true by the first release that gets past initialization; guarded methods and the
     * timer check it and skip COM work from then on.
     */
    private final AtomicBoolean isReleaseCalled = new AtomicBoolean(false);
    private boolean isVideo;
    private File mediaFile;
    private String mediaURI;
    private final JComponent mediaPanel;
    /**
     * Plain list guarded by synchronizing on the list itself; add and remove reject duplicates and
     * unknown listeners, and notifications iterate while holding the same lock.
     */
    private final Collection<MediaPositionListener> mediaPositionListeners = new ArrayList<MediaPositionListener>();
    /**
     * Width and height from the probe in setMediaSize; 0 by 0 for media that reports no video
     * width.
     */
    private Dimension mediaSize;
    private PearsonPlayer playerCOMObject;
    private Timer progressTimer;
    /**
     * Recorded when release is called during initialization, so that configurePlayer runs release
     * once it ends.
     */
    private boolean releaseAfterInit;
    /**
     * When true and looping is off, the end of playback rewinds by pausing; stopMedia also pauses
     * a video after stopping it.
     */
    private boolean showStartFrameAtEnd;
    /**
     * Null until setStartFrame is called; configurePlayer uses frame 0 for video while it is still
     * null.
     */
    private Integer startFrame;

    /**
     * Placeholder shown in the media area until openMediaFile swaps in the ActiveX control.
     */
    private Component backPanel = new JPanel();
    /**
     * Optional panel shown below the control for media that is not video.
     */
    private Component audioPanel;
    /**
     * Filled by configurePlayer from the player's end frame, or set to UNSUPPORTED_END_FRAME when
     * the codec gives none.
     */
    private int totalFrames;
    /**
     * When null, configurePlayer leaves the player's size mode unchanged.
     */
    private VideoSizeMode videoSizeMode;

    /**
     * Builds the ActiveX control, the layout and the progress timer but calls no COM object yet,
     * because playerCOMObject is only set when the control's init event arrives.
     */
    MediaPlayerImpl(final MediaPlayerControlPanel controlPanel, final MediaPlayerErrorHandler errorHandler) {
        super();
        Validator.notNull("errorHandler", errorHandler);
        Validator.notNull("controlPanel", controlPanel);

        this.controlPanel = controlPanel;
        this.controlPanel.setMediaPlayer(this);
        try {
            // Passes this object as the Pausable, so the control can pause and resume playback
            // when it is hidden or shown.
            activeXControl = new MediaJActiveX(PROG_ID, errorHandler, this);
        } catch (final Exception e) {
            throw new MediaPlayerException(String.format("MediaPlayer With ProgID [%s] Not Found", PROG_ID), e);
        }

        // Registers for the control's init and done events; init is where the COM object gets
        // wired up.
        activeXControl.addAxEventListener(this);
        activeXControl.setReparenting(true);

        // Holds backPanel until openMediaFile replaces it with the control.
        mediaPanel = new JPanel(new BorderLayout());
        mediaPanel.add(backPanel, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(mediaPanel, BorderLayout.CENTER);
        add(controlPanel, BorderLayout.SOUTH);

        // Fires every 100 ms while running. Each tick takes actionLock so that it cannot
        // interleave with other guarded operations, then reads progress through the STA.
        progressTimer = new Timer(100, new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                try {
                    actionLock.lock();

                    if (!isReleaseCalled.get()) {
                        execute(new Runnable() {
                            @Override public void run() {
                                // Skips the COM read when the panel is hidden or playback has
                                // stopped.
                                if (controlPanel.isVisible() && isPlaying) {
                                    int progress = 0;

                                    try {
                                        // Checked again because release does not take actionLock
                                        // and may have begun after the outer check.
                                        if (!isReleaseCalled.get()) {
                                            // The player's progress is treated as a fraction of
                                            // the whole: a quarter of the way through gives
                                            // MAX_PROGRESS / 4, truncated by the cast.
                                            progress = (int) (MAX_PROGRESS * getPlayerCOMObject().getProgress());
                                        }
                                    } catch (final ComJniException e) {
                                        LOG.error("Could not update progress timer for media \"" + mediaFile + "\"", e);
                                    }

                                    // A failed read leaves progress at 0, which moves the bar back
                                    // to the start.
                                    controlPanel.setProgress(progress);
                                }
                            }
                        });
                    }
                } finally {
                    actionLock.unlock();
                }
            }
        });
    }

    @Override
    public void addMediaPositionListener(final MediaPositionListener listener) {
        // Listeners hear mediaAtStart after configurePlayer and mediaAtEnd each time playback
        // ends; adding the same listener twice throws IllegalArgumentException.
        Validator.notNull("listener", listener);

        synchronized (mediaPositionListeners) {
            if (listener == null) {
                throw new IllegalArgumentException("Null: listener");
            } else if (mediaPositionListeners.contains(listener)) {
                throw new IllegalArgumentException("Adding pre-existing listener");
            }

            mediaPositionListeners.add(listener);
        }
    }

    /** Clear the reusable ActiveX creator if it exists.
     * 
     *  @param activeXControl
     *  @throws ComJniException
     */
    private static synchronized void clearSharedAxCreator(final JActiveX activeXControl) throws ComJniException {
        // Drops the shared creator, so the next control added to a hierarchy records its own.
        axCreator = null;
    }

    /** bring the media player instance into a state in which it is actually ready for
     * usage (playback). */
    public void configurePlayer() {

        // Runs on the event thread when init queues it. Every failure inside is rethrown as one
        // MediaPlayerException naming the file, after isInitializing is cleared.
        try {
            if (videoSizeMode != null) {
                LOG.info("Multi-media \"" + mediaFile + "\" Set Video Mode To [" + videoSizeMode.getDescription() + "]");

                try {
                    getPlayerCOMObject().setVideoSizeMode(videoSizeMode.getMode());
                } catch (final Exception ex) {
                    throw new MediaPlayerException(String.format("%s: error while attempting to set video size mode from media file [%s] to [%s]", getClass().getSimpleName(), mediaFile,
                            videoSizeMode.getDescription()), ex);
                }
            }

            LOG.debug("Setting Media File \"" + mediaFile + "\"");

            try {
                // Uses the absolute path of the file given to setMediaFile, so setMediaFile must
                // have run before init.
                getPlayerCOMObject().setMediaFile(mediaFile.getAbsolutePath());
            } catch (final Exception ex) {
                throw new MediaPlayerException(String.format("MediaPlayer: exception raised while setting media file on player with path [%s]", mediaFile.getAbsolutePath()), ex);
            }

            // Takes the player's own answer, replacing the width-based guess that setMediaSize
            // made.
            isVideo = getPlayerCOMObject().getIsVideo();
            LOG.debug("Media File Is Video [" + isVideo + "]");

            // Stays UNSUPPORTED_END_FRAME when the codec cannot report an end frame.
            // getTotalFrames() then returns it.
            totalFrames = UNSUPPORTED_END_FRAME;
            try {
                // Cached because getTotalFrames returns this field directly and makes no COM call.
                totalFrames = getPlayerCOMObject().getEndFrame();
            } catch (final Exception ex) {
                LOG.info(String.format("%s: Codec does not support get end frame for [%s]", ex, mediaFile));
            }

            // Catches a player that reports video for a file whose probe found a size of 0 by 0.
            if (isVideo && mediaSize.getHeight() == 0 && mediaSize.getWidth() == 0) {
                throw new MediaPlayerException(String.format("MediaPlayer: exception raised while attempting to set video dimensions [%s]", mediaSize.toString()), new IllegalStateException(
                        "A video file cannot have a height and width of zero"));
            }

            // Initial volume is DEFAULT_VOLUME (50%), which is -693 on the player scale. With direct
            // set to true it runs on this thread instead of through execute().
            setVolumeDirect(DEFAULT_VOLUME, true);

            // Re-applies a cursor choice made with setMouseCursorVisible before the COM object
            // existed.
            if (hideMouse) {
                getPlayerCOMObject().setMouseCursorVisible(false);
            }

            if (isVideo) {
                // Enforce 0 as the starting frame if there isn't one
                if (startFrame == null) {
                    try {
                        LOG.info("Multi-media \"" + mediaFile + "\" Start Frame Set To [0]");
                        getPlayerCOMObject().setStartFrame(0);
                    } catch (final ComJniException ignore) {
                        // When the codec cannot set a start frame, the video is paused instead and
                        // setup goes on; an explicit start frame that fails below is an error.
                        LOG.info("Codec does not support setting start frame");
                        /* Some codecs don't support it */
                        getPlayerCOMObject().pause();
                    }
                } else {
                    try {
                        LOG.info("Multi-media \"" + mediaFile + "\" Start Frame Set To [" + startFrame + "]");
                        getPlayerCOMObject().setStartFrame(startFrame);
                    } catch (final Exception ex) {
                        throw new MediaPlayerException(String.format("%s: error while attempting to set video start frame to [%s]", getClass().getSimpleName(), startFrame), ex);
                    }
                }

                if (endFrame != null) {
                    try {
                        LOG.info("Multi-media \"" + mediaFile + "\" End Frame Set To [" + endFrame + "]");
                        getPlayerCOMObject().setEndFrame(endFrame);
                    } catch (final Exception ex) {
                        throw new MediaPlayerException(String.format("%s: error while attempting to set video end frame to [%s]", getClass().getSimpleName(), endFrame), ex);
                    }
                }
            }

            // Listeners are told the media is at its start; when this method runs on the event
            // thread, they hear it only after it returns.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    synchronized (mediaPositionListeners) {
                        for (final MediaPositionListener listener : mediaPositionListeners) {
                            listener.mediaAtStart();
                        }
                    }
                }
            });

            // From here on, playMedia, pauseMedia and stopMedia take effect.
            isInitializing.set(false);

            // The deferred release is queued, so it runs after this call has finished its setup.
            if (releaseAfterInit) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override public void run() {
                        release();
                    }
                });
            }

        } catch (final Exception e) {
            // A failed setup ends initialization too, so a release asked for before or after it
            // still frees the control.
            isInitializing.set(false);

            if (releaseAfterInit) {
                release();
            }

            // Wraps the cause with the thread name and the file path so the log shows where setup
            // failed.
            throw new MediaPlayerException(String.format("exception encountered in MediaPlayer#configurePlayer on thread [%s]. \n\tCould not open the multi-media file [%s].\n\tPlease verify that:"
                    + "\n\t\tThe media file exists." + "\n\t\tThe media file is not corrupt." + "\n\t\tThe audio and video codecs are supported."
                    + "\n\t\tThe correct encryption key has been specified, if this file is encrypted.\n", Thread.currentThread().getName(), mediaFile.getAbsolutePath()), e);
        }
    }

    /**
     * Ignores the control's done event; cleanup happens in release.
     */
    public void done(final AxEvent evt) {
    }

    /** Run a COM call through the ActiveX control within its COM apartment (STA).
     *
     *  @param runnable
     */
    private void execute(final Runnable runnable) {
        // Holds the static lock for the whole STA call, so calls from any instance never overlap;
        // calls from threads other than the event thread are only logged, not refused.
        synchronized (STA_LOCK) {
            if (!SwingUtilities.isEventDispatchThread()) {
                LOG.debug("Media player runnable is not on the EDT");
            }

            activeXControl.staCall(runnable);
        }
    }

    /**
     * Turns the player's button mask and coordinates into a Swing MouseEvent whose source is the
     * control, and delivers it to this panel's mouse listeners on the event thread.
     */
    private void fireMouseEvent(final int eventType, final int vbButton, final int vbX, final int vbY) {
        // Snapshot of the listeners at call time; listeners added later miss this event.
        final MouseListener[] mouseListeners = getListeners(MouseListener.class);

        // With no listeners, nothing is queued.
        if (mouseListeners.length == 0) {
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                // The control may have been released before this queued task runs.
                if (activeXControl == null) {
                    return;
                }

                int button;

                // The first set bit wins, checked in the order 1, 2, 4: mask 1 gives BUTTON1, 2
                // gives BUTTON3, 4 gives BUTTON2, and mask 3 gives BUTTON1.
                if ((vbButton & 1) > 0) {
                    button = MouseEvent.BUTTON1;
                } else if ((vbButton & 2) > 0) {
                    button = MouseEvent.BUTTON3;
                } else if ((vbButton & 4) > 0) {
                    button = MouseEvent.BUTTON2;
                } else {
                    button = MouseEvent.NOBUTTON;
                }

                // No modifier keys are reported, and the click count is fixed at 1.
                final int modifiers = 0;

                final MouseEvent e = new MouseEvent(activeXControl, eventType, System.currentTimeMillis(), modifiers, vbX, vbY, 1, false, button);

                synchronized (mouseListeners) {
                    for (final MouseListener listener : mouseListeners) {
                        // Only clicked, pressed and released events reach listeners; any other
                        // type is logged.
                        switch (eventType) {
                        case MouseEvent.MOUSE_CLICKED:
                            listener.mouseClicked(e);
                            break;

                        case MouseEvent.MOUSE_PRESSED:
                            listener.mousePressed(e);
                            break;

                        case MouseEvent.MOUSE_RELEASED:
                            listener.mouseReleased(e);
                            break;

                        default:
                            LOG.debug("Unknown mouse event type");
                        }
                    }
                }
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Maps a slider position to the player's logarithmic scale as 1000 times the natural log of
     * position over MAX_VOLUME. MAX_VOLUME gives 0, half of it gives -693, a quarter gives -1386
     * after truncation, and 0 gives SILENCE_COM_VOLUME.
     */
    public int getCOMVolume(final int sliderPosition) {
        // Positions outside MIN_VOLUME to MAX_VOLUME throw IllegalArgumentException.
        if (sliderPosition < MIN_VOLUME || sliderPosition > MAX_VOLUME) {
            throw new IllegalArgumentException("Media player volume of [" + sliderPosition + "] is invalid");
        }

        if (sliderPosition == 0) {
            return SILENCE_COM_VOLUME;
        }

        return (int) (1000.0 * Math.log((double) sliderPosition / MAX_VOLUME));
    }

    @Override
    public MediaPlayerControlPanel getControlPanel() {
        return controlPanel;
    }

    @Override
    public int getCurrentFrame() {
        // Returns 0 after release; otherwise the frame is read on the STA into a one-element list,
        // because the anonymous runnable cannot assign a local. The read after execute relies on
        // the runnable having added its value by then, and the catch adds 0, so a failed COM read
        // yields 0.
        try {
            actionLock.lock();

            if (isReleaseCalled.get()) {
                return 0;
            }

            final List<Integer> valueHolder = new ArrayList<Integer>(1);

            execute(new Runnable() {
                @Override public void run() {
                    try {
                        valueHolder.add(Integer.valueOf(getPlayerCOMObject().getCurrentFrame()));
                    } catch (final ComJniException e) {
                        LOG.error("Could not get the current frame for media \"" + mediaURI + "\"", e);
                        valueHolder.add(Integer.valueOf(0));
                    }
                }
            });

            return valueHolder.get(0).intValue();
        } finally {
            actionLock.unlock();
        }
    }

    @Override
    public int getEndFrame() {
        // Reads the player's current end frame on the STA, unlike getTotalFrames; it returns 0
        // after release or when the COM read fails.
        try {
            actionLock.lock();

            if (isReleaseCalled.get()) {
                return 0;
            }

            final List<Integer> valueHolder = new ArrayList<Integer>(1);

            execute(new Runnable() {
                @Override public void run() {
                    try {
                        valueHolder.add(Integer.valueOf(getPlayerCOMObject().getEndFrame()));
                    } catch (final ComJniException e) {
                        LOG.error("Could not get the end frame for media \"" + mediaURI + "\"", e);
                        valueHolder.add(Integer.valueOf(0));
                    }
                }
            });

            return valueHolder.get(0).intValue();
        } finally {
            actionLock.unlock();
        }
    }

    @Override
    public int getFrameJitter() {
        // Same holder pattern as getCurrentFrame: 0 after release or on a COM failure.
        try {
            actionLock.lock();

            if (isReleaseCalled.get()) {
                return 0;
            }

            final List<Integer> valueHolder = new ArrayList<Integer>(1);

            execute(new Runnable() {
                @Override public void run() {
                    try {
                        valueHolder.add(Integer.valueOf(getPlayerCOMObject().getFrameJitter()));
                    } catch (final ComJniException e) {
                        LOG.error("Could not get the frame jitter for media \"" + mediaURI + "\"", e);
                        valueHolder.add(Integer.valueOf(0));
                    }
                }
            });

            return valueHolder.get(0).intValue();
        } finally {
            actionLock.unlock();
        }
    }

    @Override
    public String getMediaFilePath() {
        // Returns only the file name, not the path, and an empty string before any file is set.
        return mediaFile == null ? "" : mediaFile.getName();
    }

    @Override
    public double getPercentDone() {
        // Raw player progress as a fraction, unscaled, unlike the timer, which multiplies it by
        // MAX_PROGRESS; 0 after release or on a COM failure.
        try {
            actionLock.lock();

            if (isReleaseCalled.get()) {
                return 0;
            }

            final List<Double> valueHolder = new ArrayList<Double>(1);

            execute(new Runnable() {
                @Override public void run() {
                    try {
                        valueHolder.add(Double.valueOf(getPlayerCOMObject().getProgress()));
                    } catch (final ComJniException e) {
                        LOG.error("Could not get the progress for media \"" + mediaURI + "\"", e);
                        valueHolder.add(Double.valueOf(0));
                    }
                }
            });

            return valueHolder.get(0).doubleValue();
        } finally {
            actionLock.unlock();
        }
    }

    @Override
    public double getPlaybackFrameRate() {
        // Same holder pattern: 0 after release or when the COM read fails.
        try {
            actionLock.lock();

            if (isReleaseCalled.get()) {
                return 0;
            }

            final List<Double> valueHolder = new ArrayList<Double>(1);

            execute(new Runnable() {
                @Override public void run() {
                    try {
                        valueHolder.add(Double.valueOf(getPlayerCOMObject().getPlaybackFrameRate()));
                    } catch (final ComJniException e) {
                        LOG.error("Could not get the video playback frame rate for media \"" + mediaURI + "\"", e);
                        valueHolder.add(Double.valueOf(0));
                    }
                }
            });

            return valueHolder.get(0).doubleValue();
        } finally {
            actionLock.unlock();
        }
    }

    public PearsonPlayer getPlayerCOMObject() {
        // Non-null only from init until release's cleanup runs; other callers get a
        // MediaPlayerException rather than a NullPointerException.
        if (playerCOMObject != null) {
            return playerCOMObject;
        }

        final StackTraceElement ste = Thread.currentThread().getStackTrace()[1];
        throw new MediaPlayerException(String.format("call to %s.%s: PearsonPlayer instance is NULL", ste.getClassName(), ste.getMethodName()));
    }

    @Override
    public int getStartFrame() {
        // Same holder pattern: 0 after release or when the COM read fails.
        try {
            actionLock.lock();

            if (isReleaseCalled.get()) {
                return 0;
            }

            final List<Integer> valueHolder = new ArrayList<Integer>(1);

            execute(new Runnable() {
                @Override public void run() {
                    try {
                        valueHolder.add(Integer.valueOf(getPlayerCOMObject().getStartFrame()));
                    } catch (final ComJniException e) {
                        LOG.error("Could not get the start frame for media \"" + mediaURI + "\"", e);
                        valueHolder.add(Integer.valueOf(0));
                    }
                }
            });

            return valueHolder.get(0).intValue();
        } finally {
            actionLock.unlock();
        }
    }

    @Override
    public int getTotalFrames() {
        // Value cached by configurePlayer: 0 before it runs, UNSUPPORTED_END_FRAME when the codec
        // gave none.
        return totalFrames;
    }

    @Override
    public double getVideoFrameRate() {
        // Same holder pattern: 0 after release or when the COM read fails.
        try {
            actionLock.lock();

            if (isReleaseCalled.get()) {
                return 0;
            }

            final List<Double> valueHolder = new ArrayList<Double>(1);

            execute(new Runnable() {
                @Override public void run() {
                    try {
                        valueHolder.add(Double.valueOf(getPlayerCOMObject().getVideoFrameRate()));
                    } catch (final ComJniException e) {
                        LOG.error("Could not get the video frame rate for media \"" + mediaURI + "\"", e);
                        valueHolder.add(Double.valueOf(0));
                    }
                }
            });

            return valueHolder.get(0).doubleValue();
        } finally {
            actionLock.unlock();
        }
    }

    @Override
    public boolean hasPlayed() {
        // True once playback has reached the end at least once.
        return hasCompletelyPlayed;
    }

    /**
     * Handles the control's init event: the pointer is captured here and wrapped on the STA.
     */
    public void init(final AxEvent evt) {
        comPtr = activeXControl.getUnmarshalledControlPtr();

        execute(new Runnable() {
            @Override public void run() {

                try {
                    final IUnknown iunknown = IUnknownJCW.getIUnknownFromComPtr(comPtr, false);

                    playerCOMObject = PearsonPlayer.getPearsonPlayerFromUnknown(iunknown);

                    int releaseCount;

                    // Releases the temporary IUnknown until the returned count drops below 1, then
                    // logs the final count.
                    do {
                        releaseCount = iunknown.release();
                    } while (releaseCount >= 1);

                    LOG.debug("Multi-media init.iunknown.release returned: " + releaseCount);
                    // From here on, player events such as playbackAtEnd, mouseDown and logInfo
                    // reach this object.
                    playerCOMObject.add_IPearsonPlayerEventsListener(MediaPlayerImpl.this);
                    // Applies an auto loop choice made before the COM object existed.
                    playerCOMObject.setAutoLoopEnabled(autoLoop);

                } catch (final ComJniException e) {
                    // A COM failure rethrows before configurePlayer is queued, so isInitializing
                    // stays true and play, pause and stop keep doing nothing.
                    throw (RuntimeException) new RuntimeException("Error initializing media player ActiveX control").initCause(e);
                }

                hasStarted = false;
                // configurePlayer is queued rather than called, so it runs on the event thread
                // after this STA call returns.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override public void run() {
                        configurePlayer();

                        // Auto play runs only when configurePlayer succeeded, since an exception
                        // from it leaves this run method before this point.
                        if (autoPlay) {
                            LOG.info("Multi-media \"" + mediaFile.getPath() + "\" Auto Playback Started");
                            LOG.info("Multi-media \"" + mediaFile + "\") Auto Loop [" + (autoLoop ? "enabled" : "disabled") + "]");

                            startProgressTimer();

                            try {
                                if (controlPanel != null) {
                                    controlPanel.captureProgress();
                                }

                                getPlayerCOMObject().play();

                            } catch (final ComJniException e) {
                                throw (RuntimeException) new RuntimeException("Multi-media \"" + mediaFile + "\" auto playback failed").initCause(e);
                            }

                            isPlaying = true;
                            hasStarted = true;
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean isAutoLoop() {
        return autoLoop;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public boolean isVideoPlayer() {
        return isVideo;
    }

    @Override
    public void mouseDown(final int button, final int x, final int y) {
        fireMouseEvent(MouseEvent.MOUSE_PRESSED, button, x, y);
    }

    @Override
    public void openMediaFile() {
        // Sized from the probe in setMediaFile, so setMediaFile must run first.
        activeXControl.setPreferredSize(mediaSize);
        activeXControl.setMinimumSize(mediaSize);
        mediaPanel.remove(backPanel);

        if (audioPanel != null) {
            mediaPanel.remove(audioPanel);
        }

        // Audio with an audio panel puts the control on top and the panel in the centre; every
        // other case gives the control the whole area.
        if (!isVideo && audioPanel != null) {
            mediaPanel.add(activeXControl, BorderLayout.NORTH);
            mediaPanel.add(audioPanel, BorderLayout.CENTER);
        } else {
            mediaPanel.add(activeXControl, BorderLayout.CENTER);
        }

        mediaPanel.invalidate();
        mediaPanel.revalidate();
    }

    @Override
    public void pauseMedia() {
        // No effect while initializing or after release; isPlaying and the timer change before the
        // COM pause is sent, and a COM failure is only logged.
        try {
            actionLock.lock();

            if (isReleaseCalled.get() || isInitializing.get()) {
                return;
            }

            LOG.info("Multi-media \"" + mediaFile + "\" Playback Paused");
            isPlaying = false;
            stopProgressTimer();

            execute(new Runnable() {
                @Override public void run() {
                    try {
                        getPlayerCOMObject().pause();
                    } catch (final ComJniException e) {
                        LOG.error("Could not pause media \"" + mediaURI + "\"", e);
                    }
                }
            });
        } finally {
            actionLock.unlock();
        }
    }

    @Override
    public void playMedia() {
        // No effect while initializing or after release; isPlaying and hasStarted become true even
        // when the COM play call fails, because that failure is only logged.
        try {
            actionLock.lock();

            if (isReleaseCalled.get() || isInitializing.get()) {
                return;
            }

            LOG.info("Multi-media \"" + mediaFile + "\" Playback Started");
            startProgressTimer();

            execute(new Runnable() {
                @Override public void run() {
                    try {
                        getPlayerCOMObject().play();
                    } catch (final ComJniException e) {
                        LOG.error("Could not play media \"" + mediaURI + "\"", e);
                    }
                }
            });

            isPlaying = true;
            hasStarted = true;
        } finally {
            actionLock.unlock();
        }
    }

    @Override
    public void playbackAtEnd() {
        if (isReleaseCalled.get()) {
            return;
        }

        LOG.info("Multi-media \"" + mediaFile + "\" Playback At End");

        // Logged once; later ends leave the flag true without a new message.
        if (!hasCompletelyPlayed) {
            LOG.info("Multi-media \"" + mediaFile + "\" Has Been Completely Viewed");
            hasCompletelyPlayed = true;
        }

        controlPanel.setProgress(MAX_PROGRESS);

        // With auto loop the player keeps going, so isPlaying stays true.
        if (!autoLoop) {
            isPlaying = false;

            if (showStartFrameAtEnd) {
                // Rewinds to the start frame by pausing, and resets progress to 0 after the
                // MAX_PROGRESS set above.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override public void run() {
                        pauseMedia();
                        controlPanel.setProgress(0);
                    }
                });
            }
        }

        // mediaAtEnd is sent on every end, including each pass of a loop.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                synchronized (mediaPositionListeners) {
                    for (final MediaPositionListener listener : mediaPositionListeners) {
                        listener.mediaAtEnd();
                    }
                }
            }
        });
    }

    @Override
    public void logInfo(final String logStr, final int level) {
        final String logMsg = "MediaPlayer - " + logStr;

        if (level == 3) {
            LOG.error(logMsg);
        } else if (level == 4) {
            LOG.warn(logMsg);
        } else if (level == 7) {
            LOG.debug(logMsg);
        } else {
            LOG.info(logMsg);
        }
    }

    @Override
    public void release() {
        // During initialization the call only records the request, and configurePlayer repeats it
        // when it ends; otherwise getAndSet lets only the first call through.
        if (isInitializing.get()) {
            releaseAfterInit = true;

            return;
        } else if (isReleaseCalled.getAndSet(true)) {
            return;
        }

        // Stopped first, so no tick queues a COM read during cleanup.
        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }

        if (hasStarted) {
            if (hasCompletelyPlayed) {
                LOG.info("Multi-media \"" + mediaFile + "\" Content Fully Viewed");
            } else {
                LOG.info("Multi-media \"" + mediaFile + "\" Content Partially Viewed");
            }
        } else {
            LOG.info("Multi-media \"" + mediaFile + "\" Content Not Viewed");
        }

        // Cleanup on the STA: unhook events, stop, release the player until its count drops below
        // 1, then null the reference so getPlayerCOMObject fails from then on.
        final Runnable clean = new Runnable() {
            @Override public void run() {
                try {
                    getPlayerCOMObject().remove_IPearsonPlayerEventsListener(MediaPlayerImpl.this);
                    getPlayerCOMObject().stop();

                    int releaseCount;

                    do {
                        releaseCount = getPlayerCOMObject().release();
                    } while (releaseCount >= 1);

                    LOG.debug("Multi-media release.PlayerCOMobject.release returned: " + releaseCount);
                } catch (final ComJniException e) {
                    LOG.error("Multi-media \"" + mediaFile + "\" failed to stop and release the media player", e);
                }

                playerCOMObject = null;
            }
        };

        if (activeXControl != null) {
            // Skipped when init never produced a COM object.
            if (playerCOMObject != null) {
                execute(clean);
            }

            try {
                // Any release clears the creator that all instances share.
                clearSharedAxCreator(activeXControl);
            } catch (final ComJniException e) {
                LOG.error("Multi-media - Could not release shared axCreator", e);
            }

            // The listener is removed before the control is released and dropped.
            activeXControl.removeAxEventListener(this);
            mediaPanel.remove(activeXControl);
            activeXControl.release();
            // Null marks the control as gone for fireMouseEvent and for later release calls.
            activeXControl = null;
        }
    }

    @Override
    public void removeMediaPositionListener(final MediaPositionListener listener) {

        // Throws on null or on a listener that was never added, instead of ignoring it.
        synchronized (mediaPositionListeners) {
            if (listener == null) {
                throw new IllegalArgumentException("Null: listener");
            } else if (!mediaPositionListeners.contains(listener)) {
                throw new IllegalArgumentException("Removing non-existent listener");
            }

            mediaPositionListeners.remove(listener);
        }
    }

    @Override
    public void setAutoLoop(final boolean autoLoop) {
        try {
            // Stored before the release check, so init picks up the value when it wires the COM
            // object.
            this.autoLoop = autoLoop;
            actionLock.lock();

            if (isReleaseCalled.get()) {
                return;
            }

            LOG.info("Multi-media \"" + mediaFile + "\" Auto Loop [" + (autoLoop ? "enabled" : "disabled") + "]");

            execute(new Runnable() {
                @Override public void run() {
                    try {
                        getPlayerCOMObject().setAutoLoopEnabled(autoLoop);
                    } catch (final ComJniException e) {
                        LOG.error("Could not set auto loop on media \"" + mediaURI + "\"", e);
                    }
                }
            });
        } finally {
            actionLock.unlock();
        }
    }

    @Override
    public void setAudioPanel(final Component panel) {
        // Only stored; openMediaFile uses it when the media turns out not to be video.
        audioPanel = panel;
    }

    @Override
    public void setAutoPlay(final boolean autoPlay) {
        // Read by init's queued task after configurePlayer, so it must be set before the control's
        // init event.
        this.autoPlay = autoPlay;
    }

    @Override
    public void setBackPanel(final Component panel) {
        // The new panel replaces the old one in the layout only while no media file is set; after
        // that it is only stored.
        final Component oldBackPanel = backPanel;
        backPanel = panel;

        if (mediaFile == null) {
            mediaPanel.remove(oldBackPanel);
            mediaPanel.add(backPanel, BorderLayout.CENTER);
        }
    }

    /**
     * Empty override: borders set on this panel are dropped.
     */
    @Override
    public void setBorder(final Border border) {
    }

    @Override
    public void setControlPanelAvailable(final boolean visible) {
        // Hides or shows the panel; the progress timer skips its COM read while the panel is
        // hidden.
        controlPanel.setVisible(visible);
    }

    @Override
    public void setCurrentFrame(final int frame) {
        // Seeks on the STA; ignored after release, and a COM failure is only logged.
        try {
            actionLock.lock();

            if (isReleaseCalled.get()) {
                return;
            }

            LOG.info("Multi-media \"" + mediaFile + "\" Current Frame Set To [" + frame + "]");

            execute(new Runnable() {
                @Override public void run() {
                    try {
                        getPlayerCOMObject().setCurrentFrame(frame);
                    } catch (final ComJniException e) {
                        LOG.error("Could not set the current frame for media " + mediaURI, e);
                    }
                }
            });
        } finally {
            actionLock.unlock();
        }
    }

    @Override
    public void setEndFrame(final int frame) {
        // Stored first so configurePlayer can re-apply it; it is also sent to the player at once
        // unless release has begun.
        endFrame = frame;

        try {
            actionLock.lock();

            if (isReleaseCalled.get()) {
                return;
            }

            LOG.info("Multi-media \"" + mediaFile + "\" End Frame Set To [" + frame + "]");

            execute(new Runnable() {
                @Override public void run() {
                    try {
                        getPlayerCOMObject().setEndFrame(frame);
                    } catch (final ComJniException e) {
                        LOG.error("Could not set the end frame on media " + mediaURI, e);
                    }
                }
            });
        } finally {
            actionLock.unlock();
        }
    }

    @Override
    public void setFont(final Font font) {
        // The null check covers calls made during JPanel construction, before controlPanel is
        // assigned.
        super.setFont(font);

        if (controlPanel != null) {
            controlPanel.setFont(font);
        }
    }

    @Override
    public void setForeground(final Color fg) {
        // Same null check as setFont, since the look and feel sets the foreground during
        // construction.
        super.setForeground(fg);

        if (controlPanel != null) {
            controlPanel.setForeground(fg);
        }
    }

    @Override
    public void setMediaFile(final File file, final String uri) {
        // Stops playback and resets the bar before validating, so a bad file still leaves the
        // player stopped.
        if (isPlaying()) {
            stopMedia();
        }

        controlPanel.setProgress(0);

        // A null or missing file throws before any media field changes.
        if (file == null || !file.exists()) {
            throw new IllegalArgumentException("The multi-media file \"" + uri + "\" does not exist");
        }

        mediaFile = file;
        mediaURI = uri;

        // Fills isVideo and mediaSize from a throwaway player.
        setMediaSize();

        // Only video sizes the placeholder, so it reserves the video's area before the control
        // arrives.
        if (isVideo) {
            backPanel.setPreferredSize(mediaSize);
            backPanel.setMinimumSize(mediaSize);
        }
    }

    private void setMediaSize() {
        // Guard for callers that reach here without a file.
        if (mediaFile == null) {
            throw new IllegalStateException("Open media file cannot be called before set media file");
        }

        PearsonPlayer pearsonPlayer = null;

        try {
            // A separate player object used only for probing, apart from the control's player.
            pearsonPlayer = new PearsonPlayer();
        } catch (final ComJniException ex) {
            throw (RuntimeException) new RuntimeException(ex.getMessage()).initCause(ex);
        }

        try {
            LOG.info("Multi-media Setting media file information on \"" + mediaFile + "\"");

            final int height[] = new int[1];
            final int width[] = new int[1];
            // Width and height come back through one-element arrays used as output parameters.
            pearsonPlayer.getVideoInfo(mediaFile.getAbsolutePath(), width, height);
            // Width alone decides video: a 640 by 0 result counts as video, a 0 by 480 result does
            // not.
            isVideo = width[0] > 0;
            mediaSize = new Dimension(width[0], height[0]);
        } catch (final Exception e) {
            throw (RuntimeException) new RuntimeException("Multi-media Unable to set media file size: " + mediaFile.getAbsolutePath() + '\n' + e.toString()).initCause(e);
        } finally {
            activeXControl.release();

            int releaseCount;

            // A constructor failure throws before this try, so pearsonPlayer is never null here;
            // it is released until its count drops below 1.
            do {
                releaseCount = pearsonPlayer.release();
            } while (releaseCount >= 1);

            LOG.debug("Multi-media setMediaSize.pearsonPlayer.release returned: " + releaseCount);
        }
    }

    @Override
    public void setMouseCursorVisible(final boolean visible) {
        // Remembered so that configurePlayer can hide the cursor once the COM object exists.
        hideMouse = !visible;

        try {
            actionLock.lock();

            if (isReleaseCalled.get()) {
                return;
            }

            LOG.info("Multi-media \"" + mediaFile + "\" Mouse Cursor Is [" + (visible ? "visible" : "hidden") + "]");

            execute(new Runnable() {
                @Override public void run() {
                    try {
                        getPlayerCOMObject().setMouseCursorVisible(visible);
                    } catch (final ComJniException e) {
                        LOG.error("Could not set the mouse cursor visibility for media \"" + mediaURI + "\"", e);
                    }
                }
            });
        } finally {
            actionLock.unlock();
        }
    }

    /** All MediaPlayer instances share the same IAxCreator instance: the first
     *  control's creator is kept and handed to every later control.
     *
     *  @param activeXControl
     *  @throws ComJniException
     */
    private static synchronized void setSharedAxCreator(final JActiveX activeXControl) throws ComJniException {
        // Called from addNotify, so each control added to a hierarchy either records the creator
        // or receives the one already recorded.
        if (axCreator == null) {
            axCreator = activeXControl.getAxCreator();
        } else {
            activeXControl.setAxCreator(axCreator);
        }
    }

    @Override
    public void setShowStartFrameAtEnd(final boolean showStartFrameAtEnd) {
        // Read by playbackAtEnd and stopMedia when they run, so a change applies to the next end
        // or stop.
        this.showStartFrameAtEnd = showStartFrameAtEnd;
    }

    @Override
    public void setStartFrame(final int frame) {
        // Stored so configurePlayer uses it instead of 0; it is also sent to the player at once
        // unless release has begun.
        startFrame = frame;

        try {
            actionLock.lock();

            if (isReleaseCalled.get()) {
                return;
            }

            LOG.info("Multi-media \"" + mediaFile + "\" Start Frame Set To [" + frame + "]");

            execute(new Runnable() {
                @Override public void run() {
                    try {
                        getPlayerCOMObject().setStartFrame(frame);
                    } catch (final ComJniException e) {
                        LOG.error("Could not set the start frame for media \"" + mediaURI + "\"", e);
                    }
                }
            });
        } finally {
            actionLock.unlock();
        }
    }

    @Override
    public void setVideoSizeMode(final VideoSizeMode videoSizeMode) {
        // Only configurePlayer reads this, so a change after initialization has no effect on the
        // player.
        this.videoSizeMode = videoSizeMode;
    }

    @Override
    public void setVolume(final int volume) {
        // Goes through execute; only configurePlayer uses the direct path.
        setVolumeDirect(volume, false);
    }

    private void setVolumeDirect(final int volume, final boolean direct) {
        try {
            actionLock.lock();

            // Any failure, including IllegalArgumentException for an out-of-range volume, is
            // logged inside the runnable and never reaches the caller.
            final Runnable volumeRunnable = new Runnable() {
                @Override public void run() {

                    try {
                        final int comVolume = getCOMVolume(volume);

                        LOG.info("Multi-media \"" + mediaFile + "\" Volume Adjusted To [" + comVolume + "] (" + volume + "%)");
                        getPlayerCOMObject().setVolume(comVolume);
                    } catch (final Exception e) {
                        LOG.error("Could not set the volume on media \"" + mediaURI + "\"", e);
                    }
                }
            };

            if (!isReleaseCalled.get()) {
                // The direct path runs on the caller's thread without STA_LOCK; configurePlayer
                // uses it from the event thread.
                if (direct) {
                    volumeRunnable.run();
                } else {
                    execute(volumeRunnable);
                }
            }
        } finally {
            actionLock.unlock();
        }
    }

    @Override
    public void setVolumeMuted(final boolean mute) {
        // Ignored after release; a failure is logged with the requested mute state.
        try {
            actionLock.lock();

            if (isReleaseCalled.get()) {
                return;
            }

            LOG.info("Multi-media \"" + mediaFile + "\" Mute Volume Is [" + (mute ? "on" : "off") + "]");

            execute(new Runnable() {
                @Override public void run() {
                    try {
                        getPlayerCOMObject().setVolumeMuted(mute);
                    } catch (final Exception e) {
                        LOG.error("Failure setting the volume muted [" + mute + "] for media \"" + mediaURI + "\"", e);
                    }
                }
            });
        } finally {
            actionLock.unlock();
        }
    }

    private void startProgressTimer() {
        // Starts only when the control panel offers a progress control, so without one the bar is
        // never polled.
        if (controlPanel != null && controlPanel.isProgressControlAvailable()) {
            progressTimer.start();
        }
    }

    @Override
    public void stopMedia() {
        // No effect while initializing or after release; for video with showStartFrameAtEnd set,
        // the COM stop is followed by a pause, matching the rewind done at the end of playback.
        try {
            actionLock.lock();

            if (isReleaseCalled.get() || isInitializing.get()) {
                return;
            }

            LOG.info("Multi-media \"" + mediaFile + "\" Playback Stopped");

            stopProgressTimer();
            controlPanel.setProgress(0);
            isPlaying = false;

            execute(new Runnable() {
                @Override public void run() {
                    try {
                        getPlayerCOMObject().stop();

                        if (isVideo && showStartFrameAtEnd) {
                            getPlayerCOMObject().pause();
                        }
                    } catch (final ComJniException e) {
                        LOG.error("Could not stop playback of media \"" + mediaURI + "\"", e);
                    }
                }
            });
        } finally {
            actionLock.unlock();
        }
    }

    private void stopProgressTimer() {
        // Expects progressTimer to be non-null; its callers return early once release has cleared
        // it.
        if (progressTimer.isRunning()) {
            progressTimer.stop();
        }
    }

    @Override
    public void updateProgressBarColor() {
        // Passes the colour update straight to the control panel.
        controlPanel.updateProgressBarColor();
    }

    /**
     * Control subclass that joins the shared creator when added to a hierarchy, never takes focus,
     * and pauses or resumes its player as it is hidden or shown.
     */
    private static final class MediaJActiveX extends JActiveX {
        private final MediaPlayerErrorHandler errorHandler;
        private final Pausable pausable;
        private boolean wasPlaying;

        private MediaJActiveX(final String progId, final MediaPlayerErrorHandler errorHandler, final Pausable pausable) {
            super(progId);
            this.errorHandler = errorHandler;
            this.pausable = pausable;
        }

        @Override
        public void addNotify() {
            super.addNotify();

            try {
                // A failure is handed to the error handler as critical instead of being thrown
                // from addNotify.
                setSharedAxCreator(this);
            } catch (final ComJniException e) {
                errorHandler.escalateCriticalFailure(e);
            }
        }

        @Override
        @Deprecated
        public boolean isFocusTraversable() {
            // Both focus methods return false, so keyboard focus never lands on the native
            // control.
            return false;
        }

        @Override
        public boolean isFocusable() {
            return false;
        }

        /**
         * Hiding records whether the player was playing and pauses it; showing resumes only if it
         * was playing. Playing, then hidden, then shown gives pause then play; paused when hidden
         * gives nothing on show.
         */
        private void processAutoPause(final boolean show) {
            if (show && wasPlaying) {
                LOG.info("Multi-media: AUTO-RESUME");
                pausable.playMedia();
            } else if (!show) {
                wasPlaying = pausable.isPlaying();

                if (wasPlaying) {
                    LOG.info("Multi-media: AUTO-PAUSE");
                    pausable.pauseMedia();
                }
            }
        }

        @Override
        protected void processEvent(final AWTEvent event) {
            super.processEvent(event);

            if (event instanceof HierarchyEvent) {
                // Every hierarchy event passes on the control's current showing state, whatever
                // changed.
                processAutoPause(isShowing());
            }
        }
    }
}
