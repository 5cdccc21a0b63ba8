/*
 * Saves a bitmap as a full-quality JPEG named after title in the DCIM/Camera folder of external
 * storage. It then adds the bitmap to the MediaStore images collection and broadcasts a media scan
 * of the written file so galleries pick it up.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    public static void saveBitmap(Context context, Bitmap photo, String title) {
        FileOutputStream fos = null;
        //路径
        String path = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        //文件
        String filename = null;
        File file = null;
        try {
            file = new File(path, title + ".jpg");
            filename = file.toString();
            // An existing file with the same title is overwritten.
            fos = new FileOutputStream(filename);
            // Quality 100 is the maximum JPEG quality.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            // Write failures are swallowed here, so the MediaStore insert and the scan below still
            // run.
            e.getStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // insertImage stores its own copy of the bitmap in the media store, with the file path
        // string passed as its title, separately from the file written above.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), photo, filename, null);
        //通知相册更新
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        mediaScanIntent.setData(uri);
        context.sendBroadcast(mediaScanIntent);
    }
}
