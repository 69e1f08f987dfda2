/*
 * Turns a download record's status codes into the text, button labels and view visibilities of one
 * download row or grid cell, and applies them to a DownloadViewHolder. The constructor reads every
 * label from resources once, and getInstance caches one renderer, so each later render does no
 * resource lookups. renderState picks a state from one of two code tables on the record. It fills
 * local defaults per state, then writes them to the holder, with the mode deciding which views
 * change. In list mode the status line, percent text, network icon and bar are set; in grid mode
 * the speedText label and bar are set.
 */
package cn.brivovia.gamemanager.biz.h.download;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;

public class DownloadStateRenderer {

    /**
     * The shared renderer that getInstance creates on its first call and returns on every call
     * after.
     */
    private static DownloadStateRenderer instance;

    /**
     * Mode values that renderState compares with ==; DownloadViewUpdater passes MODE_GRID for a
     * GameDownloadAdapter and MODE_LIST for any other adapter.
     */
    public static int MODE_LIST = 0;
    public static int MODE_GRID = 1;

    private Context context;
    private String initText;
    private String downloadingText;
    private String stoppedText;
    private String installingText;
    private String extractingText;
    private String extractingTipsText;
    private String completedText;
    private String addedQueueTipText;
    private String autoPauseTipText;
    private String waitDownloadTipText;
    private String notWifiText;
    private String retryFailedText;
    private String retryNetworkUnavailableText;
    private String extractFailedText;
    private String extractFailedNoSpaceText;
    private String installFailedText;
    private String waitingForDownloadText;
    private String extractingErrorText;
    private String installErrorText;

    private String pauseText;
    private String resumeText;
    private String installText;
    private String retryText;
    private String downloadText;

