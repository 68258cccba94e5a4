// Stand-in for the Evvivo SDK's RenderExtension: the SDK's drawing, called from the app's GL
// surface view.
package com.evvivo.common.rendering;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface RenderExtension {

    void onDrawFrame(GL10 gl);

    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onResume();

    void onPause();
}
