package com.veltanor.module;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * Asks at run time for the dangerous permissions the app declares and does not hold yet.
 */
public class Check {
    private static final int REQUEST_PERMISSIONS = 1;

    private Activity activity;

    public Check(Activity activity) {
        this.activity = activity;
    }

    public void PermissionCheck() {
        // Before Android 6 these permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        ArrayList<String> wanted = new ArrayList<>();
        // Notifications need a run-time grant from Android 13 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            wanted.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        wanted.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // WebActivity hands tel: links to ACTION_CALL.
        wanted.add(Manifest.permission.CALL_PHONE);

        ArrayList<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }
}
