package com.ralletec.in2win.util;

/**
 * Base64 text of bytes and back. android.util.Base64 does the work.
 */
public class Base64 {

    /**
     * With wrapLines, the text is broken into 76-character lines ending in '\n'; otherwise it is
     * one line with no line break at all.
     */
    public static String encode(byte[] data, boolean wrapLines) {
        int flags = wrapLines ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP;
        return android.util.Base64.encodeToString(data, flags);
    }

    /**
     * Line breaks and padding in the text are accepted. Invalid text throws
     * IllegalArgumentException.
     */
    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
