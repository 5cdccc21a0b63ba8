/*
 * Lets Retrofit turn request values into JSON bodies and encoded response bodies into typed
 * objects. Responses are read as text, decoded with DataCodec, checked for an expired-token code
 * and then parsed with the Gson adapter for the target type. Requests are sent as the value's
 * toString() under a JSON media type. A global ApiUrls.tokenInvalid flag short-circuits every
 * response conversion to null.
 */
package app.net.client;

import androidx.annotation.Nullable;

import app.user.ApiUrls;
import app.util2.DataCodec;

import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.TokenInvalidException;
import com.priberio.lxwparent.utils.LogCook;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * gson转换器
 */
public class GsonConverterFactory extends Converter.Factory {
    public static final String ZERO = "zero";
    public final Gson gson;

    public GsonConverterFactory(Gson gson) {
        // Fails at construction so a missing Gson is caught before any conversion.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    public static GsonConverterFactory create() {
        return create(new Gson());
    }
    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    @Nullable
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Nullable
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        public final Gson gson;
        public final TypeAdapter<T> typeAdapter;

        public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.typeAdapter = adapter;
        }


        @Override
        public T convert(ResponseBody value) throws IOException {
            // While the flag is set, the body is never read and callers receive null.
            if (ApiUrls.tokenInvalid) {
                LogCook.error("token失效");
                return null;
            }
            String encodeData = value.string();
            // The body is encoded, so JSON parsing works on the decoded string only.
            String decodeData = DataCodec.decodeData(encodeData);
            Reader reader = newStringReader(decodeData);
            JsonReader jsonReader = gson.newJsonReader(reader);
            try {
                // 先按ResultBean解析一次，检查token是否失效
                ResultBean result = (ResultBean) typeAdapter.fromJson(newStringReader(decodeData));
                // A code of -1 throws TokenInvalidException out of convert instead of returning a
                // value.
                if (result.getCode() == -1) {
                    throw new TokenInvalidException();
                }
                return typeAdapter.read(jsonReader);
            } finally {
                // Runs even when parsing or the token check throws.
                reader.close();
                jsonReader.close();
            }


        }

        private Reader newStringReader(String json) {
            return new StringReader(json);
        }
    }

    public static class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        public final Gson gson;
        public final TypeAdapter<T> typeAdapter;

        public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.typeAdapter = adapter;
        }

        @Override
        public RequestBody convert(T value) {
            // The body is value.toString(), so T's toString must yield the JSON text to send.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), value.toString());
        }
    }
}
