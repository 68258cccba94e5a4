// Stand-in for Google Play services' analytics HitBuilders: builds the parameter map of a screen
// view or event hit for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * These keys are not the library's "&"-prefixed hit parameters, so maps built here only suit
     * this stub's Tracker.
     */
    static final String HIT_TYPE = "hitType";
    static final String CATEGORY = "category";
    static final String ACTION = "action";
    static final String LABEL = "label";

    static final String TYPE_SCREEN_VIEW = "screenview";
    static final String TYPE_EVENT = "event";

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<String, String>();
            params.put(HIT_TYPE, TYPE_SCREEN_VIEW);
            return params;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder() {
            params.put(HIT_TYPE, TYPE_EVENT);
        }

        public EventBuilder setCategory(String category) {
            params.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put(ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put(LABEL, label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}
