package cn.brivovia.gamemanager.biz.account.control;

import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.database.SingletonProvider;
import cn.brivovia.gamemanager.biz.account.sync.store.UcidHistoryDao;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.util.AccountInitializer;
import cn.brivovia.gamemanager.biz.account.model.SessionState;

final class InitTask implements Runnable {
    final AccountCallback callback;
    
    InitTask(AccountCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Config load, device check, password migration and history start all finish before
     * isSdkReady is set. If any of them throws, isSdkReady stays unset and onInitFinished still reports the failure.
     */
    @Override
    public void run() {
        try {
            // step1: 加载系统配置
            SystemConfigCtrl.loadLocalSystemConfig();
            
            // 验证设备状态
            DeviceVerifyCtrl.verifyDevice();
            
            // 密码迁移
            UcidHistoryDao ucidHistoryDao = SingletonProvider.getSdkConfig();
            ucidHistoryDao.migratePasswords();

            AccountInitializer.start2(SystemUtil.getContext());
            AccountLog.debug("InitCtrl", "init", "迁移登录历史结束");

            SessionState.isSdkReady = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            InitController.onInitFinished(callback);
        }
    }
}
