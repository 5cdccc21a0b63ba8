/*
 * Requests a fixed set of runtime permissions for an activity and calls
 * PermissionCallback.onGranted once all of them are held. requestPermissions asks only for the
 * ones missing, and the host activity must forward its onRequestPermissionsResult and
 * onActivityResult calls here. If any permission is refused, a dialog offers the app's system
 * settings page or finishes the activity. On return from settings the whole set is checked again,
 * and the activity is finished if any permission is still missing.
 */
package app.util2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Request code for the app-details settings screen, matched in onActivityResult.
     */
    public static final int REQUEST_SETTINGS = 0x000000ca;
    /**
     * Request code for the runtime permission dialog, matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSIONS = 100;

    public Activity activity;
    /**
     * Every entry is checked; one missing permission fails hasAllPermissions and leads to the
     * denial flow.
     */
    public String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE
    };

    /**
     * Rebuilt on each requestPermissions call with just the permissions not yet granted.
     */
    public List<String> deniedPermissions = new ArrayList<>();


    public interface PermissionCallback {
        void onGranted();
    }


    /**
     * May be null; success is then silent.
     */
    public PermissionCallback callback;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("WrongConstant")
    public boolean hasAllPermissions() {
        for (String permission : permissions) {
            // PermissionChecker also takes app-op restrictions into account, not only the manifest
            // grant.
            int ret = PermissionChecker.checkSelfPermission(activity, permission);

            if (ret != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;

    }

    @SuppressLint("WrongConstant")
    public void requestPermissions() {
        deniedPermissions.clear();

        for (int i = 0; i < permissions.length; i++) {

            int ret = PermissionChecker.checkSelfPermission(activity, permissions[i]);

            if (ret != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        // With nothing missing, the system dialog is skipped and onGranted runs at once.
        if (deniedPermissions.size() > 0) {
            String[] deniedStrs = new String[deniedPermissions.size()];
            // The array is sized to the list, so toArray fills and returns that same array.
            ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(deniedStrs), REQUEST_PERMISSIONS);
        } else if (callback != null) {
            callback.onGranted();
        }
    }


    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                boolean hasPermissionDenied = false;

                // A single denial counts. An empty grantResults, as when the request is
                // interrupted, leaves the flag false and is taken as success.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        hasPermissionDenied = true;
                    }
                }

                if (hasPermissionDenied) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setTitle("权限申请")
                            .setMessage("请在打开的窗口的权限中开启手机、存储空间权限，以正常使用本应用")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startAppSettings(REQUEST_SETTINGS);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            });
                    // Not cancelable, so the user must choose either settings or Cancel, which
                    // finishes the activity.
                    builder.setCancelable(false);
                    builder.show();
                } else if (callback != null) {
                    callback.onGranted();
                }
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_SETTINGS:
                // Checks the whole set again rather than only the denied ones, since the user may
                // have changed any of them in settings.
                if (hasAllPermissions()) {
                    if (callback != null) {
                        callback.onGranted();
                    }
                } else {
                    activity.finish();
                }
                break;

        }
    }


    /**
     * Opens this app's details page in system settings, with the result returned to
     * onActivityResult under requestCode. A failure to start it is only logged, so neither the
     * callback nor finish runs.
     */
    private void startAppSettings(int requestCode) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }
}
