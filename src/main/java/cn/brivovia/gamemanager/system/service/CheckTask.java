/*
 * On each CheckService alarm, restarts every class in CheckService.mList whose service JsonUtils
 * reports as not running.
 */
package cn.brivovia.gamemanager.system.service;

import android.content.Context;
import android.content.Intent;

import cn.brivovia.gamemanager.lib.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Run on each CheckService alarm: starts again every registered service that is not running.
 */
class CheckTask implements Runnable {
    final CheckService receiver;
    final Intent intent;
    final Context context;

    CheckTask(CheckService receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        List services;
        // The list is copied while holding the CheckService class lock, so the checks and
        // startService calls run on a stable snapshot outside the lock.
        synchronized (CheckService.class) {
            services = new ArrayList(CheckService.mList);
        }
        for (int i = 0; i < services.size(); i++) {
            Class clazz = (Class) services.get(i);
            if (!JsonUtils.isServiceRunning(context, clazz.getName())) {
                context.startService(new Intent(context, clazz));
            }
        }
    }
}
