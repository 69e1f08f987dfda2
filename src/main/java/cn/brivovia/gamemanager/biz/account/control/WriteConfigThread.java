/*
 * Writes a config JSON to the cache file on a background thread, then records the file's MD5 so
 * later reads can check it is unchanged.
 */
package cn.brivovia.gamemanager.biz.account.control;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.account.config.SdkPreference;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.util.DatabaseFileUtils;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.HashUtils;

final class WriteConfigThread extends Thread {
	final JSONObject configObj;

	WriteConfigThread(String name, JSONObject configObj) {
		super(name);
		this.configObj = configObj;
	}

	@Override
	public void run() {
		// The MD5 is taken from the file as written rather than from the string, so it matches
		// what isFileModified later hashes.
		DatabaseFileUtils.writeFile(SystemConfigCtrl.configFilePath, configObj.toString());

		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(new File(SystemConfigCtrl.configFilePath));
			String md5 = HashUtils.md5Stream(fileInputStream);
			SdkPreference.setSystemConfigFileMd5(md5);
		} catch (FileNotFoundException e) {
			if (!new File(SystemConfigCtrl.configFilePath).delete()) {
				AccountLog.error("SystemConfigCtrl", "writeToLocalFile", SystemConfigCtrl.configFilePath + "文件删除失败 " + e.getMessage());
			}
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					AccountLog.warn("SystemConfigCtrl", "writeToLocalFile", "关闭文件流时出现异常");
				}
			}
		}
	}
}
