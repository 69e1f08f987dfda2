/*
 * Checked exception thrown by AesCipher.decodeString and caught by its callers in this package.
 */
package cn.brivovia.gamemanager.biz.account.a.h.crypto;

public class DecodeException extends Exception {
    public DecodeException() {
    }

    public DecodeException(String detailMessage) {
        super(detailMessage);
    }
}
