// Stand-in for the Evvivo SDK's TrackerManager: makes the trackers of an EvvivoSDK.
package com.evvivo.tracker;

public class TrackerManager {

    public ClientTracker create2dClientTracker(String url) {
        return new ClientTracker(url);
    }
}
