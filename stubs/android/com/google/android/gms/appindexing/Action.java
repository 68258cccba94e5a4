// Stand-in for Google Play services' app indexing Action: what the user is looking at in the app.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final String type;
    private final String title;
    private final Uri uri;

    private Action(String type, String title, Uri uri) {
        this.type = type;
        this.title = title;
        this.uri = uri;
    }

    public static Action newAction(String type, String title, Uri uri) {
        return new Action(type, title, uri);
    }

    @Override
    public String toString() {
        return "type=" + type + " title=" + title + " uri=" + uri;
    }
}
