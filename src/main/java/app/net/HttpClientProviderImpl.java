/*
 * Builds the app's single Retrofit instance. The constructor registers converters, the RxJava 2
 * call adapter and the base URL. getRetrofit later builds an OkHttp client with 30-second timeouts
 * and three interceptors, then keeps the result in a static field. Interceptors and converters
 * added through the interface methods before that first build are included. The header interceptor
 * stamps device, version, channel and push-token headers on each request.
 */
package app.net;

import android.os.Build;
import android.text.TextUtils;

import com.priberio.lxwparent.AppApplication;
import com.priberio.lxwparent.utils.LogCook;

import app.net.client.GsonConverterFactory;
import app.net.client.DynamicHostInterceptor;
import app.user.AppSession;
import app.util2.SystemUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.cache.CacheManager;

public class HttpClientProviderImpl implements HttpClientProvider {

    /**
     * Static, so all instances share it: after the first build, getRetrofit on any instance
     * returns that Retrofit, and other instances' base URLs and builders are ignored.
     */
    public static volatile Retrofit retrofit;
    public Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
    public OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

    public HttpClientProviderImpl(String baseUrl) {
        
        // Retrofit asks converter factories in the order they were added, so the scalars factory
        // claims String and primitive types before the Gson-based factory is consulted.
        retrofitBuilder
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl);
                
    }
    
    /**
     * Buffers each response body and stores its text in CacheManager under the full request URL,
     * query included, then returns the response untouched.
     */
    private Interceptor responseCacher() {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                ResponseBody responseBody = response.body();
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.getBuffer();
                Charset UTF8 = Charset.forName("UTF-8");
                Charset charset = UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    // Uses the charset named in Content-Type, falling back to UTF-8 when none is
                    // given.
                    charset = contentType.charset(Charset.forName("UTF-8"));
                }
                String requestUrl = request.url().toString();
                // Reads from a clone, so the buffered bytes stay in place for the next reader of
                // the body.
                String responseStr = buffer.clone().readString(charset);
                CacheManager.getInstance().put(requestUrl, responseStr);
                return response;
            }
        };
    }
    
    public static Interceptor headerInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // Read on each request: the push token may arrive after the client was built.
                String token = "";
                // An empty or null push token is sent as an empty PushToken header rather than
                // omitted.
                if (!TextUtils.isEmpty(AppSession.getInstance().getPushToken())) {
                    token = AppSession.getInstance().getPushToken();
                }
                Request orig = chain.request();
                // header() replaces any header of the same name already on the request, so these
                // values override ones set on the call.
                Request.Builder builder = orig.newBuilder().header("Referer", "http://referer.example")
                        .header("androidid", SystemUtils.getUniqueDeviceId(AppApplication.getInstance()))
                        .header("version", SystemUtils.getVersionCode(AppApplication.getInstance())+"")
                        .header("PushToken", token)
                        .header("Market", SystemUtils.getMetaDataOrLog(AppApplication.getInstance(), "UMENG_CHANNEL"))
                        .header("Hardware-Manufacturer", SystemUtils.getBrand()) //设备厂家
                        .header("Hardware-Model", Build.MODEL); //设备型号
                final Request newRequest = builder.build();
                return chain.proceed(newRequest);
            }
        };
    }

    @Override
    public Retrofit getRetrofit() {
        // Double-checked locking: volatile makes a finished Retrofit visible to other threads, and
        // the inner check stops two threads from both building it.
        if (null == retrofit) {
            synchronized (HttpClientProviderImpl.class) {
                if (null == retrofit) {
                    // The client is built here, so interceptors added after the constructor run too.
                    retrofit = retrofitBuilder.client(buildClient()).build();
                }
            }
        }
        return retrofit;
    }

    public OkHttpClient buildClient() {
        // Appends to okHttpBuilder, so each call adds these three interceptors again; getRetrofit
        // calls it once. Interceptors run in the order added: ones from addInterceptor first, then
        // DynamicHostInterceptor, the headers, and logging last, which therefore logs the final
        // headers.
        return okHttpBuilder
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS)
                    .addInterceptor(new DynamicHostInterceptor())
                    .addInterceptor(headerInterceptor())//设置请求头
                    .addInterceptor(createLoggingInterceptor())
                    .build();
    }

    public HttpLoggingInterceptor createLoggingInterceptor() {
        // BODY logs the headers and full bodies of every request and response through
        // LogCook.debug.
        HttpLoggingInterceptor.Level level         = HttpLoggingInterceptor.Level.BODY;
        HttpLoggingInterceptor   loggingInterceptor = new HttpLoggingInterceptor(LogCook::debug);
        loggingInterceptor.setLevel(level);
        return loggingInterceptor;
    }

    @Override
    public OkHttpClient.Builder addInterceptor(Interceptor interceptor) {
        // Takes effect only before the first getRetrofit call, since the client is built once from
        // this builder.
        return okHttpBuilder.addInterceptor(interceptor);
    }

    @Override
    public Retrofit.Builder addConverterFactory(Converter.Factory factory) {
        // Factories added here come after the constructor's scalars and Gson ones, so they are
        // asked only after those two, and only if added before the first build.
        return retrofitBuilder.addConverterFactory(factory);
    }
}
