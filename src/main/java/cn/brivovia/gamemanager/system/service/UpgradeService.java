/*
 * Downloads an upgrade package in the background while showing a download notification under id 0.
 * onCreate posts that notification with a DownloadNotification layout; the first onStartCommand
 * reads the appUrl extra and runs a DownloadTask, while later starts only show a toast. A missing
 * URL cancels the notification and stops the service.
 */
package cn.brivovia.gamemanager.system.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;

/**
 * 后台下载升级包的服务
 */
public class UpgradeService extends Service {
    
    /**
     * Set by the first start command and never reset, so a service instance runs at most one
     * download.
     */
    private boolean started;
    
    long lastNotifyTime;
    
    Notification notification;
    
    cn.brivovia.gamemanager.module.download.DownloadNotification notificationLayout;

    @Override
    public void onCreate() {
        super.onCreate();
        
        notification = new Notification();
        notification.icon = R.drawable.notification_icon;
        notification.tickerText = "开始下载";
        notification.contentIntent = BrivoViaClientApplication.instance().getDownloadPendingIntent();

        notificationLayout = new cn.brivovia.gamemanager.module.download.DownloadNotification(BrivoViaClientApplication.instance());
        notificationLayout.title = getString(R.string.app_name);
        notification.contentView = notificationLayout.buildRemoteViews();
         
        // Id 0 is also what onStartCommand cancels when appUrl is missing.
        BrivoViaClientApplication.instance().getNotificationManager().notify(0, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (started) {
            Toast.makeText(UpgradeService.this, "已启动后台下载, 请稍候.",
                    Toast.LENGTH_SHORT).show();
        } else {
            started = true;
            
            String url = intent.getStringExtra("appUrl");
            if (url == null) {
                Toast.makeText(UpgradeService.this, "更新地址出错.",
                        Toast.LENGTH_SHORT).show();
                BrivoViaClientApplication.instance().getNotificationManager().cancel(0);
                stopSelf();
            } else {
                DownloadTask task = new DownloadTask(UpgradeService.this);
                task.execute(new String[] {url});
            }
        }
        // START_REDELIVER_INTENT makes the system resend the last intent if the process is killed,
        // so appUrl is read again and, with started false in the new instance, the download begins
        // anew.
        return START_REDELIVER_INTENT;
    }
}
