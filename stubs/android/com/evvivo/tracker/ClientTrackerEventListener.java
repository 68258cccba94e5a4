// Stand-in for the Evvivo SDK's ClientTrackerEventListener: told when a client tracker's target
// file has loaded (or failed to), and when the camera recognises, tracks or loses a target.
package com.evvivo.tracker;

import com.evvivo.common.tracking.RecognizedTarget;

public interface ClientTrackerEventListener {

    void onTrackerFinishedLoading(ClientTracker clientTracker, String trackerFilePath);

    void onErrorLoading(ClientTracker clientTracker, String errorMessage);

    void onTargetRecognized(Tracker tracker, String targetName);

    void onTracking(Tracker tracker, RecognizedTarget recognizedTarget);

    void onTargetLost(Tracker tracker, String targetName);

    void onExtendedTrackingQualityUpdate(Tracker tracker, String targetName,
            int oldTrackingQuality, int newTrackingQuality);
}
