package app.callback;

import java.lang.ref.WeakReference;

/**
 * The app's own listener registry (not greenrobot's EventBus): one slot per kind of listener,
 * filled by register(Object) with every listener interface the object implements (the newest
 * registration wins; held weakly, so a finished screen is not kept alive). The socket listener and
 * the screens read the slots and notify whoever is there.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private WeakReference<LeavListener> voiceCallback;
    private WeakReference<RefreshListener> deviceCallback;
    private WeakReference<DeviceAddListener> didCallback;
    private WeakReference<UserInfoCallback> userListener;
    private WeakReference<PageLifecycle> refreshListener;
    private WeakReference<UserInfoListener> updateListener;

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object listener) {
        if (listener instanceof LeavListener) voiceCallback = new WeakReference<>((LeavListener) listener);
        if (listener instanceof RefreshListener) deviceCallback = new WeakReference<>((RefreshListener) listener);
        if (listener instanceof DeviceAddListener) didCallback = new WeakReference<>((DeviceAddListener) listener);
        if (listener instanceof UserInfoCallback) userListener = new WeakReference<>((UserInfoCallback) listener);
        if (listener instanceof PageLifecycle) refreshListener = new WeakReference<>((PageLifecycle) listener);
        if (listener instanceof UserInfoListener) updateListener = new WeakReference<>((UserInfoListener) listener);
    }

    /** Sets (or with null clears) the listener for a device id read from the socket. */
    public synchronized void setListener(DeviceAddListener listener) {
        didCallback = listener == null ? null : new WeakReference<>(listener);
    }

    private static <T> T get(WeakReference<T> ref) {
        return ref == null ? null : ref.get();
    }

    /** New voice message (socket type 51). */
    public synchronized LeavListener getVoiceCallback() {
        return get(voiceCallback);
    }

    /** The bound device's state (socket types 52..56). */
    public synchronized RefreshListener getDeviceCallback() {
        return get(deviceCallback);
    }

    /** A device id scanned on the child's phone (socket type 58). */
    public synchronized DeviceAddListener getDidCallback() {
        return get(didCallback);
    }

    /** Fresh account info loaded. */
    public synchronized UserInfoCallback getUserListener() {
        return get(userListener);
    }

    /** A page to reload after the account info changed. */
    public synchronized PageLifecycle getRefreshListener() {
        return get(refreshListener);
    }

    /** A membership screen to redraw after the account info changed. */
    public synchronized UserInfoListener getUpdateListener() {
        return get(updateListener);
    }
}
