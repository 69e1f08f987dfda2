/*
 * Static helpers that hash text or streams into hex, turn fixed string tables into integer keys,
 * and wrap StreamCipher for message encoding. keysFromStrings takes each table entry through
 * xorDecode, then AesCipher.decodeString, then bytesToInt. encodeMsg, decodeMsg and decodeMsgAlt
 * rebuild those 16-int key arrays on every call and pass them to StreamCipher. The two tables are
 * the only shared state, and they are fixed once the static block runs.
 */
package cn.brivovia.gamemanager.biz.account.a.h.crypto;

import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    private static final String[] keyTableA;
    private static final String[] keyTableB;

    static {
        keyTableA = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        keyTableB = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    }

    /**
     * Digests the input's default-charset bytes and hex-encodes the result in lowercase; returns
     * "" when the algorithm lookup fails.
     */
    public static String md5(String input) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("");
            StringBuilder builder = new StringBuilder();
            algorithm.reset();
            algorithm.update(input.getBytes());
            byte[] digestBytes = algorithm.digest();
            builder.setLength(0);
            for (byte b : digestBytes) {
                // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and then "ff".
                // A value below 16 gets a leading zero, so 10 becomes "0a" and every byte yields
                // exactly two characters.
                int v = b & 255;
                if (v < 16) {
                    builder.append('0');
                }
                builder.append(Integer.toHexString(v));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads 1024-byte chunks until read returns 0 or -1. Any exception, including a failed
     * algorithm lookup, yields null. The stream is left open, so the caller must close it.
     */
    public static String md5Stream(InputStream fis) {
        String fileMd5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            int read = 0;
            byte[] buffer = new byte[1024];
            while (true) {
                read = fis.read(buffer);
                if (read <= 0) {
                    break;
                }
                digest.update(buffer, 0, read);
            }
            fileMd5 = toHex(digest.digest());
        } catch (Exception e) {
        }
        return fileMd5;
    }

    /**
     * Writes two characters per byte, high nibble first, looked up in h; j advances by two per
     * byte, so the output is twice the digest length.
     */
    private static String toHex(byte[] digest) {
        char[] h = new char[]{};
        int l = digest.length;
        char[] out = new char[(l * 2)];
        int j = 0;
        for (int i = 0; i < l; i++) {
            int j2 = j + 1;
            out[j] = h[(digest[i] >>> 4) & 15];
            j = j2 + 1;
            out[j2] = h[digest[i] & 15];
        }
        return new String(out);
    }

    /**
     * Reads the input as 4-digit decimal groups, XORs each value with the key character at the
     * same position, and cycles through the key. For example, "00650066" with key "B" (66) gives
     * chars 3 and 0. Trailing characters beyond a multiple of four are ignored.
     */
    public static String xorDecode(String encoded, String key) {
        char[] src = new char[(encoded.length() / 4)];
        int j = 0;
        for (int i = 0; i < encoded.length() / 4; i++) {
            if (j == key.length()) {
                j = 0;
            }
            src[i] = (char) (((char) Integer.parseInt(encoded.substring(i * 4, (i * 4) + 4))) ^ key.charAt(j));
            j++;
        }
        String decoded = "";
        for (int i2 = 0; i2 < encoded.length() / 4; i2++) {
            decoded = decoded + src[i2];
        }
        return decoded;
    }

    /**
     * Each entry becomes one int: it is XOR-decoded, given a fixed four-character prefix, passed
     * through AesCipher.decodeString, and its first four bytes are read. The result array matches
     * the table length.
     */
    private static int[] keysFromStrings(String[] keystrs) {
        int i;
        int[] result = new int[keystrs.length];
        String keystr = "";
        byte[] aesdecoded = null;
        for (i = 0; i < keystrs.length; i++) {
            keystr = "" + xorDecode("" + keystrs[i], "");
            keystr = "AAAA" + keystr + "";
            aesdecoded = null;
            try {
                aesdecoded = AesCipher.decodeString(keystr);
            } catch (DecodeException e) {
                AccountLog.warn("", "", "", e);
            }
            result[i] = bytesToInt(aesdecoded);
        }
        return result;
    }

    /**
     * Reads the first four bytes big-endian, so {1,2,3,4} gives 0x01020304 = 16909060.
     */
    private static int bytesToInt(byte[] bytes) {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result = (result << 8) | (bytes[i] & 255);
        }
        return result;
    }

    /**
     * Uses StreamCipher subkey byte 5 and the 16 keys from keyTableB.
     */
    public static byte[] encodeMsg(String msg) {
        return StreamCipher.encrypt(5, msg.getBytes(), keysFromStrings(keyTableB));
    }

    public static String decodeMsg(byte[] msg) {
        StreamCipher.decrypt(msg, keysFromStrings(keyTableB));
        // Decrypts in place and ignores the status code. It then drops the 8-byte header and
        // 2-byte checksum, so a 15-byte message yields 5 bytes of text.
        return new String(msg, 8, msg.length - 10);
    }

    public static String decodeMsgAlt(byte[] msg) {
        StreamCipher.decrypt(msg, keysFromStrings(keyTableA));
        return new String(msg, 8, msg.length - 10);
    }

    /**
     * Returns true only for a non-empty string with the expected prefix.
     */
    public static boolean isUsable(String msg) {
        if (StringUtils.isEmpty(msg) || !msg.startsWith("")) {
            return false;
        }
        return true;
    }
}
