// Stand-in for the Facebook SDK's AccessToken: the token of the signed-in Facebook user. The
// current token is kept in memory and saved in the preferences of the application given to
// FacebookSdk.sdkInitialize.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Before FacebookSdk.sdkInitialize, setCurrentAccessToken only keeps the token in memory, unlike
 * the Facebook SDK, which throws when not initialized. These tokens also carry no expiry or
 * permissions.
 */
public final class AccessToken {

    private static final String PREFS_NAME = "com.facebook.AccessToken";
    private static final String PREF_TOKEN = "token";
    private static final String PREF_USER_ID = "user_id";

    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
        Context context = FacebookSdk.getApplicationContext();
        if (context != null) {
            SharedPreferences.Editor editor =
                    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            if (accessToken == null) {
                editor.clear();
            } else {
                editor.putString(PREF_TOKEN, accessToken.token)
                        .putString(PREF_USER_ID, accessToken.userId);
            }
            editor.commit();
        }
    }

    static void loadCurrentAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(PREF_TOKEN, null);
        if (token == null) {
            currentAccessToken = null;
        } else {
            currentAccessToken = new AccessToken(token, prefs.getString(PREF_USER_ID, null));
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
