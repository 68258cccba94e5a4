package com.ralletec.in2win.evvivo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Paces a CustomSurfaceView: while started, it requests a frame fps times a second from a
 * background timer thread. requestRender may be called from any thread.
 */
public class Driver {

    /** The view asked for frames. */
    private final CustomSurfaceView _view;

    /** Milliseconds between two frame requests. */
    private final long _periodMillis;

    /** Running timer, or null while stopped. */
    private Timer _timer = null;

    /**
     * Creates a new, stopped Driver.
     * @param view the view asked for frames.
     * @param fps frames requested per second; must be positive.
     */
    public Driver(CustomSurfaceView view, int fps) {
        if (fps <= 0) {
            throw new IllegalArgumentException("fps must be positive: " + fps);
        }
        _view = view;
        // At least 1 ms, since Timer rejects a zero period.
        _periodMillis = Math.max(1L, 1000L / fps);
    }

    /**
     * Starts requesting frames, the first one right away. Calling it again restarts the timer, and
     * it works again after stop.
     */
    public synchronized void start() {
        if (_timer != null) {
            _timer.cancel();
        }
        // A daemon thread, so a driver that is never stopped does not keep the process alive.
        _timer = new Timer("EvvivoDriver", true);
        _timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                _view.requestRender();
            }
        }, 0, _periodMillis);
    }

    /**
     * Stops requesting frames. Does nothing when not started.
     */
    public synchronized void stop() {
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }
}
