package com.ralletec.in2win.evvivo;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL surface the Evvivo SDK draws the camera and its rendering into. Frames are drawn only
 * on request, so a Driver sets the frame rate.
 */
public class CustomSurfaceView extends GLSurfaceView {

    /** Renderer that forwards drawing and lifecycle calls to the Evvivo SDK. */
    private final EvvivoRenderer _renderer;

    /**
     * Creates a new CustomSurfaceView.
     * @param context the context the view runs in.
     * @param renderer draws every frame; it must not be null.
     */
    public CustomSurfaceView(Context context, EvvivoRenderer renderer) {
        super(context);
        _renderer = renderer;
        // The client version must be set before setRenderer, and the render mode after it.
        setEGLContextClientVersion(2);
        setRenderer(_renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Resumes the GL thread, then the renderer.
     */
    @Override
    public void onResume() {
        super.onResume();
        _renderer.onResume();
    }

    /**
     * Pauses the GL thread, then the renderer.
     */
    @Override
    public void onPause() {
        super.onPause();
        _renderer.onPause();
    }
}
