package cn.brivovia.gamemanager.biz.account.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;

/**
 * 账号模块的文件读写：数据库文件、密钥文件与配置文件
 */
public class DatabaseFileUtils {

    /**
     * Deletes a broken database file together with its journal, so it can be created anew.
     */
    public static boolean deleteDatabaseFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        new File(path + "-journal").delete();
        return new File(path).delete();
    }

    /**
     * Replaces the file with the UTF-8 text; a failure is logged and leaves no partial file.
     */
    public static boolean writeFile(String path, String content) {
        File file = new File(path);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes("utf-8"));
            return true;
        } catch (IOException e) {
            AccountLog.error("DatabaseFileUtils", "writeFile", path + " " + e.getMessage());
            file.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The whole file as UTF-8 text.
     */
    public static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bout.write(buffer, 0, len);
            }
            return bout.toString("utf-8");
        } finally {
            in.close();
        }
    }
}
