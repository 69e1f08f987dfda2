/*
 * Starts a background logcat dump by handing a LogcatDumpTask to TaskExecutor.
 */
package cn.brivovia.gamemanager.biz.debug;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;

public class DebugLogStarter {

    public static void start() {
        TaskExecutor.execute(new LogcatDumpTask());
    }
}
