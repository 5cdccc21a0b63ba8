package app.net;

import l.c0;
import l.z;

import retrofit2.Converter;
import retrofit2.Retrofit;

public interface HttpClientProvider {
    Retrofit getRetrofit();

    c0.a addInterceptor(z interceptor);

    Retrofit.Builder addConverterFactory2(Converter.Factory factory);
}
