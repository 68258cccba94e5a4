package com.ralletec.in2win.util;

import android.util.Log;

/**
 * Info logging through android.util.Log, with an optional String.format variant.
 */
public class MNLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * For example, i(TAG, "url: %s", url). With no args the format is logged as it is, so a
     * stray '%' does not throw.
     */
    public static void i(String tag, String format, Object... args) {
        if (args == null || args.length == 0) {
            Log.i(tag, format);
        } else {
            Log.i(tag, String.format(format, args));
        }
    }
}
