/*
 * Detects a reinstall by comparing a stored verify code with the MD5 of the package's
 * first-install time. On a mismatch it wipes the session, preferences, stored histories and user
 * data, then stores the freshly computed code. With no stored code it only stores a new one. The
 * whole check is skipped when the disableDeviceVerify flag is set.
 */
package cn.brivovia.gamemanager.biz.account.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.config.SdkPreference;
import cn.brivovia.gamemanager.biz.account.database.SingletonProvider;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.sdk.FlagStore;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.HashUtils;

public class DeviceVerifyCtrl {
	public static void verifyDevice() {
		if (FlagStore.getFlag("disableDeviceVerify")) {
			return;
		}

		String verifyCode = SdkPreference.getVerifyCode();
		if (StringUtils.isNotEmpty(verifyCode)) {
			// 校验码不一致时清除本地数据并重新生成
			if (!isVerifyCodeMatched(verifyCode)) {
				// If generation fails here, the empty result never equals a stored non-empty code,
				// so this wipe also runs.
				SdkPreference.clearSession();
				SingletonProvider.getPreferences().clear();
				SingletonProvider.getSdkConfig().clearUcidHistory();
				SingletonProvider.getUserStore().clearAll();
				SingletonProvider.getAppState().clearHistory();

				// The code is recomputed and saved so the next launch compares equal and keeps its
				// data.
				String code = generateVerifyCode(SessionState.appContext);
				// An empty code from a lookup failure or API below 9 is not stored, so the next
				// call takes the no-code branch again.
				if (StringUtils.isNotEmpty(code)) {
					SdkPreference.setVerifyCode(code);
				}
			}
		} else {
			String code = generateVerifyCode(SessionState.appContext);
			if (StringUtils.isNotEmpty(code)) {
				SdkPreference.setVerifyCode(code);
			}
		}
	}

	private static boolean isVerifyCodeMatched(String verifyCode) {
		boolean isSame = false;

		if (!StringUtils.isEmpty(verifyCode)) {
			// Recomputed on each call rather than cached, so it reflects the currently installed
			// package.
			isSame = verifyCode.equals(generateVerifyCode(SessionState.appContext));
		}

		return isSame;
	}

	// 以首次安装时间的md5作为校验码
	@TargetApi(9)
	private static String generateVerifyCode(Context ctx) {
		String verifyCode = "";
		int sdkVersion = Build.VERSION.SDK_INT;
		PackageManager pm = ctx.getPackageManager();
		// firstInstallTime exists only from API 9, so older devices always get the empty string.
		if (sdkVersion >= 9) {
			try {
				PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
				// The long millisecond value is turned into decimal text before hashing.
				String source = pi.firstInstallTime + "";
				verifyCode = HashUtils.md5(source);
			} catch (NameNotFoundException e) {
				AccountLog.warn("VerifyCodeCtrl", "generateVerifyCode", "verifyCode 生成错误");
			}
		}

		return verifyCode;
	}
}
