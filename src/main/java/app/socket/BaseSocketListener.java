package app.socket;

import okhttp3.Response;
import okio.ByteString;

/**
 * What the websocket client reports, on the main thread; every method does nothing unless
 * overridden.
 */
public class BaseSocketListener {
    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    public void onBinaryMessage(ByteString bytes) {
    }

    /** A reconnect attempt after a failure is starting. */
    public void onReconnect() {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}
