/*
 * Exposes three file queries that are implemented in the native library util, which is loaded when
 * the class is first initialized.
 */
package cn.brivovia.gamemanager.biz.util;

/**
 * 工具类，作为统一访问native方法的入口
 */
public class NativeUtil {
    
    static {
        try {
            System.loadLibrary("util");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static native boolean fileExists(String path);
    
    public static native long lastAccessTime(String path);
    
    public static native String getMd5(String path);

}
