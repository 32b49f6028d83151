/*
 * Runs the runtime permission request for one activity, which must forward its permission results
 * and activity results here. A grant at either step calls the callback. A refusal sends the user
 * to the app's settings page, and returning from it without access asks again. The permissions
 * asked depend on the API level.
 */
package com.home.projection.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for read access to the phone's photos and songs; a refusal opens the app's settings page
 * and the answer is checked again on return.
 */
public class PermissionHelper {
    /**
     * The two codes tell the permission dialog's answer apart from the return from settings; any
     * other code is ignored by both handlers.
     */
    private static final int REQUEST_PERMISSIONS = 1001;
    private static final int REQUEST_SETTINGS = 1002;

    public interface PermissionCallback {
        void onGranted();
    }

    private Activity activity;
    private PermissionCallback callback;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    private static String[] permissions() {
        // From API 33, media reads are split by type, so images and audio are asked for
        // separately.
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public boolean hasPermissions() {
        for (String permission : permissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions() {
        ActivityCompat.requestPermissions(activity, permissions(), REQUEST_PERMISSIONS);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) return;
        // Rechecks every permission instead of reading grantResults, so a partial grant, such as
        // images but not audio, still counts as a refusal.
        if (hasPermissions()) {
            granted();
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, REQUEST_SETTINGS);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SETTINGS) return;
        if (hasPermissions()) {
            granted();
        } else {
            // Still refused after settings, it asks again, and a further refusal leads back to
            // settings.
            requestPermissions();
        }
    }

    private void granted() {
        if (callback != null) callback.onGranted();
    }
}
