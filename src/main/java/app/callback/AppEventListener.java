package app.callback;

/** A screen that redraws from the session's account info. */
public interface AppEventListener {
    void bindData();
}
