/*
 * Maps a Throwable to a short user message by its type, after printing its stack trace.
 */
package app.net.client;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.io.IOException;

import org.json.JSONException;

public class ExceptionMessages {

    public static String errorMessage(Throwable e) {
        String message = "";
        e.printStackTrace();
        if (e instanceof IOException) {
            message = "网络连接异常";
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            message = "数据解析异常";
        } else if (e instanceof NullPointerException) {
            message = "数据为空";
        } else {
            // Any other type falls back to the prefix plus getMessage(), which gives "错误null" when
            // the throwable has no message.
            message = "错误" + e.getMessage();
        }
        return message;
    }
}
