/*
 * Encrypts a byte array under an RSA public key supplied as X.509-encoded bytes, using PKCS#1 v1.5
 * padding.
 */
package cn.brivovia.gamemanager.biz.account.a.h.crypto;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptor {
    public static byte[] encrypt(byte[] sourceKey, byte[] bytePublicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytePublicKey));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Mode 1 is Cipher.ENCRYPT_MODE. With PKCS#1 padding, the input must be at least 11 bytes
        // shorter than the key's modulus size.
        cipher.init(1, publicKey);
        return cipher.doFinal(sourceKey);
    }
}
