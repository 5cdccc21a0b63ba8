/*
 * HTTP setup contract: callers may add interceptors or converter factories, then obtain the built
 * Retrofit.
 */
package app.net;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public interface HttpClientProvider {
    Retrofit getRetrofit();

    OkHttpClient.Builder addInterceptor(Interceptor interceptor);

    Retrofit.Builder addConverterFactory(Converter.Factory factory);
}
