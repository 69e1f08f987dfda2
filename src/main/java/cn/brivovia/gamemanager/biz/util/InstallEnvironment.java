package cn.brivovia.gamemanager.biz.util;

import java.io.File;
import java.io.OutputStream;

/**
 * Root shell helpers for silent installs. Commands run in one "su" shell; StreamReaderThread
 * collects their output up to the BRIVOVIA_CMD_END marker and wakes the caller through lock.
 */
public class InstallEnvironment {

    static final Object lock = new Object();

    private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su" };

    /** Whether an su binary is present. */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Whether su grants a root shell (asks the user on first use). */
    public static boolean hasRootPermission() {
        if (!isRooted()) {
            return false;
        }
        String output = runAsRoot("id");
        return output != null && output.contains("uid=0");
    }

    public static boolean canInstallSilently() {
        return hasRootPermission();
    }

    /** Installs the apk at path through pm in a root shell; true on success. */
    public static boolean install(String path) {
        if (!isRooted()) {
            return false;
        }
        String output = runAsRoot("pm install -r \"" + path + "\"");
        return output != null && output.contains("Success");
    }

    /**
     * @return the command's output, or null when the shell could not be run or read
     */
    private static String runAsRoot(String command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            StreamReaderThread reader = new StreamReaderThread(process.getInputStream());
            synchronized (lock) {
                reader.start();
                OutputStream os = process.getOutputStream();
                os.write((command + " 2>&1\necho BRIVOVIA_CMD_END\nexit\n").getBytes("UTF-8"));
                os.flush();
                os.close();
            }
            reader.join();
            return reader.getOutput();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
