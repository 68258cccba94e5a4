// Stand-in for Google Play services' GoogleCloudMessaging: registration makes a token on this
// machine instead of asking Google's servers for one.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private String registrationToken;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Gives the same token on every call, like a registration that is already in place.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id given");
        }
        if (registrationToken == null) {
            registrationToken = "gcm-" + UUID.randomUUID().toString();
        }
        return registrationToken;
    }
}
