// Stand-in for Google Play services' AppIndex: instead of reporting actions to Google, the
// stand-in writes them to the log with tag "AppIndex" ("start <action>" / "end <action>", see
// Action.toString) and answers a success Status.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppIndex {

    private static final String LOG_TAG = "AppIndex";

    public static final Api APP_INDEX_API = new Api();

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {

        @Override
        public PendingResult<Status> start(GoogleApiClient apiClient, Action action) {
            Log.i(LOG_TAG, "start " + action);
            return new PendingResult<Status>(new Status(0));
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient apiClient, Action action) {
            Log.i(LOG_TAG, "end " + action);
            return new PendingResult<Status>(new Status(0));
        }
    };

    private AppIndex() {
    }
}
