package cn.brivovia.gamemanager.biz.account.a.h.crypto;

import android.util.Base64;

/**
 * Text form of the module's binary data: keys, captcha images, stored passwords and pack
 * parameters are kept and sent as Base64. Decoding bad text throws DecodeException.
 */
public class AesCipher {

    public static byte[] decodeString(String text) throws DecodeException {
        if (text == null) {
            throw new DecodeException("null input");
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new DecodeException(e.getMessage());
        }
    }

    public static byte[] decode(String text) throws DecodeException {
        return decodeString(text);
    }

    public static byte[] decrypt(String text) throws DecodeException {
        return decodeString(text);
    }

    public static byte[] crypt(String text) throws DecodeException {
        return decodeString(text);
    }

    public static String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String crypt(byte[] data) {
        return encodeBytes(data);
    }
}
