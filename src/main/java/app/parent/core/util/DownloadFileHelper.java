/*
 * Picks a download folder, derives a file name from the URL, and streams the response body into
 * that file.
 */
package app.parent.core.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Writes a downloaded file (an APK) from a response body to the app's download folder.
 */
public class DownloadFileHelper {

    /**
     * @return the saved file, named after the last path segment of url
     */
    public static File saveToFile(Context context, String url, Response response) {
        // getExternalFilesDir returns null when external storage is unavailable; the app's
        // internal files folder is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        // For a URL ending in /files/app.apk?v=2, this takes app.apk?v=2, and the query step below
        // leaves app.apk. A URL ending in / yields an empty name, which becomes update.apk.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (name.isEmpty()) {
            name = "update.apk";
        }
        File file = new File(dir, name);
        ResponseBody body = response.body();
        if (body == null) {
            // With no body, the File is returned without anything being written, so it may not
            // exist.
            return file;
        }
        // FileOutputStream truncates an existing file with the same name, so an earlier download
        // is replaced.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
