/*
 * Holds the mutable display fields of one download notification and turns them into RemoteViews
 * for the custom_notification layout. Callers set the public text, icon, progress and visibility
 * fields, may call createActionIntent, and then call buildRemoteViews. Each build reads the
 * current field values, so one object can be rebuilt after changes. Text, button and progress
 * content are written only when their view is VISIBLE, and hidden views keep whatever they showed
 * before.
 */
package cn.brivovia.gamemanager.module.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.system.service.DownloadService;

/**
 * 下载通知类，保存下载通知的基本信息
 */
public class DownloadNotification {

    private Context context;

    /** 通知标题 */
    public String title = "";
    /** 第一条信息 */
    public String text1 = "";
    /** 第二条信息 */
    public String text2 = "";
    /** 时间信息 */
    public String time = "";
    /** 按钮文字 */
    public String actionText = "暂停";
    /** 按钮点击事件 */
    public PendingIntent actionIntent = null;
    /** 状态图标 */
    public int stateIconRes = R.drawable.icon_download;
    /** 进度条的值 */
    public int progressValue = 0;

    // 是否显示操作按钮
    public int actionVisibility = View.GONE;
    // 是否显示进度条
    public int progressVisibility = View.GONE;
    // 是否显示第一行的文字
    public int text1Visibility = View.VISIBLE;
    // 是否显示第二行的文字
    public int text2Visibility = View.VISIBLE;
    // 是否显示网络状态图标
    public int networkIconVisibility = View.GONE;
    // 是否显示无限循环的进度条
    public int indeterminateVisibility = View.GONE;


    public DownloadNotification(Context context) {
        this.context = context;
    }

    /**
     * 创建通知远程视图
     */
    public RemoteViews buildRemoteViews() {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.custom_notification);

        // Title
        view.setTextViewText(R.id.tvNotifTitle, title);

        // Text1
        view.setViewVisibility(R.id.tvNotifText1, text1Visibility);
        if (text1Visibility == View.VISIBLE) {
            view.setTextViewText(R.id.tvNotifText1, text1);
        }

        // Time
        view.setTextViewText(R.id.tvNotifTime, time);

        // Button
        actionVisibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                actionVisibility : View.GONE;
        // Before Honeycomb the field itself has just been set to GONE, so the button stays hidden
        // on every later build as well, and its text and intent are never set.
        view.setViewVisibility(R.id.btnAction, actionVisibility);
        if (actionVisibility == View.VISIBLE) {
            view.setTextViewText(R.id.btnAction, actionText);
            if (actionIntent != null) {
                view.setOnClickPendingIntent(R.id.btnAction, actionIntent);
            }
        }

        // Icon
        view.setImageViewResource(R.id.ivStateIcon, stateIconRes);

        // Text2
        view.setViewVisibility(R.id.tvNotifText2, text2Visibility);
        if (text2Visibility == View.VISIBLE) {
            view.setTextViewText(R.id.tvNotifText2, text2);
        }

        // Progress
        view.setViewVisibility(R.id.progressBarWrapper, progressVisibility);
        if (progressVisibility == View.VISIBLE) {
            // The maximum is fixed at 100, so progressValue is a percentage. For example, 45 fills
            // 45 of 100.
            view.setProgressBar(R.id.progressBar, 100, progressValue, false);
        }

        // Network Icon
        view.setViewVisibility(R.id.ivNetworkIcon, networkIconVisibility);
        if (networkIconVisibility == View.VISIBLE) {
            NetworkState networkState = NetworkStateHelper.getNetworkState();
            // WIFI shows the wifi icon and any other available network shows the non-wifi icon.
            // With no network the icon is hidden even though networkIconVisibility is VISIBLE.
            if (networkState == NetworkState.WIFI) {
                view.setImageViewResource(R.id.ivNetworkIcon, R.drawable.icon_notify_wifi);
            } else if (networkState.isAvailable()) {
                view.setImageViewResource(R.id.ivNetworkIcon, R.drawable.icon_notify_nowifi);
            } else {
                view.setViewVisibility(R.id.ivNetworkIcon, View.GONE);
            }
        }

        // Indeterminate ProgressBar
        view.setViewVisibility(R.id.indeterminateProgressBarWrapper, indeterminateVisibility);

        return view;
    }

    /**
     * 创建通知按钮点击事件意图
     */
    public void createActionIntent(int action, int gameId, String pkgName) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("notify_btn_action", action);
        intent.putExtra("gameId", gameId);
        intent.putExtra("pkgName", pkgName);
        // Setting the type to the game id makes intents for different games unequal under
        // Intent.filterEquals. With request code 0 and FLAG_UPDATE_CURRENT, each game therefore
        // keeps its own PendingIntent instead of overwriting another game's extras.
        intent.setType(String.valueOf(gameId));
        actionIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
