package app.util2;

import android.os.Build;

import com.priberio.lxwparent.AppApplication;

import java.io.IOException;

import l.c0;
import l.e0;
import l.g0;
import l.g_2;
import l.v;
import l.x;
import l.z;

import org.jetbrains.annotations.NotNull;

/**
 * One shared instance, built in the static initializer, so getInstance never returns null.
 */
public class HttpHelper {
    public static HttpHelper instance;
    public final c0 client;

    public HttpHelper() {
        client = new c0();
    }

    static {
        instance = new HttpHelper();
    }

    public static HttpHelper getInstance() {
        return instance;
    }

    public void fetch(String url, g_2 responseCallback) {
        e0 request = new e0.a().c(url).a();
        client.a(request).a(responseCallback);
    }

    public void fetchAsync(String url, g_2 responseCallback) {
        e0 request = new e0.a().c(url).a();
        client.a(request).a(responseCallback);
    }

    /**
     * Uses its own c0 from createProgressClient rather than the shared client, so listener applies
     * to this request only.
     */
    public void fetchWithProgress(String url, g_2 responseCallback, final ProgressCallback listener) {
        e0 request = new e0.a().c(url).a();
        c0 progressClient = createProgressClient(listener);
        progressClient.a(request).a(responseCallback);
    }

    /**
     * A new builder on every call. The object passed to builder.b swaps the response's J() for a
     * ProgressResponseBody, so listener sees bytes as the body is read.
     */
    public c0 createProgressClient(final ProgressCallback listener) {
        c0.a builder = new c0.a();
        builder.b(new z() {
            @Override
            @NotNull
            public g0 a(@NotNull z.a chain) throws IOException {
                g0 originalResponse = chain.a(chain.request());
                return originalResponse.V().a(new ProgressResponseBody(originalResponse.J(), listener)).a();
            }
        });
        return builder.a();
    }

    public void postParams(String url, String param, g_2 responseCallback) {

        String referer = "http://app.example";

        // The value goes out under the single name "param".
        v requestBody = new v.a().a("param", param).a();

        // Every post carries the device id, version code (made a String by + ""), channel
        // meta-data, brand and model as headers.
        x headers =
                new x.a().a("Referer", referer).a("androidid", SystemUtils.getUniqueDeviceId(AppApplication.getInstance())).a("version", SystemUtils.getVersionCode(AppApplication.getInstance()) + "").a("Market", SystemUtils.getMetaDataOrLog(AppApplication.getInstance(), "UMENG_CHANNEL")).a("Hardware-Manufacturer", SystemUtils.getDeviceBrand()).a("Hardware-Model", Build.MODEL).a();

        e0 request = new e0.a().c(requestBody).a(headers).c(url).a();
        client.a(request).a(responseCallback);
    }
}
