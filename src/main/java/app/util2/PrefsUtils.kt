/*
 * Wraps Android SharedPreferences for two private files: "lan", used by the typed getters, the
 * typed putters and remove, and "JSON_CACHE", used only by putJsonCache and getJsonCache. Each
 * call looks the file up again through the passed Context rather than holding a reference to it.
 * Reads are synchronous and return a fixed default when the key is missing. Writes go through
 * apply(), so memory updates at once while the disk write finishes in the background. clearPrefs
 * alone takes a file name and can therefore empty either file.
 */
package app.util2

import android.content.Context

object PrefsUtils {
    /**
     * The main file, read and written by every typed getter and putter and by remove.
     */
    private const val PREFS_NAME = "lan" // 本地保存文件名
    /**
     * Kept apart from PREFS_NAME, so remove and the typed accessors never reach cache entries.
     */
    private const val JSON_CACHE_NAME = "JSON_CACHE" // 本地保存文件名

    /**
     * Key names for the main file. A key must always be read with the same type it was written
     * with, because SharedPreferences throws ClassCastException on a mismatch.
     */
    const val USERNAME_KEY = "username"
    const val PASSWORD_KEY = "password" //密码
    const val LOGIN_TYPE_KEY = "logintype"
    const val WX_KEY = "wx"
    const val NAVIGATION_KEY = "navigation"
    const val VIP_OLD_KEY = "vip_old"//vip老客户
    const val FIRST_AI_KEY = "firstai"
    const val DID_KEY = "did"//设备did
    const val WX_FIRST_LOGIN_KEY = "wx_first_login_str"
    const val TOKEN_KEY = "token" //token
    const val ADD_DEV_FLAG_KEY = "add_dev_flag" //添加设备的标志
    const val USER_FLAG_KEY = "user_flag"
    const val USER_SCREEN_FLAG_KEY = "user_screen_flag"
    const val USER_RECORD_FLAG_KEY = "user_record_flag"
    const val ADVERTISING_KEY = "advertising"   //广告图片
    const val AGREE_AGREEMENT_KEY = "agree_agreement" //是否同意开屏协议
    const val IS_CLEAR_KEY = "isclear"
    const val TURN_ON_KEY = "turnOn"
    const val PHONE_MODEL_KEY = "phone_model" //手机型号
    const val UPGRADE_REMINDER_KEY = "upgrade_reminder" //软件升级弹出提示


    /**
     * Sync read value from SharedPreferences
     */
    @JvmStatic
    fun getString(context: Context, key: String?): String {
        // A missing key reads as an empty string. Passing null to putString removes the key, so it
        // also reads back as an empty string, and the !! holds in both cases.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "")!!
    }

    /**
     * Sync/Async write value to SharedPreferences
     */
    @JvmStatic
    fun putString(context: Context, key: String?, `val`: String?) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(key, `val`)
        // apply() updates the in-memory map at once, so a getString right after this sees the new
        // value even before the disk write ends.
        editor.apply()
    }

    /**
     * Sync read value from SharedPreferences
     */
    @JvmStatic
    fun getInt(context: Context, key: String?): Int {
        // -1 stands for a missing key, so a stored -1 cannot be told apart from an absent one.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, -1)
    }

    /**
     * Sync/Async write value to SharedPreferences
     */
    @JvmStatic
    fun putInt(context: Context, key: String?, `val`: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putInt(key, `val`)
        editor.apply()
    }

    /**
     * Sync read value from SharedPreferences
     */
    @JvmStatic
    fun getBoolean(context: Context, key: String?): Boolean {
        // A missing key reads as false, the same as a stored false.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(key, false)
    }

    /**
     * Sync/Async write value to SharedPreferences
     */
    @JvmStatic
    fun putBoolean(context: Context, key: String?, `val`: Boolean) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean(key, `val`)
        editor.apply()
    }

    /**
     * Sync read value from SharedPreferences
     */
    @JvmStatic
    fun getFloat(context: Context, key: String?): Float {
        // Uses the same -1 default as getInt.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getFloat(key, -1F)
    }

    /**
     * Sync/Async write value to SharedPreferences
     */
    @JvmStatic
    fun putFloat(context: Context, key: String?, `val`: Float) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putFloat(key, `val`)
        editor.apply()
    }

    /**
     * Sync read value from SharedPreferences
     */
    @JvmStatic
    fun getLong(context: Context, key: String?): Long {
        // Uses the same -1 default as getInt.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(key, -1L)
    }

    /**
     * Sync/Async write value to SharedPreferences
     */
    @JvmStatic
    fun putLong(context: Context, key: String?, `val`: Long) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putLong(key, `val`)
        editor.apply()
    }

    /**
     * Sync/Async clear the SharedPreferences
     */
    @JvmStatic
    fun clearPrefs(context: Context, name: String?, key: String?) {
        // name picks the file, so this can clear PREFS_NAME, the cache file or any other file. A
        // null key empties the whole file; otherwise only that key is dropped.
        val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        if (key != null) editor.remove(key) else editor.clear()
        editor.apply()
    }

    /**
     * Remove the keyName from SharedPreferences
     */
    @JvmStatic
    fun remove(context: Context, key: String?) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Affects only the main file; cache entries stay until putJsonCache gets null or
        // clearPrefs targets the cache file.
        prefs.edit().remove(key).apply()
    }

    @JvmStatic
    fun putJsonCache(context: Context, key: String?, `val`: String?) {
        // Same write path as putString but in the cache file, and a null val removes the entry.
        val prefs = context.getSharedPreferences(JSON_CACHE_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(key, `val`)
        editor.apply()
    }

    @JvmStatic
    fun getJsonCache(context: Context, key: String?): String? {
        val prefs = context.getSharedPreferences(JSON_CACHE_NAME, Context.MODE_PRIVATE)
        // Unlike getString, a missing entry returns null here.
        return prefs.getString(key, null)
    }
}
