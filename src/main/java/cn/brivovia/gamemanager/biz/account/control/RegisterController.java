/*
 * Registers an account with the server and records the new session. register waits for system
 * config, builds a RegisterData whose password goes through SecurityCtrl.encode, and sends it as
 * account.register. On success it copies sid and ucid into this class's static fields and into
 * SessionState, clears lastTicket and saves a UserRecord to login history. Response code 133
 * updates the key and retries recursively while retryThreshold lasts. All state here is static, so
 * overlapping calls share and overwrite it.
 */
package cn.brivovia.gamemanager.biz.account.control;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.account.sdk.AppState;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.sdk.model.register.RegisterInfo;
import cn.brivovia.gamemanager.biz.account.config.SdkPreference;
import cn.brivovia.gamemanager.biz.account.database.SingletonProvider;
import cn.brivovia.gamemanager.biz.account.sync.store.UcidHistoryDao;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.core.model.UserRecord;
import cn.brivovia.gamemanager.biz.account.core.http.SdkHttpWorker;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.request.data.RegisterData;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.SecurityCtrl;
import cn.brivovia.gamemanager.biz.account.model.SessionState;

/**
 * @description 用户注册控制器
 * 
 */
public class RegisterController {
	
	private static int ucid;

	private static String sidSource;
	
	private static String sid;
	
	private static int timeout;

	private static String accountName;

	/**
	 * Updated from isCheckCaptcha on every response whose data is a JSONObject. A value other than
	 * 0 or 1 is logged and leaves the previous setting in place.
	 */
	private static boolean captchaRequired = false;

	/**
	 * 用户注册
	 * 
	 * @param retryThreshold 密钥失效时的重试次数
	 * @param registInfo 注册信息
	 * @return 服务器响应
	 */
	public static SdkResponse register (int retryThreshold, final RegisterInfo registInfo) {

		// 系统配置未就绪时返回网络错误
		if (!SystemConfigCtrl.waitSystemConfig()) {
			return SdkResponse.failed("网络错误，请稍后再试");
		}

        RegisterData registerData;
        try {
			registerData = buildRequest(registInfo);
        } catch(Exception e) {
        	// buildRequest always reports encryption failure with one message, because an empty
        	// encode result is thrown inside the same try and caught there too.
        	return SdkResponse.failed(e.getMessage());
        }

		SdkResponse response = SdkHttpWorker.sendSimple("account.register", registerData, AppState.serverUrl);

		JSONObject jsonObjectParams = null;
		Object data = response.getData();
		if (data instanceof JSONObject) {
			jsonObjectParams = (JSONObject) response.getData();
		}

		// 判断是否需要填写验证码
		if (jsonObjectParams != null) {
			// 1,是; 0,否
			int isCaptcha = jsonObjectParams.optInt("isCheckCaptcha", 0);
			if (isCaptcha == 0) {
				captchaRequired = false;
			} else if (isCaptcha == 1) {
				captchaRequired = true;
			} else {
				AccountLog.error("RegisteCtrl", "register", "server return isCheckCaptcha error");
			}
		}

		if (response.isSuccess()) {
			// A missing sid, timeout or ucid throws JSONException, which is logged. Nothing is
			// saved and the original response is still returned.
			if (response.getData() != null && !response.getData().equals("")) {
				JSONObject dataObj = (JSONObject) response.getData();
				try {
					String sid = dataObj.getString("sid");
					int timeout = dataObj.getInt("timeout");
					int ucid = dataObj.getInt("ucid");
					
					RegisterController.sid = sid;
					RegisterController.sidSource = "游戏中心";
					RegisterController.ucid = ucid;
					RegisterController.timeout = timeout;
					RegisterController.accountName = registerData.getPassword();
					
					UserRecord userRecord = new UserRecord();
					// When the account is empty the ucid becomes the nickname, e.g. ucid 1024
					// gives "1024".
					userRecord.setNickname(StringUtils.isNotEmpty(registInfo.getAccount()) ? registInfo.getAccount() : String.valueOf(ucid));
					if(registInfo.isLoggedIn()) {
						userRecord.setPhone(registerData.getPassword());
					} else {
						userRecord.setPhone(registerData.getPassword());
					}
					userRecord.setLoggedIn(SessionState.loggedIn);
					userRecord.setLastLoginTime(System.currentTimeMillis());
					
					SessionState.sid = sid;
					SessionState.ucid = ucid;
					Bundle ret = new Bundle();
					ret.putInt("ucid", SessionState.ucid);
					// 清空票据
					SessionState.lastTicket = "";
					saveRecord(userRecord);
				} catch (JSONException e) {
					AccountLog.error("RegisteCtrl", "register", e.getMessage() + "`" + dataObj.toString());
				}
			}
		} else if (response.getCode() == 133) {
			// 更新密钥后重试
			if (retryThreshold <= 0) {
				return SdkResponse.fromCode(-5, "网络没有响应，请稍后再试");
			} else {
				if (SecurityCtrl.updateKey()) {
					return register(retryThreshold - 1, registInfo);
				} else {
					return SdkResponse.fromCode(-5, "网络没有响应，请稍后再试");
				}
			}
		} else if(response.getCode() == 134) {
				// After the toast, the original 134 response is returned.
				SystemUtil.showToast("安全验证失败，请联系客服。");
		} else if (response.getCode() == 99) {
			return SdkResponse.fromCode(-5, "网络没有响应，请稍后再试");
		}
		
		// Success and every code not handled above come back as the server sent them.
		return response;
	}
	
	public static RegisterData buildRequest(final RegisterInfo registInfo) throws Exception {
        // 注册请求的数据
        RegisterData registerData = new RegisterData();
		registerData.setEmail(registInfo.getAccount());
    	registerData.setMobile(registInfo.getMobile());
    	registerData.setNickName(registInfo.getNickName());
    	registerData.setName(registInfo.getName());
    	registerData.setCaptcha(registInfo.getCaptcha());
		registerData.setEncrypt(1);
		
		// Written before encryption, so it changes even when building then fails.
		SessionState.loggedIn = registInfo.isLoggedIn();

        try {
        	String pwdRSA = SecurityCtrl.encode(1, registInfo.getPassword());
			if (!StringUtils.isNotEmpty(pwdRSA)) {
				throw new Exception("密码为空，请重新输入");
			}
			registerData.setPassword(pwdRSA);
        } catch(Exception e) {
        	e.printStackTrace();
			AccountLog.error("RegisteCtrl", "processRegistData", "密码采用RSA加密失败");
			throw new Exception("密码进行RSA加密时失败");
        }
        return registerData;
	}
	
	/**
	 * 保存ucid记录
	 * 
	 * @param record
	 * @return
	 */
	public static boolean saveRecord(UserRecord record) {
		SdkPreference.setUserAccountType(0);

		AccountLog.debug("RegisteCtrl", "saveUcidRecord", "更新ucid登录历史");

		UcidHistoryDao ucidHistoryDao = SingletonProvider.getSdkConfig();

		SingletonProvider.getUserStore().saveCurrentLogin();

		ucidHistoryDao.upsertAccount(record);

		// Always true; exceptions from the stores propagate to the caller.
		return true;
	}

}
