/*
 * Converts strings to and from a Base64 text form. Text is packed by PayloadPacker, then prefixed
 * with a random byte and a derived check byte, and every payload byte is XORed with a key built
 * from that random byte and a fixed constant. decodeData reverses these steps through xorBytes and
 * PayloadPacker.unpack. In the Base64 text, '+' is swapped for a space on encoding and back on
 * decoding. decodeBase64 is a plain Base64-to-string helper that is independent of this scheme.
 */
package app.util2;

import android.util.Base64;

import com.priberio.lxwparent.utils.LogCook;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * 业务数据编解码器
 */
public class DataCodec {

    /**
     * 解码数据
     * @param encodedData 经过自定义编码的数据
     * @return 解码后的字符串
     */
    public static String decodeData(String encodedData) {
        try {
            // Null or empty input returns "". Any failure in Base64 decoding, XOR or unpacking
            // also ends in "", after the stack trace is printed.
            if (encodedData == null || encodedData.equals("")) {
                return "";
            }
            // base64解码 → 字节数组
            byte[] rawBytes = Base64.decode(encodedData.replace(" ", "+"), Base64.DEFAULT);
            // 异或密钥
            int restoreKey = 0x76;
            // 逐字节解密
            byte[] decrypted = xorBytes(rawBytes, restoreKey);
            // 还原编码前的字节
            byte[] result = PayloadPacker.unpack(decrypted);
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 编码数据
     * @param plainText 原始字符串
     * @return 编码后的数据字符串
     */
    public static String encodeData(String plainText) {
        try {
            LogCook.debug("dataEncode -----> " + plainText);
            // 编码前转换
            byte[] compressed = PayloadPacker.pack(plainText.getBytes());
            // 构建编码字节: [随机字节] [校验字节] [混淆数据...]
            byte versionFlag = (byte) new Random().nextInt(250);
            // Worked example: random byte 0x10 gives check byte 0x1b and payload key 0x10^0x76 =
            // 0x66. A packed byte 0x41 is then stored as 0x27. Decoding computes 0x10^0x27^0x76 =
            // 0x41 again.
            byte checkFlag = (byte) (versionFlag ^ 0xb);

            // The output is two bytes longer than the packed data, for the random byte and the
            // check byte.
            byte[] encoded = new byte[compressed.length + 2];
            encoded[0] = versionFlag;
            encoded[1] = checkFlag;

            // 自定义混淆加密
            int xorKey1 = versionFlag ^ 0x76;
            for (int i = 0; i < compressed.length; i++) {
                encoded[i + 2] = (byte) (xorKey1 ^ compressed[i]);
            }

            // base64编码
            return Base64.encodeToString(encoded, Base64.DEFAULT).replace("+", " ");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Base64解码为字符串
     */
    public static String decodeBase64(String encoded) {
        try {
            byte[] bytes = Base64.decode(encoded.getBytes("UTF-8"), Base64.DEFAULT);
            return new String(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 字节异或解密处理
     */
    public static byte[] xorBytes(byte[] input, int key) {
        // The input must hold at least two bytes, otherwise allocating the output array throws.
        // Byte 0 is the random header, byte 1 is read but not used, and the rest map one to one
        // into the output.
        byte[] output = new byte[input.length - 2];
        byte headerFlag = 0;
        for (int i = 0; i < input.length; i++) {
            if (i == 0) {
                headerFlag = input[i];
            } else if (i == 1) {
                byte checkFlag = input[i];
            } else {
                // XORing with both the header and the key undoes the encoder's (header ^ key) ^
                // data. Only the low eight bits matter, so sign extension of negative bytes has no
                // effect.
                output[i - 2] = (byte) (headerFlag ^ input[i] ^ key);
            }
        }
        return output;
    }
}
