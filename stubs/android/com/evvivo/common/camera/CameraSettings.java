// Stand-in for the Evvivo SDK's CameraSettings: which camera to use and how it focuses.
package com.evvivo.common.camera;

public final class CameraSettings {

    private CameraSettings() {
    }

    public enum CameraPosition {
        BACK
    }

    public enum CameraFocusMode {
        CONTINUOUS
    }
}
