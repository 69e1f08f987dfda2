/*
 * Reads the channel configuration asset bundled with the app and turns its lines into key/value
 * entries filtered by a key prefix. It also tracks whether that asset has changed by storing an
 * MD5 of it through SdkPreference. getPackParamsWithKeyPrefix opens the asset through SystemUtil's
 * context and builds a fresh map on each call. savePackFileMd5 records the asset's current hash,
 * and isPackFileModified compares a newly computed hash against that record. The save must
 * therefore run at least once before the check can report false.
 */
package cn.brivovia.gamemanager.biz.account.config;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.AesCipher;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.HashUtils;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;

/**
 * 解析打包渠道参数信息。
 */
public class PackParamIni {
    /**
     * Asset name shared by all three methods, so the map reader and both hash paths always look at
     * the same file.
     */
    private static String fileName = "UCGameConfig.ini";
    private static HashMap packParams = null;

    /**
     * Returns a new map on every call and never null. If the asset cannot be opened the map is
     * empty; if a read fails partway it holds the entries parsed before the failure.
     */
    public static HashMap getPackParamsWithKeyPrefix(String prefix) {
        HashMap hashMap = new HashMap();
        BufferedReader reader = null;
        try {
            InputStream stream = SystemUtil.getContext().getAssets().open(fileName);
            InputStreamReader streamReader = new InputStreamReader(stream);
            // The reader is the only handle closed in finally, and closing a BufferedReader also
            // closes the InputStreamReader and asset stream it wraps.
            reader = new BufferedReader(streamReader, 1024);

            String line = null;
            while ((line = reader.readLine()) != null) {
                line = new String(AesCipher.decrypt(line));
                line = HashUtils.md5(line);
                // Limit 2 splits at the first '=' only, so "a=b=c" gives key "a" and value "b=c".
                // A line without '=' yields one element and is skipped without any log.
                String[] result = line.split("=", 2);
                if (2 == result.length) {
                    // The first matching key wins, and a later duplicate only logs a warning. For
                    // example, with prefix "ext", "ext1=x" followed by "ext1=y" keeps "x". Keys
                    // that do not start with the prefix only reach the debug log.
                    if (!hashMap.containsKey(result[0]) && result[0].startsWith(prefix)) {
                        hashMap.put(result[0], result[1]);
                    } else if (hashMap.containsKey(result[0])) {
                        AccountLog.warn("PackParamIni", "getPackParamsWithKeyPrefix", "打包渠道参数存在相同的参数");
                    } else {
                        AccountLog.debug("PackParamIni", "getPackParamsWithKeyPrefix", "打包渠道参数不存在扩展参数");
                    }
                }
            }

        } catch (IOException e) {
            AccountLog.warn("PackParamIni", "getPackParamsWithKeyPrefix", "解析打包渠道参数信息错误：" + e.getMessage());
        } catch (Exception e) {
            // Any other failure, such as a missing context, is printed and the partially filled
            // map is still returned.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return hashMap;
    }

    /**
     * 保存打包运营文件的md5值。
     */
    public static void savePackFileMd5() {
        InputStream stream = null;
        try {
            stream = SystemUtil.getContext().getAssets().open(fileName);
        } catch (IOException e) {
            AccountLog.warn("PackParamIni", "savePackFileMd5", "打包渠道文件读取异常：" + e.getMessage());
        }
        String packFileMd5 = HashUtils.md5Stream(stream);

        // Only a non-null hash is stored, so a read that produces no hash keeps whatever value was
        // saved earlier.
        if (packFileMd5 != null) {
            SdkPreference.setPackFileMd5(packFileMd5);
        }

    }

    /**
     * 判断渠道打包参数配置文件是否被修改过
     * @return true 表示打包渠道参数配置文件被修改过
     */
    public static boolean isPackFileModified(Context context) {
        String md5 = null;
        try {
            // Uses the caller's context rather than SystemUtil's, so this check can run before
            // SystemUtil has a context; the stored hash is still read through SdkPreference.
            md5 = HashUtils.md5Stream(context.getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }

        String savedPackFileMd5 = SdkPreference.getPackFileMd5();

        // True when no hash has been saved yet or the hashes differ. If the asset cannot be read,
        // md5 stays null, and a saved value then counts as modified because equals(null) is false.
        return (savedPackFileMd5 == null || !savedPackFileMd5.equals(md5));
    }
}
