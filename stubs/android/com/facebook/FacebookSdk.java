// Stand-in for the Facebook SDK's FacebookSdk: remembers the application, whose preferences keep
// the signed-in AccessToken. A different application (a fresh app process) starts from the token
// saved in its own preferences.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Context application = context.getApplicationContext();
        if (application != applicationContext) {
            applicationContext = application;
            AccessToken.loadCurrentAccessToken(application);
        }
    }

    static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
