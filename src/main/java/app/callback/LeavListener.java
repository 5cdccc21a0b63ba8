package app.callback;

/** The voice-message screen: reload on a new message, reload with loading shown, set up playback. */
public interface LeavListener {
    void onRefresh();

    void onReset();

    void initPlayer();
}
