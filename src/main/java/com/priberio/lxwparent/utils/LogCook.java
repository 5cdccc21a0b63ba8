/*
 * Static logging methods send one message to Logcat, to an appended text file, or to both, gated
 * by two static switches. After install() the class also acts as the default uncaught-exception
 * handler for every thread. All configuration lives in static fields, set through chained setters
 * on the lazily created singleton, so any instance configures logging for all callers. In release
 * builds a crash is described as JSON, encoded with DataCodec and uploaded through ApiRequests. It
 * is then handed to the handler that was in place before.
 */
package com.priberio.lxwparent.utils;

import android.util.Log;

import com.priberio.lxwparent.AppApplication;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.umeng.analytics.AnalyticsConfig;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;

import app.net.ApiRequests;
import app.user.ApiUrls;
import app.util2.DataCodec;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 轻量级日志输出工具，具备开关、文件输出、异常捕获等功能。
 */
public class LogCook implements Thread.UncaughtExceptionHandler {

    /**
     * Used by every one-argument overload; setTag changes it for all later calls.
     */
    public static String defaultTag = "LogCook";

    /**
     * While null, file output is skipped even if fileEnabled is true.
     */
    public static String logDir;

    public static String logFileName;

    /**
     * Both switches start false, so nothing is logged until the setters turn them on.
     */
    public static boolean consoleEnabled;

    public static boolean fileEnabled;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static LogCook instance;

    /** The handler in place before install() (the system's, which ends the process); each crash goes on to it. */
    public Thread.UncaughtExceptionHandler previousHandler;

    public static LogCook getInstance() {
        if (instance == null) {
            instance = new LogCook();
        }
        return instance;
    }

    public static void debug(String msg) {
        debug(defaultTag, msg);
    }

    /**
     * Every level method follows this shape. Only the Logcat call differs by level; the file line
     * carries no level marker, just the tag and the message.
     */
    public static void debug(String tag, String msg) {
        if (consoleEnabled) {
            Log.d(tag, msg);
        }
        if (fileEnabled) {
            logToFile(tag, msg);
        }
    }

    public static void info(String msg) {
        info(defaultTag, msg);
    }

    public static void info(String tag, String msg) {
        if (consoleEnabled) {
            Log.i(tag, msg);
        }
        if (fileEnabled) {
            logToFile(tag, msg);
        }
    }

