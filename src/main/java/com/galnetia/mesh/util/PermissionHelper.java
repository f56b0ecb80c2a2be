/*
 * Reports, as a bit mask, which of the Bluetooth and fine-location runtime permissions are still
 * missing, and opens the app's system settings page so the user can grant them. The two flags are
 * separate bits, so a result of 3 means both groups are missing and 0 means everything is granted.
 */
package com.galnetia.mesh.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/** The Bluetooth and location permissions that scanning needs. */
public class PermissionHelper {
    public static final int MISSING_BLUETOOTH = 1;
    public static final int MISSING_LOCATION = 2;

    /** 0 when all are granted, else MISSING_BLUETOOTH and / or MISSING_LOCATION. */
    public static int checkPermission(Context context) {
        // From Android 12 (API S), scanning and connecting need the newer runtime permissions;
        // older releases check the legacy pair instead.
        String[] bluetooth = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
        int missing = 0;
        for (String permission : bluetooth) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // OR-ing sets the flag once, however many permissions of the group are missing.
                missing |= MISSING_BLUETOOTH;
            }
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missing |= MISSING_LOCATION;
        }
        return missing;
    }

    /** Opens the app's settings screen. */
    public static void openPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Needed because the context may not be an activity, and starting an activity from any
        // other context without a new task throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