    /**
     * The first call builds the renderer from the application context, so the cached instance
     * holds no Activity; later calls ignore their context argument.
     */
    public static DownloadStateRenderer getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadStateRenderer(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Every label is resolved here once, so the text matches the resources in effect when the
     * renderer was built.
     */
    public DownloadStateRenderer(Context context) {

        this.context = context;

        Resources res = this.context.getResources();

        initText = res.getString(R.string.init_for_download);

        downloadingText = res.getString(R.string.downloading);

        stoppedText = res.getString(R.string.stopped);

        installingText = res.getString(R.string.installing);

        extractingText = res.getString(R.string.extracting);

        extractingTipsText = res.getString(R.string.extracting_tips);

        completedText = res.getString(R.string.mygame_download_manager_state_completed);

        addedQueueTipText = res.getString(R.string.mygame_download_manager_state_tips_added_queue);

        autoPauseTipText = res.getString(R.string.mygame_download_manager_state_tips_auto_pause);

        waitDownloadTipText = res.getString(R.string.mygame_download_manager_state_tips_wait_download);

        notWifiText = res.getString(R.string.download_record_error_state_not_wifi);

        retryFailedText = res.getString(R.string.download_record_error_state_retry_failed);

        retryNetworkUnavailableText = res.getString(R.string.download_record_error_state_retry_network_unavailable);

        extractFailedText = res.getString(R.string.download_record_error_state_extract_failed);

        extractFailedNoSpaceText = res.getString(R.string.download_record_error_state_extract_failed_no_space);

        installFailedText = res.getString(R.string.download_record_error_state_install_failed);

        waitingForDownloadText = res.getString(R.string.waiting_for_download);

        extractingErrorText = res.getString(R.string.extracting_error);

        installErrorText = res.getString(R.string.install_error);

        pauseText = res.getString(R.string.pause);

        resumeText = res.getString(R.string.resume);

        installText = res.getString(R.string.install);

        retryText = res.getString(R.string.retry);

        downloadText = res.getString(R.string.download_text);
    }


    /**
     * The wifi or no-wifi drawable is chosen from NetworkStateHelper at call time; when not
     * visible, the icon is set to GONE and its drawable is left unchanged.
     */
    private void setWifiIconVisible(DownloadViewHolder holder, boolean visible) {
        int visibility = View.GONE;
        if (visible) {
            if (NetworkStateHelper.getInstance().isNotWifi()) {
                holder.networkIcon.setBackgroundResource(R.drawable.body_icon_nowifi);
            } else {
                holder.networkIcon.setBackgroundResource(R.drawable.body_icon_wifi);
            }
            visibility = View.VISIBLE;
        }
        holder.networkIcon.setVisibility(visibility);
    }

    /**
     * Builds the speed text, adding the remaining time only when it is at least one whole second;
     * e.g. 10,000,000 total, 4,000,000 done at 1,000,000 per second leaves 6,000,000, giving 6,
     * which is passed to formatTime as 6000.
     */
    private String formatSpeed(long fileSize, long downloadedSize, long downloadSpeed) {
        long fileLeftSize = 0;
        long timeLeft = 0;
        // A downloaded size larger than the file size leaves the remaining size at 0 instead of
        // going negative.
        if (fileSize >= downloadedSize) {
            fileLeftSize = fileSize - downloadedSize;
        }

        // A zero or negative speed skips the division by zero and leaves the time at 0, so only
        // the speed is shown.
        if (downloadSpeed > 0) {
            timeLeft = fileLeftSize / downloadSpeed;
        }

        StringBuilder speedBuilder = new StringBuilder();
        // Integer division floors, so 500 left at 1000 per second gives 0 and only the speed is
        // shown.
        if (timeLeft > 0) {
            speedBuilder.append(JsonUtils.formatSize(downloadSpeed)).append("/s (剩").
                    append(JsonUtils.formatTime((int) (timeLeft * 1000))).append(")");
        } else {
            speedBuilder.append(JsonUtils.formatSize(downloadSpeed)).append("/s");
        }
        return speedBuilder.toString();
    }

    /**
     * Only a null holder is guarded; downloadRecord is read at once, so it must not be null. data
     * is read only for code 300, and downloadSpeed only for retryCount 1 in list mode.
     */
    public void renderState(DownloadViewHolder holder,
                            DownloadRecord downloadRecord,
                            Bundle data,
                            long downloadSpeed,
                            int mode) {
        if (holder == null) return;
        String stateText;
        // This grid label shadows the field of the same name; case 6 reaches the field through
        // this.extractingText.
        String extractingText = "";
        String secondaryButton;
        // Defaults for every state: progress, percent and icon hidden, grid label INVISIBLE so it
        // keeps its layout space, primary button shown and enabled, secondary hidden.
        int progressVisibility = View.GONE;
        int speedVisibility = View.GONE;
        int wifiVisibility = View.GONE;
        int primaryVisibility = View.VISIBLE;
        int extractingVisibility = View.INVISIBLE;
        int secondaryVisibility = View.GONE;
        boolean primaryEnable = true;

        // progress 不为 100 时按错误码显示，否则按 retryCount 中的下载状态显示
        if (downloadRecord.progress != 100) {
            switch (downloadRecord.progress) {
                case 200: {
                    stateText = notWifiText;
                    secondaryButton = resumeText;
                    progressVisibility = View.VISIBLE;
                    speedVisibility = View.VISIBLE;
                    break;
                }
                case 300: {
                    // A reconnect Bundle supplies the attempt count; Bundle.getInt returns 0 when
                    // the key is absent. Without a Bundle the stopped text is shown.
                    if (data != null) {
                        int retryCount = data.getInt("retryCount");
                        stateText = "重连第" + retryCount + "次...";
                    } else {
                        stateText = stoppedText;
                    }
                    secondaryButton = pauseText;
                    progressVisibility = View.VISIBLE;
                    speedVisibility = View.VISIBLE;
                    break;
                }
                case 302: {
                    stateText = retryNetworkUnavailableText;
                    secondaryButton = retryText;
                    progressVisibility = View.VISIBLE;
                    speedVisibility = View.VISIBLE;
                    break;
                }
                case 400: {
                    stateText = extractFailedText;
                    secondaryButton = retryText;
                    // In grid mode the error label replaces the bar area; the list row shows only
                    // the status line.
                    if (mode == MODE_GRID) {
                        extractingVisibility = View.VISIBLE;
                        extractingText = extractingErrorText;
                    }
                    break;
                }
                // Codes 401 and 501 hide the primary button and put the install label on the
                // secondary one.
                case 401: {
                    stateText = installFailedText;
                    secondaryButton = installText;
                    primaryVisibility = View.GONE;
                    secondaryVisibility = View.VISIBLE;
                    if (mode == MODE_GRID) {
                        extractingVisibility = View.VISIBLE;
                        extractingText = installErrorText;
                    }
                    break;
                }
                case 501: {
                    stateText = extractFailedNoSpaceText;
                    secondaryButton = installText;
                    primaryVisibility = View.GONE;
                    secondaryVisibility = View.VISIBLE;
                    if (mode == MODE_GRID) {
                        extractingVisibility = View.VISIBLE;
                        extractingText = extractingErrorText;
                    }
                    break;
                }
                // Any other code below or above 100 is shown as a failed retry, with progress
                // still visible.
                default: {
                    stateText = retryFailedText;
                    secondaryButton = retryText;
                    progressVisibility = View.VISIBLE;
                    speedVisibility = View.VISIBLE;
                    break;
                }
            }
        } else {
            switch (downloadRecord.retryCount) {
                // The state cancelDownload sets; the button offers a fresh download.
                case -1: {
                    stateText = initText;
                    secondaryButton = downloadText;
                    extractingVisibility = View.VISIBLE;
                    break;
                }
                case 0: {
                    stateText = initText;
                    secondaryButton = pauseText;
                    // A starting download shows its bar only in grid mode.
                    progressVisibility = mode == MODE_LIST ? View.GONE : View.VISIBLE;
                    break;
                }
                case 1: {
                    // The list shows live speed and time left; the grid shows only the plain
                    // downloading label.
                    stateText = mode == MODE_LIST
                            ? formatSpeed(downloadRecord.fileSize, downloadRecord.downloadedSize, downloadSpeed)
                            : downloadingText;
                    secondaryButton = pauseText;
                    progressVisibility = View.VISIBLE;
                    speedVisibility = View.VISIBLE;
                    wifiVisibility = View.VISIBLE;
                    break;
                }
                case 2: {
                    stateText = stoppedText;
                    secondaryButton = resumeText;
                    progressVisibility = View.VISIBLE;
                    speedVisibility = View.VISIBLE;
                    break;
                }
                case 3: {
                    stateText = completedText;
                    secondaryButton = installText;
                    primaryVisibility = View.GONE;
                    secondaryVisibility = View.VISIBLE;
                    if (mode == MODE_GRID) {
                        extractingVisibility = View.VISIBLE;
                        extractingText = completedText;
                    }
                    break;
                }
                case 4: {
                    stateText = retryFailedText;
                    secondaryButton = retryText;
                    progressVisibility = View.VISIBLE;
                    speedVisibility = View.VISIBLE;
                    break;
                }
                // While installing, the primary button shows the installing label and is disabled
                // so it can't be pressed again.
                case 5: {
                    stateText = installingText;
                    secondaryButton = installingText;
                    extractingText = installingText;
                    extractingVisibility = mode == MODE_GRID ? View.VISIBLE : View.INVISIBLE;
                    primaryEnable = false;
                    break;
                }
                case 6: {
                    stateText = extractingTipsText;
                    // Uses the field, not the local label, for the button and grid text.
                    secondaryButton = this.extractingText;
                    extractingText = this.extractingText;
                    // List mode shows the bar and percent, which updateProgress fills with the
                    // extraction percent.
                    if (mode == MODE_LIST) {
                        progressVisibility = View.VISIBLE;
                        speedVisibility = View.VISIBLE;
                    } else {
                        extractingVisibility = View.VISIBLE;
                    }
                    primaryEnable = false;
                    break;
                }
                case 7: {
                    stateText = addedQueueTipText;
                    secondaryButton = resumeText;
                    break;
                }
                case 8: {
                    stateText = waitDownloadTipText;
                    secondaryButton = pauseText;
                    if (mode == MODE_GRID) {
                        extractingVisibility = View.VISIBLE;
                        extractingText = waitingForDownloadText;
                    }
                    break;
                }
                case 9: {
                    stateText = stoppedText;
                    secondaryButton = resumeText;
                    progressVisibility = View.VISIBLE;
                    speedVisibility = View.VISIBLE;
                    break;
                }
                // Any retryCount outside -1 to 9 is drawn as completed, with the secondary button
                // shown.
                default: {
                    stateText = completedText;
                    secondaryButton = pauseText;
                    primaryVisibility = View.GONE;
                    secondaryVisibility = View.VISIBLE;
                    break;
                }
            }
        }

        // A null or empty state text leaves the holder's views untouched, including both buttons.
        if (stateText != null && !"".equals(stateText)) {

            if (mode == MODE_LIST) {
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(stateText);
                holder.progressText.setVisibility(speedVisibility);
                // The network icon is shown only for retryCount 1, the active download.
                setWifiIconVisible(holder, wifiVisibility == View.VISIBLE);
                holder.progressBar.setVisibility(progressVisibility);
            } else {
                holder.speedText.setVisibility(extractingVisibility);
                holder.progressBar.setVisibility(progressVisibility);
                // An empty label changes only speedText's visibility and keeps its earlier text.
                if (!TextUtils.isEmpty(extractingText)) {
                    holder.speedText.setText(extractingText);
                }
            }

            // The one label goes to whichever button this state shows, so the hidden button keeps
            // its old text.
            if (secondaryVisibility == View.VISIBLE) {
                holder.secondaryButton.setText(secondaryButton);
            } else {
                holder.primaryButton.setText(secondaryButton);
            }

            // Visibility and enabled state are set after the text for both buttons in every state.
            holder.primaryButton.setVisibility(primaryVisibility);
            holder.primaryButton.setEnabled(primaryEnable);
            holder.secondaryButton.setVisibility(secondaryVisibility);
        }
    }
}
