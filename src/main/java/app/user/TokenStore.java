/*
 * Reads and writes the login token in a private SharedPreferences file through one cached
 * instance. Writes use apply, so they reach disk in the background, while getToken sees the new
 * value at once.
 */
package app.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The login token, kept in the app's preferences ("lan", key "token") so it outlives the process.
 */
public class TokenStore {
    private static final String PREFS_NAME = "lan";
    private static final String TOKEN_KEY = "token";

    private static TokenStore instance;
    private final SharedPreferences prefs;

    private TokenStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized TokenStore getInstance(Context context) {
        // The instance is rebuilt only when the app context's preferences object for this name
        // differs from the one cached.
        if (instance == null || instance.prefs != context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)) {
            instance = new TokenStore(context);
        }
        return instance;
    }

    public String getToken() {
        // A missing token reads as the empty string, never null, which is what isTokenEmpty tests
        // for.
        return prefs.getString(TOKEN_KEY, "");
    }

    public void saveToken(String token) {
        prefs.edit().putString(TOKEN_KEY, token).apply();
    }

    public void clearToken() {
        prefs.edit().remove(TOKEN_KEY).apply();
    }

    public boolean isTokenEmpty() {
        return TextUtils.isEmpty(getToken());
    }
}
