package com.ralletec.in2win.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helper for activities.
 */
public class AppPermission {

    /**
     * Returns false when every permission is already granted. Otherwise it asks for the missing
     * ones and returns true; the answer arrives in the activity's onRequestPermissionsResult with
     * the given request code.
     */
    public static boolean isPermissionRequestRequired(Activity activity, String[] permissions,
                                                      int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }

        if (missing.isEmpty()) {
            return false;
        }

        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]),
                requestCode);
        return true;
    }
}
