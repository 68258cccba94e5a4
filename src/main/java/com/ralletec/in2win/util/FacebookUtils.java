/*
 * Wraps the Facebook SDK for login, logout, the current user's id and friend list, and for
 * checking the signed-in account. The check compares that account against the id already tied to
 * the app. login picks read or publish permissions from a FacebookPermission value. The id and
 * friend helpers read the SDK's current AccessToken. RetrieveFacebookIdTask reads the current id
 * in the background and then, on the main thread, compares it with the "facebook_id" value kept in
 * the activity's prefs. It reports the result through one of three RetrieveFacebookIdListener
 * callbacks. The remaining listener interfaces only declare callbacks for callers to implement.
 */
package com.ralletec.in2win.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.ralletec.in2win.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook methods for activities/fragments that make Facebook calls.
 */
public class FacebookUtils {

    private static final String TAG = FacebookUtils.class.getSimpleName();
    /**
     * The %s slot takes the Facebook id whose square profile picture is wanted, via String.format.
     */
    public static final String FB_PROFILE_IMAGE_URL = "https://graph.facebook.com/%s/picture?type=square";

    public static void login(FacebookPermission facebookPermission, Activity activity) {
        switch (facebookPermission) {
            case FriendList:
                // publish_actions goes through the publish login, while user_friends and email go
                // through the read login. The SDK keeps the two kinds of request separate.
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(facebookPermission.getPermission()));
                break;
            case PublishActions:
                LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(facebookPermission.getPermission()));
                break;
            case Email:
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(facebookPermission.getPermission()));
                break;
        }
    }

    public static void login(FacebookPermission facebookPermission, Fragment fragment) {
        // Only FriendList and PublishActions are handled here. Passing Email from a fragment
        // starts no login.
        switch (facebookPermission) {
            case FriendList:
                LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList(facebookPermission.getPermission()));
                break;
            case PublishActions:
                LoginManager.getInstance().logInWithPublishPermissions(fragment, Arrays.asList(facebookPermission.getPermission()));
                break;
        }
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    public static boolean isUserAlreadyLoggedIntoFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Being logged in means only that the SDK holds a current token. The token's expiry and
        // permissions are not checked.
        return accessToken != null;
    }

    /**
     * Returns null when no one is logged in; the id comes from the cached token, not from a
     * network call.
     */
    public static String getFacebookId() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        String facebookId = null;
        if (accessToken != null) {
            facebookId = accessToken.getUserId();
        }
        return facebookId;
    }

    /**
     * executeAndWait runs the Graph request synchronously and runs the callback before returning,
     * so the list is filled when returned. Because it does network I/O it must run off the main
     * thread. Any failure, including a missing token or a malformed response, is swallowed and
     * yields an empty or partly filled list. Only friends the Graph API returns on the first page
     * are collected.
     */
    public static List<String> retrieveFriendList() {
        final List<String> friendIds = new ArrayList<String>();
        try {
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null, HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            JSONObject jsonObject = response.getJSONObject();
                            try {
                                JSONArray data = jsonObject.getJSONArray("data");
                                JSONObject friendData;

                                String id;

                                int counter = 0;
                                if (data != null) {
                                    for (counter = 0; counter < data.length(); counter++) {
                                        friendData = data.getJSONObject(counter);
                                        // optString gives an empty string for an entry without an
                                        // id, and that empty string is still added to the list.
                                        id = friendData.optString("id");
                                        friendIds.add(id);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    });
            request.executeAndWait();
        } catch (Exception e) {
        }
        return friendIds;
    }

    public static class RetrieveFacebookIdTask extends AsyncTask<Void, Void, String> {

        private RetrieveFacebookIdListener listener;
        private BaseActivity baseActivity;

        public RetrieveFacebookIdTask(BaseActivity baseActivity, RetrieveFacebookIdListener listener) {
            this.baseActivity = baseActivity;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String facebookId = getFacebookId();
            return facebookId;
        }

        /**
         * Decision on the main thread. With no stored id, a current id f leads to onNewId(f). A
         * stored id g that differs from f leads to forceLogout. A stored id equal to f leads to
         * onSameId. A null or empty current id, meaning no Facebook session, also leads to
         * forceLogout.
         */
        @Override
        protected void onPostExecute(String facebookId) {
            super.onPostExecute(facebookId);
            if (facebookId != null && !facebookId.isEmpty()) {
                String tiedFacebookId = baseActivity.prefs.getString("facebook_id",null);

                if (tiedFacebookId == null) {
                    listener.onNewId(facebookId);
                }
                else if (!tiedFacebookId.equals(facebookId)) {
                    listener.forceLogout();
                }
                else {
                    listener.onSameId();
                }
            }
            // no facebook account
            else {
                listener.forceLogout();
            }
        }

        /**
         * The StringBuilder collects the id inside the callback, which cannot assign to a local
         * variable. The method returns an empty string if the request or parsing fails.
         */
        private String retrievePublicProfile() {
            final StringBuilder builder = new StringBuilder();
            try {
                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", null, HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                JSONObject jsonObject = response.getJSONObject();
                                String facebookId = jsonObject.optString("id");
                                builder.append(facebookId);
                            }
                        });
                request.executeAndWait();
            } catch (Exception e) {
            }
            return builder.toString();
        }

    }

    public static interface RetrieveFacebookIdListener {
        void forceLogout();

        void onSameId();

        void onNewId(String facebookId);
    }

    /**
     * Each constant carries the Graph permission string that login sends to the SDK.
     */
    public static enum FacebookPermission {
        FriendList("user_friends"),
        PublishActions("publish_actions"),
        Email("email");

        private String permission;

        FacebookPermission(String permission) {
            this.permission = permission;
        }

        public String getPermission() {
            return permission;
        }
    }

    public static interface OnPermissionGrantedListener {
        void onPermissionGranted();

        void onPermissionDenied();

        void onPermissionRetry();
    }

    public interface SendFriendsListTaskListener {
        void onSocialIdSent();

        void onSocialIdSendError();
    }

}
