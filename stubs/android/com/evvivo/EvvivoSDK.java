// Stand-in for the Evvivo SDK's EvvivoSDK: the AR camera. There is no camera on this machine, so
// the stand-in hands the app a RenderExtension that draws nothing (synchronously, in onCreate)
// and its trackers never recognise a target by themselves.
package com.evvivo;

import android.app.Activity;
import android.content.Context;

import com.evvivo.common.rendering.RenderExtension;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.tracker.TrackerManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EvvivoSDK {

    private final TrackerManager trackerManager = new TrackerManager();

    public EvvivoSDK(Activity activity) {
    }

    public void onCreate(Context context, ExternalRendering externalRendering,
            EvvivoSDKStartupConfiguration startupConfiguration) {
        externalRendering.onRenderExtensionCreated(new RenderExtension() {
            @Override
            public void onDrawFrame(GL10 gl) {
            }

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onPause() {
            }
        });
    }

    /**
     * There is no camera to start.
     */
    public void onResume() {
    }

    /**
     * There is no camera to stop.
     */
    public void onPause() {
    }

    public void onDestroy() {
    }

    public TrackerManager getTrackerManager() {
        return trackerManager;
    }
}
