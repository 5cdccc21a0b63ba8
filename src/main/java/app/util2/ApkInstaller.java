package app.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import java.io.File;

public class ApkInstaller {

    public Activity activity;
    public String apkPath;
    /**
     * Request code passed to startActivityForResult for the unknown-sources settings screen; the
     * host activity receives it in onActivityResult.
     */
    public static int UNKNOWN_SOURCES_REQUEST = 2018;

    public ApkInstaller(Activity activity, String apkPath) {
        this.activity = activity;
        this.apkPath = apkPath;
    }

    /**
     * 安装Apk
     */
    public void install() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            installWithPermissionCheck();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installFromProvider();
        } else {
            installFromFileUri();
        }
    }

    private void installFromFileUri() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkPath),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /*
    android 7.0+  必须通过FileProvider获取的uri
     */
    private void installFromProvider() {
        // The authority string must match a FileProvider declared in the app manifest, and apkPath
        // must lie in one of its configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri apkUri = FileProvider.getUriForFile(activity, "com.priberio.lxwparent.fileprovider", new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags replaces all flags, so it must come before addFlags; in the reverse order the
        // read grant would be wiped.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the installer read the content URI, which it has no other right to open.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void installWithPermissionCheck() {
        // canRequestPackageInstalls is true only after the user has allowed this app as an install
        // source.
        boolean haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
        if (haveInstallPermission) {
            installFromProvider();
        } else {
            // The dialog is built on the UI thread, so this method can be called from any thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Not cancelable, so the only way out is the button that leads to settings.
                    new AlertDialog.Builder(activity).setCancelable(false).
                            setTitle("安装应用需要打开未知来源权限，请去设置中开启权限")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    //无权限 申请权限
                                    Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                                    activity.startActivityForResult(intent, UNKNOWN_SOURCES_REQUEST);
                                }
                            }).show();


                }
            });

        }
    }

}
