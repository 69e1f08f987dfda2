/*
 * Starts the account sync jobs: ucid sync, ucid-game sync and account sync, in that order,
 * followed by a remote ucid history sync. A static flag lets start2 launch them only once. The SDK
 * launch mode decides the thread: 0 runs them on the caller's thread, and any other value starts a
 * new thread through InitTask.
 */
package cn.brivovia.gamemanager.biz.account.util;

import android.content.Context;

import cn.brivovia.gamemanager.biz.account.control.LoginManager;
import cn.brivovia.gamemanager.biz.account.database.SingletonProvider;
import cn.brivovia.gamemanager.biz.account.sync.store.AccountSyncJob;
import cn.brivovia.gamemanager.biz.account.sync.store.UcidGameSyncJob;
import cn.brivovia.gamemanager.biz.account.sync.store.UcidSyncJob;

public class AccountInitializer {
    
    private static boolean initialized = false;
    
    public static void start2(Context context) {
        try {
            if (!initialized) {
                // 为0时在当前线程执行，否则另起线程执行
                if (SingletonProvider.getSdkConfig().getLaunchMode() == 0) {
                    runTasks(context);
                } else {
                    
                    new Thread(new InitTask(context)).start();
                }
                // Set only after runTasks returns or the thread starts. An exception before this
                // point leaves it false, so a later call tries again.
                initialized = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    static void runTasks(Context context) {
        // 获取ucid
        new UcidSyncJob().sync();
        
        new UcidGameSyncJob().sync();

        // 获取帐号
        new AccountSyncJob().sync();
        
        // 同步ucid
        if (SingletonProvider.getSdkConfig().getLaunchMode() == 0) {
            // Reached only in launch mode 0, so a run on the background thread skips this remote
            // sync.
            LoginManager.syncUcidHistoryRemote(context);
        }
    }
}
