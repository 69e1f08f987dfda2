/*
 * Listener for an icon downloaded to a temporary path. On completion it renames the file to the
 * record's localPath and posts DOWNLOAD_EVENT_ICON_DOWNLOADED with the record. Progress is ignored
 * and errors are only printed.
 */
package cn.brivovia.gamemanager.module.download;

import cn.brivovia.gamemanager.api.network.DownloadListener;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.message.MessageType;

class IconDownloadListener implements DownloadListener {

    private DownloadRecord record;

    private String iconPath;

    public IconDownloadListener(DownloadRecord downloadRecord, String iconTmpPath) {
        record = downloadRecord;
        iconPath = iconTmpPath;
    }

    @Override
    public void onProgress(long downloaded, long completed) {}


    @Override
    public void onComplete() {
        // The rename runs before the message is posted.
        JsonUtils.renameFile(iconPath, record.localPath);
        BrivoViaClientApplication.instance().getMessagePump()
                .sendMessageArg1(MessageType.DOWNLOAD_EVENT_ICON_DOWNLOADED, record, 1);
    }


    @Override
    public void onError(Exception e) {
        e.printStackTrace();
    }

}
