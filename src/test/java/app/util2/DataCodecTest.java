package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every request and answer goes through DataCodec: decoding must give back exactly what was encoded. */
@RunWith(RobolectricTestRunner.class)
public class DataCodecTest {

    @Test
    public void decodeGivesBackWhatWasEncoded() {
        String[] texts = {
                "{\"token\":\"a+b/c=\",\"did\":\"123\",\"page\":1}",
                "{\"nickname\":\"小明\",\"desc\":\"学校 安全区域 ✓\"}",
                "x",
        };
        for (String text : texts) {
            String encoded = DataCodec.encodeData(text);
            assertFalse("encoded: " + text, encoded.isEmpty());
            assertEquals(text, DataCodec.decodeData(encoded));
        }
    }

    @Test
    public void longTextSurvivesTheFormEncodingOfPlusSigns() {
        // a long payload: the Base64 text has line breaks and, with random keys, '+' signs,
        // which the codec sends as spaces and turns back on decoding
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < 300; i++) {
            sb.append("{\"packName\":\"com.example.app").append(i).append("\",\"appname\":\"应用").append(i).append("\"},");
        }
        String text = sb.append("{}]").toString();
        for (int i = 0; i < 20; i++) {
            assertEquals(text, DataCodec.decodeData(DataCodec.encodeData(text)));
        }
    }
}
