/*
 * Runs SocketClient against a MockWebServer whose queued responses decide what each connection
 * attempt gets: 500 refuses the WebSocket handshake, and an upgrade accepts it and sends one
 * message on open. A listener appends each callback to the shared events list. waitFor polls that
 * list while advancing Robolectric's paused main Looper, so work posted there runs during the
 * wait. With reconnect on, the list must read failure, reconnect, open and then the message, over
 * two requests. Without it, one failure and one request remain even after five seconds of Looper
 * time.
 */
package app.parent.core.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.socket.BaseSocketListener;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** With reconnect set, a refused connection is tried again until it opens; messages then reach the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketClientTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> events = new ArrayList<>();

    @After
    public void stop() throws Exception {
        // Runs tasks still queued on the main Looper before the server shuts down.
        shadowOf(Looper.getMainLooper()).idle();
        server.shutdown();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is ten seconds of real time; the assertion message lists the events seen so
        // far.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out: " + events, System.currentTimeMillis() < end);
            // idleFor moves Robolectric's clock forward by 200 ms and runs the tasks that are due;
            // the sleep gives OkHttp's own threads real time to make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    @Test
    public void reconnectsAfterFailureAndDeliversMessages() throws Exception {
        // The first attempt gets status 500 instead of an upgrade, so the handshake fails and
        // onFailure is reported.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send("{\"type\":56}");
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answering the close completes the close handshake; the recorded event shows that
                // disconnect reached the server.
                webSocket.close(code, reason);
                events.add("server closed");
            }
        }));
        server.start();

        SocketClient client = new SocketClient.Builder(RuntimeEnvironment.getApplication())
                .setClient(new OkHttpClient())
                .setReconnect(true)
                .setUrl("ws://127.0.0.1:" + server.getPort() + "/ws")
                .build();
        client.setListener(new BaseSocketListener() {
            @Override public void onOpen(Response response) { events.add("open"); }
            @Override public void onMessage(String text) { events.add(text); }
            @Override public void onReconnect() { events.add("reconnect"); }
            @Override public void onFailure(Throwable t, Response response) { events.add("failure"); }
        });
        client.connect();

        waitFor(() -> events.contains("{\"type\":56}"));
        // Comparing the whole list checks the order and also that no extra callbacks came: failure
        // comes before reconnect, and open comes before the message.
        assertEquals(List.of("failure", "reconnect", "open", "{\"type\":56}"), events);
        // Two requests: the refused handshake and the one that upgraded.
        assertEquals(2, server.getRequestCount());
        client.disconnect();
        waitFor(() -> events.contains("server closed"));
    }

    @Test
    public void withoutReconnectAFailureIsFinal() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        // setReconnect is not called here, and the test expects no retry with the builder's
        // defaults.
        SocketClient client = new SocketClient.Builder(RuntimeEnvironment.getApplication())
                .setUrl("ws://127.0.0.1:" + server.getPort() + "/ws")
                .build();
        client.setListener(new BaseSocketListener() {
            @Override public void onFailure(Throwable t, Response response) { events.add("failure"); }
            @Override public void onReconnect() { events.add("reconnect"); }
        });
        client.connect();
        waitFor(() -> events.contains("failure"));
        // Five seconds of Looper time pass after the failure, so a delayed reconnect would have
        // run by now if one had been scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("failure"), events);
        // A single request shows that no second attempt reached the server.
        assertEquals(1, server.getRequestCount());
    }
}
