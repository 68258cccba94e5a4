// Stand-in for the Evvivo SDK's EvvivoSDKStartupConfiguration: the licence key and camera set-up
// the SDK starts with. The stand-in has no camera to set up, so nothing is kept.
package com.evvivo;

import com.evvivo.common.camera.CameraSettings;

public class EvvivoSDKStartupConfiguration {

    public EvvivoSDKStartupConfiguration(String licenseKey,
            CameraSettings.CameraPosition cameraPosition,
            CameraSettings.CameraFocusMode cameraFocusMode) {
    }
}
