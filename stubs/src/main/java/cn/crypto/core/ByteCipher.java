package cn.crypto.core;

/**
 * Stand-in for the outside cipher library (cn.crypto.core.ByteCipher) that the client uses for
 * its hidden channel data. That library is not available, so this stand-in deciphers and
 * enciphers nothing: every call fails with UnsupportedOperationException, and callers take
 * their no-channel-data path.
 */
public final class ByteCipher {

    private ByteCipher() {
    }

    /** Would decipher data in place with the key; not available. */
    public static void decrypt(byte[] data, int[] key) {
        throw new UnsupportedOperationException("cn.crypto.core.ByteCipher is not available");
    }

    /** Would encipher data with the key in the given mode; not available. */
    public static byte[] encrypt(int mode, byte[] data, int[] key) {
        throw new UnsupportedOperationException("cn.crypto.core.ByteCipher is not available");
    }
}
