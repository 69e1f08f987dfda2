/*
 * A keyed byte stream cipher with an 8-byte header and a 2-byte checksum trailer. The header holds
 * three fixed marker bytes, a caller-chosen subkey byte, and four random bytes. Four more values
 * are derived from the random bytes, and these eight values drive the keystream. The key array
 * must hold at least 16 ints: the first 8 form the running keystream state and the next 8 are
 * added to it every eight bytes. decrypt reverses encrypt in place and checks the trailer.
 */
package cn.brivovia.gamemanager.biz.account.a.h.crypto;

import java.security.SecureRandom;

public class StreamCipher {
    /**
     * Output length is data length plus 10. For example, 10 data bytes give 20 output bytes, and
     * the keystream advances before data indexes 0 and 8.
     */
    public static final byte[] encrypt(int subkey, byte[] data, int[] key) {
        int i;
        int[] key1 = new int[8];
        System.arraycopy(key, 0, key1, 0, 8);
        int[] key2 = new int[8];
        System.arraycopy(key, 8, key2, 0, 8);
        byte[] subkeys = new byte[8];
        int rand = new SecureRandom().nextInt();
        subkeys[0] = (byte) ((rand >> 24) & 255);
        subkeys[1] = (byte) ((rand >> 16) & 255);
        subkeys[2] = (byte) ((rand >> 8) & 255);
        subkeys[3] = (byte) (rand & 255);
        // The same derivation runs in decrypt, so only the four random bytes need to travel in the
        // header.
        subkeys[4] = (byte) ((subkeys[0] + 87) % 256);
        subkeys[5] = (byte) ((subkeys[1] + 29) % 256);
        subkeys[6] = (byte) ((subkeys[2] + 171) % 256);
        subkeys[7] = (byte) ((subkeys[3] + 148) % 256);
        int dLength = data.length;
        byte[] encoded = new byte[(dLength + 10)];
        encoded[0] = (byte) 109;
        encoded[1] = (byte) 57;
        encoded[2] = (byte) 48;
        encoded[3] = (byte) subkey;
        encoded[4] = subkeys[0];
        encoded[5] = subkeys[1];
        encoded[6] = subkeys[2];
        encoded[7] = subkeys[3];
        int check = 0;
        for (i = 0; i < dLength; i++) {
            if (i % 8 == 0) {
                key1[0] = ((key1[0] + key2[0]) + subkeys[0]) % 256;
                key1[1] = ((key1[1] + key2[1]) + subkeys[1]) % 256;
                key1[2] = ((key1[2] + key2[2]) + subkeys[2]) % 256;
                key1[3] = ((key1[3] + key2[3]) + subkeys[3]) % 256;
                key1[4] = ((key1[4] + key2[4]) + subkeys[4]) % 256;
                key1[5] = ((key1[5] + key2[5]) + subkeys[5]) % 256;
                key1[6] = ((key1[6] + key2[6]) + subkeys[6]) % 256;
                key1[7] = ((key1[7] + key2[7]) + subkeys[7]) % 256;
            }
            int c = data[i] & 255;
            encoded[i + 8] = (byte) ((key1[i % 8] ^ c) & 255);
            // The checksum is the XOR of all plaintext bytes. It is mixed with the final key1[0]
            // and key1[1] to form the two trailer bytes.
            check ^= c;
        }
        encoded[dLength + 8] = (byte) ((key1[0] ^ check) & 255);
        encoded[(dLength + 8) + 1] = (byte) ((check ^ key1[1]) & 255);
        return encoded;
    }

    // Decrypts in place; returns 0, or -1 for null input, -2 for a bad header, -3 for a checksum mismatch
    public static final int decrypt(byte[] data, int[] key) {
        int i;
        if (data == null) {
            return -1;
        }
        int dLength = data.length;
        // Ten bytes is the minimum, a header and trailer with no payload. Byte 3, the subkey, is
        // not checked.
        if (dLength < 10 || data[0] != (byte) 109 || data[1] != (byte) 57 || data[2] != (byte) 48) {
            return -2;
        }
        int[] key1 = new int[8];
        System.arraycopy(key, 0, key1, 0, 8);
        int[] key2 = new int[8];
        System.arraycopy(key, 8, key2, 0, 8);
        byte[] subkeys = new byte[8];
        subkeys[0] = data[4];
        subkeys[1] = data[5];
        subkeys[2] = data[6];
        subkeys[3] = data[7];
        subkeys[4] = (byte) ((subkeys[0] + 87) % 256);
        subkeys[5] = (byte) ((subkeys[1] + 29) % 256);
        subkeys[6] = (byte) ((subkeys[2] + 171) % 256);
        subkeys[7] = (byte) ((subkeys[3] + 148) % 256);
        int check = 0;
        // Because the header is 8 bytes, index i here matches plaintext index i-8 with the same i
        // % 8. The keystream therefore advances at the same points as in encrypt.
        for (i = 8; i < dLength - 2; i++) {
            if (i % 8 == 0) {
                key1[0] = ((key1[0] + key2[0]) + subkeys[0]) % 256;
                key1[1] = ((key1[1] + key2[1]) + subkeys[1]) % 256;
                key1[2] = ((key1[2] + key2[2]) + subkeys[2]) % 256;
                key1[3] = ((key1[3] + key2[3]) + subkeys[3]) % 256;
                key1[4] = ((key1[4] + key2[4]) + subkeys[4]) % 256;
                key1[5] = ((key1[5] + key2[5]) + subkeys[5]) % 256;
                key1[6] = ((key1[6] + key2[6]) + subkeys[6]) % 256;
                key1[7] = ((key1[7] + key2[7]) + subkeys[7]) % 256;
            }
            int t = data[i] ^ key1[i % 8];
            data[i] = (byte) (t & 255);
            check ^= t;
        }
        // A mismatch still leaves the bytes already decrypted in data.
        if (data[dLength - 2] != ((byte) ((key1[0] ^ check) & 255)) || data[dLength - 1] != ((byte) ((check ^ key1[1]) & 255))) {
            return -3;
        }
        return 0;
    }

    /**
     * Checks only the first two marker bytes. It does not check the third marker or the 10-byte
     * minimum that decrypt requires.
     */
    public static boolean isEncoded(byte[] data) {
        if (data != null && data.length >= 2 && ((char) data[0]) == 'm' && ((char) data[1]) == '9') {
            return true;
        }
        return false;
    }
}
