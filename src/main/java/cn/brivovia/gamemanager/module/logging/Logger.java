/*
 * Static logging front end. Each level method asks LogLevelManager separately whether to print to
 * logcat and whether to upload, and tags lines with the calling class, method and line number.
 * WebView console messages enter through logConsole, which maps their level to an Android priority
 * and tags them with the page path and line. isDebugEnabled reports whether DEBUG output is
 * printed.
 */
package cn.brivovia.gamemanager.module.logging;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.util.PageNavigator;

public class Logger {

    /**
     * For DEBUG Type.
     */
    private static final int debugLevel = ConsoleMessage.MessageLevel.DEBUG
            .ordinal();

    /**
     * For LOG Type.
     */
    private static final int logLevel = ConsoleMessage.MessageLevel.LOG
            .ordinal();

    /**
     * For TIP Type.
     */
    private static final int tipLevel = ConsoleMessage.MessageLevel.TIP
            .ordinal();

    /**
     * For WARNING Type.
     */
    private static final int warnLevel = ConsoleMessage.MessageLevel.WARNING
            .ordinal();

    /**
     * For ERROR Type.
     */
    private static final int errorLevel = ConsoleMessage.MessageLevel.ERROR
            .ordinal();

    /**
     * A null msg becomes the text "null" through string concatenation before it reaches logcat.
     * The upload receives that text only when the print check also passed; otherwise it gets null.
     */
    public static void debug(String msg) {

        if (LogLevelManager.isPrintable(Log.DEBUG)) {
            if (null == msg) {
                msg = "" + msg;
            }
            Log.d(callerTag(), msg);
        }

        if (LogLevelManager.isUploadable(Log.DEBUG)) {
            sendRemote(Log.DEBUG, callerTag(), msg);
        }
    }

    public static void info(String msg) {

        if (LogLevelManager.isPrintable(Log.INFO)) {
            if (null == msg) {
                msg = "" + msg;
            }
            Log.i(callerTag(), msg);
        }

        if (LogLevelManager.isUploadable(Log.INFO)) {
            sendRemote(Log.INFO, callerTag(), msg);
        }
    }

    public static void warn(String msg) {

        if (LogLevelManager.isPrintable(Log.WARN)) {
            if (null == msg) {
                msg = "" + msg;
            }
            Log.w(callerTag(), msg);
        }

        if (LogLevelManager.isUploadable(Log.WARN)) {
            sendRemote(Log.WARN, callerTag(), msg);
        }
    }

    public static void error(String msg) {

        if (LogLevelManager.isPrintable(Log.ERROR)) {
            if (null == msg) {
                msg = "" + msg;
            }
            Log.e(callerTag(), msg);
        }

        if (LogLevelManager.isUploadable(Log.ERROR)) {
            sendRemote(Log.ERROR, callerTag(), msg);
        }
    }

    /**
     * Prints the stack trace to standard error rather than logcat, and uploads the exception's
     * toString with its class name as the tag.
     */
    public static void exception(Throwable throwable) {

        if (LogLevelManager.isPrintable(Log.ERROR)) {
            throwable.printStackTrace();
        }

        if (LogLevelManager.isUploadable(Log.ERROR)) {
            sendRemote(Log.ERROR, throwable.getClass().getName(),
                    throwable.toString());
        }
    }

    public static void verbose(String msg) {

        if (LogLevelManager.isPrintable(Log.VERBOSE)) {
            if (null == msg) {
                msg = "" + msg;
            }
            Log.v(callerTag(), msg);
        }

        if (LogLevelManager.isUploadable(Log.VERBOSE)) {
            sendRemote(Log.VERBOSE, callerTag(), msg);
        }
    }

    public static boolean isDebugEnabled() {
        return LogLevelManager.isVerbose();
    }

    /**
     * Unknown console levels map to 0, which is below VERBOSE; printLog has no case for 0, so such
     * messages are never printed.
     */
    public static void logConsole(ConsoleMessage cm) {
        int level = toAndroidLevel(cm.messageLevel().ordinal());

        if (LogLevelManager.isPrintable(level)) {
            printLog(level, h5Tag(cm), cm.message());
        }

        if (LogLevelManager.isUploadable(level)) {
            sendRemote(level, h5Tag(cm), cm.message());
        }
    }

    private static String callerTag() {
        // 取调用日志方法的代码所在的栈帧
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        StackTraceElement caller = traces[4];

        String clsName = caller.getClassName();
        clsName = clsName.substring(clsName.lastIndexOf('.') + 1);

        return clsName + "." + caller.getMethodName() + "#"
                + caller.getLineNumber();

    }

    private static String h5Tag(ConsoleMessage cm) {

        String tag;

        if (!TextUtils.isEmpty(cm.sourceId())) {

            try {
                tag = String.format(
                        "H5[%s](%d)",
                        cm.sourceId().replace(
                                PageNavigator.getHtmlRootUrl(BrivoViaClientApplication.instance()) + "/", ""),
                        cm.lineNumber());
            } catch (Exception e) {
                tag = "H5";
                warn("getH5Tag Exception " + e);
            }
            debug("tag is " + tag);
        } else {
            tag = "H5";
            warn("tag is null");
        }

        return tag;
    }

    /**
     * Writes to logcat at the given Android priority; any other value, such as 0 from
     * toAndroidLevel, writes nothing.
     */
    private static void printLog(int level, String tag, String msg) {

        if (null == msg) {
            msg = "" + msg;
        }

        switch (level) {
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.ERROR:
                Log.e(tag, msg);
                break;
            default:
                break;
        }

    }

    private static void sendRemote(int level, String tag, String msg) {
    }

    /**
     * 将 ConsoleMessage 的级别转换为 android.util.Log 的级别，未知级别返回 0
     */
    private static int toAndroidLevel(int level) {

        int retLevel = 0;

        if (level == logLevel) {
            retLevel = Log.INFO;
        } else if (level == warnLevel) {
            retLevel = Log.WARN;
        } else if (level == errorLevel) {
            retLevel = Log.ERROR;
        } else if (level == tipLevel || level == debugLevel) {
            retLevel = Log.DEBUG;
        }

        return retLevel;
    }

}
