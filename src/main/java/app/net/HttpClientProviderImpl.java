package app.net;

import android.os.Build;
import android.text.TextUtils;

import com.priberio.lxwparent.AppApplication;
import com.priberio.lxwparent.net.http.HttpLoggingInterceptorM;
import com.priberio.lxwparent.utils.LogCook;

import app.net.client.CustomConverterFactory;
import app.net.client.DynamicHostInterceptor;
import app.user.AppSession;
import app.util2.SystemUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import l.a0;
import l.c0;
import l.e0;
import l.g0;
import l.h0;
import l.z;

import m.m_2;
import m.o;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.cache.CacheManager;

public class HttpClientProviderImpl implements HttpClientProvider {

    public static volatile Retrofit retrofit;
    public Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
    public c0.a okHttpBuilder = new c0.a();

    public HttpClientProviderImpl(String baseUrl) {
        
        retrofitBuilder
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(CustomConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(buildClient())
                .baseUrl(baseUrl);
                
    }
    
    private z responseLogger() {
        return new z() {
            @Override
            public g0 a(z.a chain) throws IOException {
                e0 request = chain.request();
                g0 response = chain.a(request);
                h0 responseBody = response.J();
                o source = responseBody.source();
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                m_2 buffer = source.e();
                Charset UTF8 = Charset.forName("UTF-8");
                Charset charset = UTF8;
                a0 contentType = responseBody.contentType();
                if (contentType != null) {
                    charset = contentType.a(Charset.forName("UTF-8"));
                }
                String requestUrl = request.n().toString();
                String responseStr = buffer.clone().a(charset);
                CacheManager.getInstance().put(requestUrl, responseStr);
                return response;
            }
        };
    }
    
    public static z headerInterceptor() {
        String pushToken = "";
        if (!TextUtils.isEmpty(AppSession.getInstance().getAccessToken())) {
            pushToken = AppSession.getInstance().getAccessToken();
        }
        final String token = pushToken;
        return new z() {
            @Override
            public g0 a(z.a chain) throws IOException {
                e0 orig = chain.request();
                e0.a builder = orig.l().a("Referer", "http://referer.example")
                        .a("androidid", SystemUtils.getUniqueDeviceId(AppApplication.getInstance()))
                        .a("version", SystemUtils.getVersionCode(AppApplication.getInstance())+"")
                        .a("PushToken", token)
                        .a("Market", SystemUtils.getMetaDataOrLog(AppApplication.getInstance(), "UMENG_CHANNEL"))
                        .a("Hardware-Manufacturer", SystemUtils.getDeviceBrand()) //设备厂家
                        .a("Hardware-Model", Build.MODEL); //设备型号
                final e0 newRequest = builder.a();
                return chain.a(newRequest);
            }
        };
    }

    @Override
    public Retrofit getRetrofit() {
        if (null == retrofit) {
            synchronized (HttpClientProviderImpl.class) {
                if (null == retrofit) {
                    retrofit = retrofitBuilder.build();
                }
            }
        }
        return retrofit;
    }

    public c0 buildClient() {
        return okHttpBuilder
                    .b(30L, TimeUnit.SECONDS)
                    .d(30L, TimeUnit.SECONDS)
                    .e(30L, TimeUnit.SECONDS)
                    .a(new DynamicHostInterceptor())
                    .a(headerInterceptor())//设置请求头
                    .a(createLoggingInterceptor())
                    .a();
    }

    public HttpLoggingInterceptorM createLoggingInterceptor() {
        HttpLoggingInterceptorM.Level level         = HttpLoggingInterceptorM.Level.BODY;
        HttpLoggingInterceptorM   loggingInterceptor = new HttpLoggingInterceptorM(LogCook::d);
        loggingInterceptor.setLevel(level);
        return loggingInterceptor;
    }

    @Override
    public c0.a addInterceptor(z interceptor) {
        return okHttpBuilder.a(interceptor);
    }

    @Override
    public Retrofit.Builder addConverterFactory2(Converter.Factory factory) {
        return retrofitBuilder.addConverterFactory(factory);
    }
}
