/*
 * Static helpers for runtime permissions. They check a fixed set of storage and location
 * permissions and ask an activity to request only the ones not yet granted. The full set and the
 * storage subset use different request codes, so the activity's result callback can tell which
 * prompt was answered. Requests are asynchronous: these methods return at once, and the user's
 * answers arrive later in the activity. isLocationEnabled reads the system location setting, using
 * the location mode on API 23 and above and the allowed-providers string below that.
 */
package com.sdk.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.sdk.managers.LoggerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission utilities to check and request the permissions the app needs.
 */
public class PermissionUtils {

    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Request codes come back in the activity's permission-result callback to show which request
     * finished.
     */
    public static final int REQUEST_APP_PERMISSION = 0;
    public static final int REQUEST_ACCESS_LOCATION = 1;
    public static final int REQUEST_EXTERNAL_STORAGE = 2;
    // Storage Permissions variables
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private static final String TAG = "PermissionUtils";

    /**
     * Verify all permissions. If a permission is missing, ask for it.
     *
     * @param context The activity that requests the permissions.
     */
    public static void verifyAllPermissions(@NonNull Activity context) {
        List<String> permissionNeeded = missingPermissions(context);
        // The request is made only when something is missing, so an activity with all permissions
        // granted sees no prompt.
        if (!permissionNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(
                    context,
                    permissionNeeded.toArray(new String[permissionNeeded.size()]),
                    REQUEST_APP_PERMISSION
            );
        }
    }

    /**
     * Checks for missing permissions.
     *
     * @return The permissions that are not granted yet.
     */
    @NonNull
    public static List<String> missingPermissions(@NonNull Context ctx) {
        final List<String> needed = new ArrayList<>();
        // The list keeps the order of PERMISSIONS and is empty when every permission is granted.
        for (String perm : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(ctx, perm) != PackageManager.PERMISSION_GRANTED) {
                needed.add(perm);
            }
        }
        return needed;
    }

    /**
     * Location services check
     */
    public static boolean isLocationEnabled(@NonNull Context context) {
        // If the mode setting cannot be read, the exception is logged and locationMode stays 0.
        // That equals LOCATION_MODE_OFF, so the result is false.
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                LoggerManager.getInstance().writeDebugDataToLog(TAG, "SettingNotFoundException " + e.getMessage());
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // TextUtils.isEmpty treats null as empty, so a missing provider list also gives false.
            return !TextUtils.isEmpty(locationProviders);
        }
    }


    public static void verifyStoragePermissions(@NonNull Activity activity) {
        // Check if we have read or write permission
        List<String> permissionN = new ArrayList<>();
        for (String perm : PERMISSIONS_STORAGE) {
            final int read = ActivityCompat.checkSelfPermission(activity, perm);
            if (read != PackageManager.PERMISSION_GRANTED) {
                // Every denied permission is requested; one that needs a rationale is also logged.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "Storage permission " + perm);
                }
                permissionN.add(perm);
            }
        }
        // No request is made when both storage permissions are already granted.
        if (permissionN.size() > 0) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    permissionN.toArray(new String[permissionN.size()]),
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    public static boolean hasPermission(@NonNull Context context, String[] perms) {
        for (String perm : perms) {
            final int res = ActivityCompat.checkSelfPermission(context, perm);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
