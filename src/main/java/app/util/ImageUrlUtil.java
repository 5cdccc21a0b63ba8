package app.util;

import android.text.TextUtils;

import app.user.ApiUrls;

/**
 * Full address of an image the server names by its path (app icons): a full URL is kept,
 * a path is put under the server's host.
 */
public class ImageUrlUtil {

    public static String getImageUrl(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return ApiUrls.BASE_URL + (path.startsWith("/") ? path.substring(1) : path);
    }
}
