package com.ralletec.in2win.evvivo;

import android.opengl.GLSurfaceView;

import com.evvivo.common.rendering.RenderExtension;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Forwards GLSurfaceView drawing and RenderExtension lifecycle calls to the Evvivo extension, so
 * the SDK renders inside this view's GL thread.
 */
public class EvvivoRenderer implements GLSurfaceView.Renderer, RenderExtension {

    /** Evvivo SDK`s Renderer Extension. */
    private RenderExtension _evvivoRenderExtension = null;

    /**
     * Creates a new EvvivoRenderer.
     * @param evvivoRenderExtension_ Evvivo SDK`s Renderer Extension.
     */
    public EvvivoRenderer(RenderExtension evvivoRenderExtension_){
        // May be null; every callback then does nothing instead of throwing.
        _evvivoRenderExtension = evvivoRenderExtension_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (_evvivoRenderExtension!=null)
            _evvivoRenderExtension.onDrawFrame(gl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (_evvivoRenderExtension!=null)
            _evvivoRenderExtension.onSurfaceCreated(gl, config);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (_evvivoRenderExtension!=null)
            _evvivoRenderExtension.onSurfaceChanged(gl, width, height);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        if (_evvivoRenderExtension!=null)
            _evvivoRenderExtension.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        if (_evvivoRenderExtension!=null)
            _evvivoRenderExtension.onPause();
    }
}
