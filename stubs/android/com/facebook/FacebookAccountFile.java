// Not part of the Facebook SDK: reads the one Facebook account the stand-ins sign in, from the
// data file facebook-account.json (its "token" is the access token, the other keys are the
// account's Graph fields).
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FacebookAccountFile {

    private static final String ACCOUNT_FILE = "facebook-account.json";

    public static final String TOKEN_KEY = "token";

    private FacebookAccountFile() {
    }

    public static JSONObject read() throws FacebookException {
        InputStream in = FacebookAccountFile.class.getClassLoader().getResourceAsStream(ACCOUNT_FILE);
        if (in == null) {
            throw new FacebookException("Data file " + ACCOUNT_FILE + " not found");
        }
        try {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int count;
                while ((count = in.read(chunk)) != -1) {
                    bytes.write(chunk, 0, count);
                }
                return new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new FacebookException("Cannot read " + ACCOUNT_FILE + ": " + e.getMessage());
        } catch (JSONException e) {
            throw new FacebookException("Cannot parse " + ACCOUNT_FILE + ": " + e.getMessage());
        }
    }
}
