package app.callback;

/** Result of the add/edit blacklist dialog: the entered name and URL. */
public interface BlacklistCallback {
    void onResult(String name, String url);
}
