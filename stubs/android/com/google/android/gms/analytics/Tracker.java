// Stand-in for Google Play services' analytics Tracker: each hit sent is written to the log with
// tag "Analytics", as "screen=<name>" for screen views and
// "event category=<c> action=<a>[ label=<l>]" for events.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    static final String LOG_TAG = "Analytics";

    private String screenName;

    Tracker() {
    }

    /**
     * Uncaught exceptions are not collected by the stand-in.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    /**
     * There is no advertising id on this machine.
     */
    public void enableAdvertisingIdCollection(boolean enable) {
    }

    /**
     * Screens are only logged when the app sends a screen view itself.
     */
    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        String hitType = params.get(HitBuilders.HIT_TYPE);
        if (HitBuilders.TYPE_SCREEN_VIEW.equals(hitType)) {
            Log.i(LOG_TAG, "screen=" + screenName);
        } else if (HitBuilders.TYPE_EVENT.equals(hitType)) {
            StringBuilder line = new StringBuilder("event");
            line.append(" category=").append(params.get(HitBuilders.CATEGORY));
            line.append(" action=").append(params.get(HitBuilders.ACTION));
            if (params.containsKey(HitBuilders.LABEL)) {
                line.append(" label=").append(params.get(HitBuilders.LABEL));
            }
            Log.i(LOG_TAG, line.toString());
        } else {
            Log.i(LOG_TAG, "hit " + params);
        }
    }
}
