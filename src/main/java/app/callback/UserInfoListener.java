package app.callback;

/** A membership screen that redraws the account's state. */
public interface UserInfoListener {
    void refreshUserInfo();
}
