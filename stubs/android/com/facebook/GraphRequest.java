// Stand-in for the Facebook SDK's GraphRequest: answers from the account in the data file
// facebook-account.json instead of Facebook's servers. "/me" gives the account's fields (those
// named in the "fields" parameter if given, "id" always) and "/me/friends" gives no friends.
// A missing or unknown access token, or any other path, gives a response with no JSON object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class GraphRequest {

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
            final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main looper.
     */
    public void executeAsync() {
        // The whole request, reading the account file included, runs on the main thread here,
        // while the SDK's executeAsync does its network work off the main thread and only calls
        // back there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                executeAndWait();
            }
        });
    }

    /**
     * Answers on the calling thread before returning.
     */
    public GraphResponse executeAndWait() {
        GraphResponse response = new GraphResponse(answer());
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    private JSONObject answer() {
        // POST and DELETE requests are never carried out and get the same empty answer as a bad
        // token; no failure here yields an error object of the kind the SDK's responses carry.
        if (accessToken == null || httpMethod != HttpMethod.GET) {
            return null;
        }
        JSONObject account;
        try {
            account = FacebookAccountFile.read();
        } catch (FacebookException e) {
            return null;
        }
        if (!account.optString(FacebookAccountFile.TOKEN_KEY).equals(accessToken.getToken())) {
            return null;
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            if (path.equals("me")) {
                return meFields(account);
            } else if (path.equals("me/friends")) {
                return new JSONObject().put("data", new JSONArray());
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    private JSONObject meFields(JSONObject account) throws JSONException {
        JSONObject me = new JSONObject();
        String fields = parameters != null ? parameters.getString("fields") : null;
        if (fields == null) {
            Iterator<String> keys = account.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!key.equals(FacebookAccountFile.TOKEN_KEY)) {
                    me.put(key, account.get(key));
                }
            }
        } else {
            for (String field : fields.split(",")) {
                String key = field.trim();
                if (!key.equals(FacebookAccountFile.TOKEN_KEY) && account.has(key)) {
                    me.put(key, account.get(key));
                }
            }
        }
        me.put("id", account.getString("id"));
        return me;
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
