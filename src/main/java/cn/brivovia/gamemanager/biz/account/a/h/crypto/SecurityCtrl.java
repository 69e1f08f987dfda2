/*
 * Manages a versioned RSA public key and uses it to encrypt payloads tied to the device. The key
 * text has the form "version|encoded key". It comes from the server through updateKey, is stored
 * in a file under the app's files directory, and is read back by loadKey, which falls back to a
 * bundled asset. encode makes sure a key is loaded, prefixes the data with part of the device-id
 * hash, encrypts it with RSA, and adds the key version in front.
 */
package cn.brivovia.gamemanager.biz.account.a.h.crypto;

import android.text.TextUtils;

import cn.brivovia.gamemanager.biz.account.core.http.SdkHttpWorker;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.core.http.ServerUrls;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.util.DatabaseFileUtils;
import cn.brivovia.gamemanager.biz.account.sdk.DeviceInfo;
import cn.brivovia.gamemanager.biz.account.model.SessionState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public class SecurityCtrl {
    /**
     * Reading this in the static block requires SessionState.appContext to be set before the class
     * is first used.
     */
    public static final String keyFilePath;
    /**
     * Holds the X.509 public-key bytes that rsaEncrypt passes to RsaEncryptor, not a symmetric
     * key.
     */
    public static byte[] secretKey;
    /**
     * Stays -1 until loadKey parses a version.
     */
    public static int keyVersion;

    static {
    	keyFilePath = SessionState.appContext.getFilesDir().getAbsolutePath() + File.separator + "uc_key.txt";
    	keyVersion = -1;
    }

    /**
     * Asks the server for a new key. It stores and reloads the key only when the response succeeds
     * and carries a non-empty securityKey.
     */
    public static boolean updateKey() {
        boolean isSuccess = false;
        SdkResponse response = SdkHttpWorker.sendJson(ServerUrls.getBaseUrl(), "config.getSecurityKey", new JSONObject().toString(), DeviceInfo.appVersion);
        if (response.isSuccess()) {
            String newKey = ((JSONObject) response.getData()).optString("securityKey");
            if (!TextUtils.isEmpty(newKey)) {
                storeKey(newKey);
                loadKey();
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Compares against the stored file's content and treats a missing file as a change.
     */
    public static boolean isKeyChanged(String newKey) {
        String orignKey = "";
        File file = new File(keyFilePath);
        if (file.exists()) {
            try {
                orignKey = DatabaseFileUtils.readFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return !orignKey.equals(newKey);
        }
        return true;
    }

    /**
     * Skips the write when the content is unchanged and always returns true.
     */
    public static boolean storeKey(String key) {
        if (isKeyChanged(key)) {
            writeFile(keyFilePath, key);
        }
        return true;
    }

    /**
     * Replaces any existing file and writes the text as UTF-8. Errors are only printed.
     */
    private static void writeFile(String filePath, String str) {
        try {
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            fileOutputStream.write(str.getBytes("utf-8"));
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored file takes precedence over the asset. Parse and decode errors are printed, and
     * keyVersion and secretKey keep their previous values.
     */
    public static void loadKey() {
        File file = new File(keyFilePath);
        try {
            String line;
            if (file.exists()) {
                line = DatabaseFileUtils.readFile(file);
            } else {
                line = new BufferedReader(new InputStreamReader(SessionState.appContext.getAssets().open("")), 1024).readLine();
            }
            if (line != null) {
                // For example, "3|abc" sets keyVersion to 3 and secretKey to the bytes AesCipher
                // decodes from "abc".
                String[] s = line.split("\\|");
                keyVersion = Integer.parseInt(s[0]);
                secretKey = AesCipher.decodeString(s[1]);
                return;
            }
            AccountLog.debug("SecurityCtrl", "loadKey", "assets目录没有uc_key.txt");
        } catch (DecodeException e) {
            e.printStackTrace();
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }

    private static byte[] rsaEncrypt(byte[] input) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return RsaEncryptor.encrypt(input, secretKey);
    }

    private static String encryptWithKey(String input) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return AesCipher.encodeBytes(rsaEncrypt(input.getBytes("utf-8")));
    }

    private static String encodeWithNonce(String data, String deviceId) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Produces a number from 100000 to 999999, because random() lies in [0,1) and the result
        // is rounded.
        String nonce = String.valueOf(Math.round((Math.random() * 899999.0d) + 100000.0d));
        // Takes 16 hex characters, starting from the second one, of the device id's hash. The
        // plaintext is then "hash|nonce|data".
        String source = HashUtils.md5(deviceId).substring(1, 17) + "|" + nonce + "|" + data;
        return keyVersion + "|" + encryptWithKey(source);
    }

    private static String encodeWithoutNonce(String data, String deviceId) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Same layout as the nonce variant, but with an empty nonce field, giving "hash||data".
        String source = HashUtils.md5(deviceId).substring(1, 17) + "||" + data;
        return keyVersion + "|" + encryptWithKey(source);
    }

    /**
     * ver 1 omits the nonce and ver 2 includes one; any other value returns "". The result looks
     * like "3|" plus the AesCipher-encoded RSA ciphertext.
     */
    public static String encode(int ver, String data) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key is loaded when none is present, and also whenever keyVersion is positive. After
        // a successful load, each call therefore reads the key again.
        if (secretKey == null || keyVersion > 0) {
            loadKey();
        }
        String deviceId = DeviceInfo.getDeviceId(SessionState.appContext);
        String value = "";
        switch (ver) {
            case 1:
                value = encodeWithoutNonce(data, deviceId);
                break;
            case 2:
                value = encodeWithNonce(data, deviceId);
                break;
        }
        return value;
    }
}
