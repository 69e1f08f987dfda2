/*
 * Writes a channel's name and timestamp into a per-channel JSON config file on external storage,
 * as a Runnable. The existing config is read first and passed through
 * BusinessUtil.fillChannelInfo, and then the whole file is rewritten. Failures to parse, write or
 * create the file are reported through StatBuilder under save_ch_failed.
 */
package cn.brivovia.gamemanager.biz.util;

import android.os.Environment;

import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.lib.io.StreamUtil;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class ChannelIdSaver implements Runnable {
    final int channelId;
    final String channelName;
    final long timestamp;
    final boolean forceUpdate;
    
    ChannelIdSaver(int channelId, String channelName, long timestamp, boolean forceUpdate) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.timestamp = timestamp;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void run() {
        if (BusinessUtil.isSdCardWritable()) {
            // For channelId 12, the file is named config and sits in a directory named 12 under
            // the fixed root on external storage.
            File rootDir = new File(Environment.getExternalStorageDirectory() + "/ucgamesdk/" + channelId + "/");
            File file = new File(rootDir.getAbsolutePath() + "/config");

            // This is read before ensureFileCreated so that any existing config reaches
            // fillChannelInfo. The write below then replaces the file's contents, because append
            // is false.
            JSONObject jsonObject = BusinessUtil.readSdkConfig(channelId);

            if (BusinessUtil.ensureFileCreated(rootDir, file)) {
                FileOutputStream fos = null;
                try {
                	jsonObject = BusinessUtil.fillChannelInfo(jsonObject, channelName, timestamp, forceUpdate);
                	fos = new FileOutputStream(file, false);
                	fos.write(jsonObject.toString().getBytes());
                	fos.flush();
                } catch (JSONException e) {
                	StatBuilder.report((JSONObject) null, "save_ch_failed", "saveChannelIdToSd", "" + channelId, "jsonerror_" + e.getMessage());
                	Logger.exception(e);
                } catch (IOException e) {
                	StatBuilder.report((JSONObject) null, "save_ch_failed", "saveChannelIdToSd", "" + channelId, "IOErr_" + e.getMessage());
					Logger.exception(e);
				} finally {
                    StreamUtil.closeQuietly(fos);
                }
            } else {
            	StatBuilder.report((JSONObject) null, "save_ch_failed", "saveChannelIdToSd", "" + channelId, "create_file_failed");
                Logger.error("创建文件失败");
            }
        } else {
            // Unlike the two failure paths above, this branch sends no stat report and only writes
            // a debug log.
            Logger.debug("SD卡不可用");
        }
    }
    
}
