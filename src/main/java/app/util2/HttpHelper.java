/*
 * Wraps OkHttp for the app's network calls through one shared client, held by an eagerly created
 * singleton. GET requests are enqueued asynchronously with a caller-supplied Callback. POST
 * requests send a single form field plus device and build headers. Downloads that need progress
 * get a fresh client whose network interceptor wraps each response body in a ProgressResponseBody,
 * which reports bytes to a ProgressCallback as the body is read.
 */
package app.util2;

import android.os.Build;

import com.priberio.lxwparent.AppApplication;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class HttpHelper {
    public static HttpHelper instance;
    /**
     * Shared by fetch, fetchAsync and postParams, so those calls share one connection pool and
     * dispatcher.
     */
    public final OkHttpClient client;

    public HttpHelper() {
        client = new OkHttpClient();
    }

    static {
        // Created when the class loads, so getInstance never returns null and needs no locking.
        instance = new HttpHelper();
    }

    public static HttpHelper getInstance() {
        return instance;
    }

    /**
     * Enqueues the request and returns at once; responseCallback runs later on an OkHttp worker
     * thread, not the UI thread.
     */
    public void fetch(String url, Callback responseCallback) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(responseCallback);
    }

    public void fetchAsync(String url, Callback responseCallback) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(responseCallback);
    }

    /**
     * Uses its own OkHttpClient from createProgressClient rather than the shared client, so listener applies
     * to this request only.
     */
    public void fetchWithProgress(String url, Callback responseCallback, final ProgressCallback listener) {
        Request request = new Request.Builder().url(url).build();
        OkHttpClient progressClient = createProgressClient(listener);
        progressClient.newCall(request).enqueue(responseCallback);
    }

    /**
     * A new builder on every call. The network interceptor swaps the response's body() for a
     * ProgressResponseBody, so listener sees bytes as the body is read.
     */
    public OkHttpClient createProgressClient(final ProgressCallback listener) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            @NotNull
            public Response intercept(@NotNull Interceptor.Chain chain) throws IOException {
                // The body is wrapped before the response reaches the caller's callback, so
                // reading response.body() there is what drives the listener.
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), listener)).build();
            }
        });
        return builder.build();
    }

    public void postParams(String url, String param, Callback responseCallback) {

        String referer = "http://app.example";

        // The whole payload travels as one form-encoded field named param.
        FormBody requestBody = new FormBody.Builder().add("param", param).build();

        // Each value comes from SystemUtils or Build and must be non-null, since OkHttp's
        // Headers.Builder.add rejects a null value; the version code becomes a string by
        // concatenation.
        Headers headers =
                new Headers.Builder().add("Referer", referer).add("androidid", SystemUtils.getUniqueDeviceId(AppApplication.getInstance())).add("version", SystemUtils.getVersionCode(AppApplication.getInstance()) + "").add("Market", SystemUtils.getMetaDataOrLog(AppApplication.getInstance(), "UMENG_CHANNEL")).add("Hardware-Manufacturer", SystemUtils.getBrand()).add("Hardware-Model", Build.MODEL).build();

        Request request = new Request.Builder().post(requestBody).headers(headers).url(url).build();
        client.newCall(request).enqueue(responseCallback);
    }
}
