// Stand-in for the Evvivo SDK's RecognizedTarget: a target image the camera has recognised.
// Made with its name, so a test can deliver tracking as the camera would.
package com.evvivo.common.tracking;

public class RecognizedTarget {

    private final String name;

    public RecognizedTarget(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
