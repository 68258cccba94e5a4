/*
 * Reports screens to Google App Indexing as view actions keyed by a search string. It also reads
 * that string back from an incoming VIEW intent. The private constructor, reached through
 * getInstance, fills static fields with the API client and the URI parts from string resources.
 * start and end read those fields, so getInstance must run before either is called. start connects
 * the client and begins the action, and end finishes the same action and disconnects. They are
 * meant to be paired with the same key.
 */
package com.ralletec.in2win.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.ralletec.in2win.R;

public class AppIndexUtils {

    private static final String TAG = AppIndexUtils.class.getSimpleName();

    private static AppIndexUtils instance;

    private static String host;
    private static String scheme;
    private static String pathPrefix;
    private static String packageName;

    private static final String URI_FORMAT = "android-app://%s/%s/%s%s/";

    private static GoogleApiClient mClient;

    public static AppIndexUtils getInstance(Context context){
        if(instance == null){
            instance = new AppIndexUtils(context);
        }
        return instance;
    }

    private AppIndexUtils(Context context){
        mClient = new GoogleApiClient.Builder(context).addApi(AppIndex.APP_INDEX_API).build();
        host = context.getString(R.string.app_index_host);
        scheme = context.getString(R.string.app_index_scheme);
        pathPrefix = context.getString(R.string.app_index_path_prefix);
        packageName = context.getPackageName();
    }

    private static Uri getBaseAppUri(){
        String uriString = String.format(URI_FORMAT,packageName,scheme,host,pathPrefix);
        return Uri.parse(uriString);
    }

    public static void start(String searchKey){
        mClient.connect();
        // appendPath adds the key as one encoded final segment. Key k on the example base becomes
        // ".../s/h/x/k", which getString later reads back.
        Uri APP_URI = getBaseAppUri().buildUpon().appendPath(searchKey).build();

        Action viewAction = Action.newAction(Action.TYPE_VIEW,
                searchKey,
                APP_URI);
        PendingResult<Status> result = AppIndex.AppIndexApi.start(mClient, viewAction);
        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if(status.isSuccess()){
                }
            }
        });
    }

    public static void end(String searchKey){
        Uri APP_URI = getBaseAppUri().buildUpon().appendPath(searchKey).build();

        Action viewAction = Action.newAction(Action.TYPE_VIEW,
                searchKey,
                APP_URI);

        // The action must be rebuilt with the same key and URI that start used so the indexing API
        // can match it to the one begun there.
        PendingResult<Status> result = AppIndex.AppIndexApi.end(mClient, viewAction);

        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if(status.isSuccess()){
                }
            }
        });
        mClient.disconnect();
    }

    public static boolean isCallViaAppIndex(Intent intent){
        final String action = intent.getAction();
        final String data = intent.getDataString();
        // Any VIEW intent that carries data counts as an App Index call; the URI itself is not
        // inspected.
        return Intent.ACTION_VIEW.equals(action) && data != null;
    }

    public static String getString(Intent intent){
        final String data = intent.getDataString();
        // Returns everything after the last slash of the encoded data string. It throws if the
        // intent has no data, so check isCallViaAppIndex first. A key with spaces comes back
        // percent-encoded.
        String str = data.substring(data.lastIndexOf("/")+1);
        return str;
    }

}