    public static void verbose(String msg) {
        verbose(defaultTag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (consoleEnabled) {
            Log.v(tag, msg);
        }
        if (fileEnabled) {
            logToFile(tag, msg);
        }
    }

    public static void warning(String msg) {
        warning(defaultTag, msg);
    }

    public static void warning(String tag, String msg) {
        if (consoleEnabled) {
            Log.w(tag, msg);
        }
        if (fileEnabled) {
            logToFile(tag, msg);
        }
    }

    public static void error(String msg) {
        error(defaultTag, msg);
    }

    public static void error(String tag, String msg) {
        if (consoleEnabled) {
            Log.e(tag, msg);
        }
        if (fileEnabled) {
            logToFile(tag, msg);
        }
    }

    public static void logToFile(String tag, String msg) {
        // Tag and message are joined with one space.
        LogCook.writeLogFile(tag + " " + msg);
    }

    public static void writeLogFile(String info) {
        if (logDir == null)
            return;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Each line becomes the timestamp, a colon, the tag, a space, the message, and a newline.
        info = format.format(new Date(System.currentTimeMillis())) + ":" + info + "\n";
        File fp = new File(logDir);
        // The directory is created on the first write; if mkdirs fails, the line is dropped
        // without any error reaching the caller.
        if (!fp.exists()) {
            if (!fp.mkdirs()) {
                return;
            }
        }
        FileWriter fw = null;
        try {
            // Append mode keeps earlier lines; the file is opened and closed again for every
            // single line.
            fw = new FileWriter(logDir + File.separator + logFileName, true);
            fw.write(info);
        } catch (IOException e) {
            // Write failures are only printed, never thrown, so a logging call cannot break the
            // code that made it.
            e.printStackTrace();

        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(System.currentTimeMillis()));
    }

    public static String getDateTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 安装日志输出工具
     */
    public void install() {
        // Replaces the default handler for all threads in the process (a second install keeps the first one's).
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Debug builds skip the upload and pass the crash straight on.
        if (ApiUrls.isDebug) {
            passOn(thread, ex);
            return;
        }
        // Any failure while gathering device data or building the JSON abandons the upload, but
        // control still reaches passOn below.
        try {
            String model = DeviceUtils.getModel();
            String brand = DeviceUtils.getManufacturer();
            String appVersionName = AppUtils.getAppVersionName();
            String sdk_version = "" + DeviceUtils.getSDKVersionCode();
            String channel = AnalyticsConfig.getChannel(AppApplication.getInstance().getApplicationContext());
            String currentDatetime = getDateTime();
            StringBuilder builder = new StringBuilder("（ ");
            String phoneBrandModel = "手机品牌：" + brand + "，手机型号：" + model;
            String exMsg = ex.getMessage();
            // The full printed stack trace replaces getMessage(); if printing fails, the plain
            // message stays.
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                exMsg = sw.toString();
            } catch (Exception ignored) {
            }
            // Frame 1 is the caller of the frame that threw. With one frame or fewer, nothing of
            // the trace reaches the report, and the builder holds only its brackets.
            if (ex.getStackTrace().length > 1) {
                builder.append("ClassName：").append(ex.getStackTrace()[1].getFileName()).
                        append("MethodName：").append(ex.getStackTrace()[1].getMethodName()).
                        append("Line：").append(ex.getStackTrace()[1].getLineNumber()).
                        append("Message：").append(exMsg);
            }
            // The report text is rebuilt as channel, app version, time, and the bracketed builder
            // text.
            exMsg = "渠道：" + channel + "，APP版本：" + appVersionName + "，发生时间：" + currentDatetime + "，异常信息：" + builder.append(" ）");
            // The JSON is serialized to a string and encoded by DataCodec before it is passed to
            // uploadException.
            JSONObject encodeObj = new JSONObject();
            encodeObj.put("sdk_ver", sdk_version);
            encodeObj.put("pkg_name", AppUtils.getAppPackageName());
            encodeObj.put("phone_info", phoneBrandModel);
            encodeObj.put("exp_type", ex.getClass().getName());
            encodeObj.put("exp_msg", exMsg);
            // Built with the one-argument constructor, so it has no delegate: super.onNext
            // forwards nothing. An error only reaches the UnknownHostException toast check.
            ApiRequests.uploadException(DataCodec.encodeData(encodeObj.toString()), new CustomObserver<ResultBean>(AppApplication.getInstance().getApplicationContext()) {
                @Override
                public void onNext(ResultBean result) {
                    super.onNext(result);
                    result.getCode();
                }
            });
        } catch (Exception ignored) {

        }
        // Reached whether the upload call returned or the try block failed.
        passOn(thread, ex);
    }

    /** The previous handler ends the process; without it the dead thread (the main one) would leave the app frozen. */
    private void passOn(Thread thread, Throwable ex) {
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 设置默认TAG
     */
    public LogCook setTag(String tag) {
        // Each setter writes a static field, so the value is shared by every instance and static
        // method; returning this allows chained configuration.
        LogCook.defaultTag = tag;
        return this;
    }

    /**
     * 设置是否将日志信息输出到控制台
     */
    public LogCook setConsoleEnabled(boolean consoleEnabled) {
        LogCook.consoleEnabled = consoleEnabled;
        return this;
    }

    /**
     * 设置是否输出到文件
     */
    public LogCook setFileEnabled(boolean fileEnabled) {
        LogCook.fileEnabled = fileEnabled;
        return this;
    }

    /**
     * 设置文件存储路径
     */
    public LogCook setLogDir(String dir) {
        LogCook.logDir = dir;
        return this;
    }

    /**
     * 设置日志名
     */
    public LogCook setLogFileName(String fileName) {
        LogCook.logFileName = fileName;
        return this;
    }
}
