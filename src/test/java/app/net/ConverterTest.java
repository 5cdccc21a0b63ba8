/*
 * Checks the response converter without running a server. Each JSON answer is encoded with
 * DataCodec.encodeData, as a real answer would arrive, then read back as ResultBean<GestureModel>.
 * The tests share the static ApiUrls.tokenInvalid flag, which is reset after each test. The cases
 * cover answers with code 0 and with other codes, the exception for code -1, conversion to null
 * once the flag is set, and the error texts chosen by the exception's type.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.reflect.TypeToken;
import com.priberio.lxwparent.model.GestureModel;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.TokenInvalidException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.annotation.Annotation;

import app.net.client.ExceptionMessages;
import app.net.client.GsonConverterFactory;
import app.user.ApiUrls;
import app.util2.DataCodec;
import okhttp3.ResponseBody;
import retrofit2.Converter;

/** The answer converter: encoded ResultBean JSON in, the bean out; code -1 (token invalid) aborts. */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    /**
     * The anonymous TypeToken keeps the generic argument of ResultBean. No annotations and no
     * Retrofit instance are passed, so the converter is built outside any Retrofit setup.
     */
    private final Converter<ResponseBody, ?> converter = GsonConverterFactory.create().responseBodyConverter(
            new TypeToken<ResultBean<GestureModel>>() {}.getType(), new Annotation[0], null);

    private Object convert(String json) throws IOException {
        // The media type is null. The body is the encoded text, so the converter has to decode it
        // before parsing.
        return converter.convert(ResponseBody.create(null, DataCodec.encodeData(json)));
    }

    @After
    public void clearFlag() {
        // Without this reset, a test that sets the flag would make later conversions in the same
        // JVM return null.
        ApiUrls.tokenInvalid = false;
    }

    @Test
    public void answersAreDecodedIntoTheBean() throws IOException {
        // The converter is typed with ?, so the result needs an unchecked cast.
        ResultBean<GestureModel> ok = (ResultBean<GestureModel>) convert(
                "{\"code\":0,\"msg\":\"ok\",\"data\":{\"gesturePwd\":\"0124\",\"turnOn\":\"1\"}}");
        assertEquals(0, ok.getCode());
        assertEquals("0124", ok.getData().getGesturePwd());

        // another code keeps its message: the screens show it
        ResultBean<GestureModel> refused = (ResultBean<GestureModel>) convert("{\"code\":1,\"msg\":\"验证码错误\"}");
        assertEquals(1, refused.getCode());
        assertEquals("验证码错误", refused.getMessage());
    }

    @Test
    public void invalidTokenAbortsAndLaterAnswersAreDropped() throws IOException {
        try {
            convert("{\"code\":-1,\"msg\":\"token失效\"}");
            // fail throws an AssertionError, which the catch below does not match, so the test
            // fails if the converter returns normally.
            fail("code -1 must throw");
        } catch (TokenInvalidException expected) {
        }
        // once the app is on its way to the login screen, answers convert to nothing
        ApiUrls.tokenInvalid = true;
        // Even a code-0 answer gives null while the flag is set.
        assertNull(convert("{\"code\":0,\"msg\":\"ok\"}"));
    }

    @Test
    public void errorTextsByCause() {
        // ExceptionMessages picks the text by exception type: network errors, JSON parse errors
        // and null values each get their own message.
        assertEquals("网络连接异常", ExceptionMessages.errorMessage(new IOException("reset")));
        assertEquals("数据解析异常", ExceptionMessages.errorMessage(new com.google.gson.JsonParseException("x")));
        assertEquals("数据为空", ExceptionMessages.errorMessage(new NullPointerException()));
    }
}
