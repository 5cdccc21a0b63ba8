package app.user;

/**
 * Hosts of the backend and the app-wide flags read by the network layer.
 * When the system property {@code lxw.server} is set (base URL such as {@code http://127.0.0.1:PORT/}),
 * every host points at it and WS_URL at {@code ws://host:port/ws}; {@link #load()} reads it again.
 */
public class ApiUrls {
    public static final String DEFAULT_HOST = "https://api.parent.example:83/";

    public static String BASE_URL;
    /** Host of uploads (requests with header "urls: uploadHost"). */
    public static String UPLOAD_URL;
    /** Host of logs (requests with header "urls: logHost"). */
    public static String LOG_URL;
    public static String WS_URL;
    /** WeChat's open API (WXEntryActivity exchanges the auth code there); the stand-in under lxw.server. */
    public static String WX_API_URL;

    /** Set when the server answers code -1 (token invalid): until the login screen clears it, answers convert to null. */
    public static volatile boolean tokenInvalid = false;

    /** Debug builds report no crashes. */
    public static boolean isDebug = false;

    /** LogCook settings (file output is off unless LogCook.setFileEnabled is called). */
    public static final String LOG_FILE_NAME = "log.txt";
    public static final String LOG_DIR = null;
    public static final String LOG_TAG = "lxwparent";

    static {
        load();
    }

    /** Reads the hosts again (the stand-in's address may change between runs of one process). */
    public static synchronized void load() {
        String server = System.getProperty("lxw.server");
        String base = server == null || server.isEmpty() ? DEFAULT_HOST : (server.endsWith("/") ? server : server + "/");
        BASE_URL = base;
        UPLOAD_URL = base;
        LOG_URL = base;
        WS_URL = base.replaceFirst("^http", "ws") + "ws";
        WX_API_URL = base.equals(DEFAULT_HOST) ? "https://api.weixin.qq.com/" : base;
    }
}
