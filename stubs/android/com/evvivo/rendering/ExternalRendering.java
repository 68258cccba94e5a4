// Stand-in for the Evvivo SDK's ExternalRendering: implemented by an app that draws the camera
// view itself; the SDK hands it the RenderExtension to call.
package com.evvivo.rendering;

import com.evvivo.common.rendering.RenderExtension;

public interface ExternalRendering {

    void onRenderExtensionCreated(RenderExtension renderExtension);
}
