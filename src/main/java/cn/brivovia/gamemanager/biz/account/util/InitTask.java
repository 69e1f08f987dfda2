/*
 * Runnable that runs AccountInitializer's start-up sync jobs on whichever thread executes it.
 */
package cn.brivovia.gamemanager.biz.account.util;

import android.content.Context;

final class InitTask implements Runnable {

    final Context context;

    InitTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        AccountInitializer.runTasks(this.context);

    }

}
