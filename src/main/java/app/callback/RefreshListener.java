package app.callback;

/** The home page: the child's device reported a command result, asked for a refresh, or went on/offline. */
public interface RefreshListener {
    void onDataChanged();

    void onRefreshRequested();

    void onDeviceStateChanged();
}
