// Stand-in for the Facebook SDK's LoginManager: login signs in the one account of the data file
// facebook-account.json without any Facebook dialog. The result is posted to the main looper and
// goes to the callback registered by the time it runs: the account's token becomes the current
// AccessToken and is passed to onSuccess.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAccountFile;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<AccessToken> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<AccessToken> callback) {
        // The CallbackManager is ignored, so results reach this callback straight from logIn and
        // not through its onActivityResult; the SDK's callback takes a LoginResult, not an
        // AccessToken.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The activity and permissions are ignored, unlike the SDK, which asks the user for them.
        logIn();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken accessToken;
                try {
                    accessToken = accountToken();
                } catch (FacebookException e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                    return;
                }
                AccessToken.setCurrentAccessToken(accessToken);
                if (callback != null) {
                    callback.onSuccess(accessToken);
                }
            }
        });
    }

    private static AccessToken accountToken() throws FacebookException {
        JSONObject account = FacebookAccountFile.read();
        try {
            return new AccessToken(account.getString(FacebookAccountFile.TOKEN_KEY),
                    account.getString("id"));
        } catch (JSONException e) {
            throw new FacebookException("Account file lacks token or id: " + e.getMessage());
        }
    }
}
