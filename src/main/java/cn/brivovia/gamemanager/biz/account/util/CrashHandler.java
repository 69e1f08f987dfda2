/*
 * Handles any uncaught exception by printing its stack trace and closing all database connections.
 * It then shows a toast, waits three seconds, sends the user to the home screen and ends the
 * process. An exception thrown during these steps is printed and not rethrown.
 */
package cn.brivovia.gamemanager.biz.account.util;

import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

import cn.brivovia.gamemanager.biz.account.database.DatabaseConnections;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;

final class CrashHandler implements Thread.UncaughtExceptionHandler {

    final Context context;

    CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);
            printWriter.close();
            stringWriter.close();
            Exception e = new Exception(ex);
            e.printStackTrace();

            DatabaseConnections.closeAll();

            SystemUtil.showToast("很抱歉，程序出现异常，即将退出。");
            // Blocks the crashing thread for 3000 ms so the toast is visible before the process
            // ends.
            Thread.sleep(3000);
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(startMain);
            // exit(0) normally ends the process here; killProcess runs only if exit returns.
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

}
