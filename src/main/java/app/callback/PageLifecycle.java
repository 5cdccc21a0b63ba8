package app.callback;

/** A page that reloads its data when asked. */
public interface PageLifecycle {
    void loadData();
}
