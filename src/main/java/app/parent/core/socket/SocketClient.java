/*
 * Keeps one OkHttp websocket and moves every event it reports onto the main thread. The webSocket
 * field, guarded by this object's lock, marks a connection as open or opening. OkHttp's threads
 * and the main-thread reconnect task compare each event's socket with that field, so events from a
 * replaced or closed socket cannot clear the field or start a reconnect. The stopped flag, set by
 * disconnect and cleared by connect, decides whether a failure is retried.
 */
package app.parent.core.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.socket.BaseSocketListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A websocket connection to one URL over the given OkHttp client. Its listener hears of it on the
 * main thread. With reconnect set, a failed connection (refused, dropped) is tried again after a
 * delay that grows with each attempt (1 s, 2 s, ... up to 10 s) until it opens or disconnect() is
 * called; a connection the server closes normally is not reopened.
 */
public class SocketClient {
    /**
     * The reconnect delay is min(RECONNECT_STEP_MS × attempts, RECONNECT_MAX_MS). For example,
     * attempt 3 waits 3000 ms, and attempt 12 waits 10000 ms.
     */
    private static final long RECONNECT_STEP_MS = 1000;
    private static final long RECONNECT_MAX_MS = 10_000;

    private final OkHttpClient client;
    private final boolean reconnect;
    private final String url;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BaseSocketListener listener = new BaseSocketListener();
    private WebSocket webSocket;
    /**
     * Starts true, so no reconnect can be scheduled before the first connect.
     */
    private boolean stopped = true;
    private int attempts;
    /**
     * Kept as a single Runnable instance so that disconnect's removeCallbacks can find and cancel
     * a reconnect already posted.
     */
    private final Runnable reconnectTask = this::reconnectNow;

    private SocketClient(Builder builder) {
        // Without a client from the builder, a fresh default OkHttpClient is used.
        this.client = builder.client != null ? builder.client : new OkHttpClient();
        this.reconnect = builder.reconnect;
        this.url = builder.url;
    }

    public void setListener(BaseSocketListener listener) {
        // A null listener becomes a plain BaseSocketListener, so the field is never null when the
        // callbacks post to it.
        this.listener = listener != null ? listener : new BaseSocketListener();
    }

    /** Opens the connection, unless one is open or opening. */
    public synchronized void connect() {
        // Cleared before the early return, so a connection that is already opening will also be
        // retried if it later fails.
        stopped = false;
        if (webSocket != null) return;
        open();
    }

    /** Closes the connection and stops reconnecting. */
    public synchronized void disconnect() {
        stopped = true;
        mainHandler.removeCallbacks(reconnectTask);
        if (webSocket != null) {
            // Close code 1000 is a normal closure. The field is nulled at once, so this socket's
            // later onClosed or onFailure no longer matches it and changes nothing.
            webSocket.close(1000, "normal close");
            webSocket = null;
        }
    }

    private void open() {
        Request request = new Request.Builder().url(url).build();
        // newWebSocket returns at once and connects in the background; until then the non-null
        // field makes connect treat the socket as present.
        webSocket = client.newWebSocket(request, new Callbacks());
    }

    private synchronized void scheduleReconnect() {
        // Clears the field even when no retry follows, so a later connect opens a new socket.
        webSocket = null;
        if (stopped || !reconnect) return;
        attempts++;
        mainHandler.postDelayed(reconnectTask, Math.min(RECONNECT_STEP_MS * attempts, RECONNECT_MAX_MS));
    }

    /**
     * Runs on the main thread. The listener is called outside the lock, and the state is checked
     * again afterwards, because connect or disconnect may have run while the listener ran.
     */
    private void reconnectNow() {
        synchronized (this) {
            if (stopped || webSocket != null) return;
        }
        listener.onReconnect();
        synchronized (this) {
            if (stopped || webSocket != null) return;
            open();
        }
    }

    private boolean isCurrent(WebSocket ws) {
        synchronized (this) {
            return ws == webSocket;
        }
    }

    /**
     * These methods run on OkHttp's threads; each forwards its event to the listener through
     * mainHandler.
     */
    private class Callbacks extends WebSocketListener {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            synchronized (SocketClient.this) {
                // Resetting here makes the next series of failures start again from a 1 s delay.
                attempts = 0;
            }
            mainHandler.post(() -> listener.onOpen(response));
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            mainHandler.post(() -> listener.onMessage(text));
        }

        @Override
        public void onMessage(WebSocket ws, ByteString bytes) {
            mainHandler.post(() -> listener.onBinaryMessage(bytes));
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            // Answering the server's close frame completes the closing handshake; onClosed
            // follows.
            ws.close(code, reason);
            mainHandler.post(() -> listener.onClosing(code, reason));
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            mainHandler.post(() -> listener.onClosed(code, reason));
            synchronized (SocketClient.this) {
                // Only the current socket clears the field, so a late close from an older socket
                // cannot drop a newer one. No reconnect is scheduled on a close.
                if (ws == webSocket) webSocket = null;
            }
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            mainHandler.post(() -> listener.onFailure(t, response));
            // Only the current socket schedules a retry. A socket already replaced, or dropped by
            // disconnect, fails without effect.
            if (isCurrent(ws)) scheduleReconnect();
        }
    }

    public static final class Builder {
        private OkHttpClient client;
        private boolean reconnect;
        private String url;

        public Builder(Context context) {
        }

        public Builder setClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder setReconnect(boolean reconnect) {
            this.reconnect = reconnect;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public SocketClient build() {
            return new SocketClient(this);
        }
    }
}
