/*
 * Shows the ucid and password of a newly registered account and lets the user log in with them.
 * onShow copies both values from the JSONObject built by RegisterCallback into the fields and the
 * two text boxes. The login button runs submitLogin, which sends a LoginInfo carrying the ucid and
 * password to AccountActions.loginAccount with a LoginCallback. Close pops the page and broadcasts
 * UNLOGINED when no session is logged in; the licence text opens the licence page.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountActions;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.login.LoginPageBase;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.base.webview.PageType;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

public class UcidRegisterSuccDialog extends LoginPageBase implements View.OnClickListener{

	/**
	 * Both stay null until onShow reads them; submitLogin calls length() on them, so it must not
	 * run before that.
	 */
	private String ucid;
	private String password;
	
	public UcidRegisterSuccDialog(Context context) {
		super(context, R.layout.account_ucid_registersucc_dialog_page);
		this.pageType = PageType.TYPE_DIALOG;
		initDependencies();
	}
	
	private void initDependencies(){
		((TextView)this.findViewById2(R.id.account_dialog_title)).setText(R.string.register_successed);
		this.findViewById2(R.id.account_dialog_close).setOnClickListener(this);
		this.findViewById2(R.id.account_ucidregistersucc_login_button).setOnClickListener(this);
		this.findViewById2(R.id.account_ucidregistersucc_licence_textview).setOnClickListener(this);
	}
	
	@Override
	public void onShow(Object args) {
		super.onShow(args);
		
		// The argument must be a JSONObject, or the cast throws. If password is missing, ucid is
		// already set when getString throws, password keeps its old value, and neither text box is
		// filled.
		JSONObject data = (JSONObject)args;
		try {
			this.ucid = data.getString("ucid");
			this.password = data.getString("password");
			EditText accountEdt = (EditText)this.findViewById2(R.id.account_ucidregistersucc_account_edittext);
			accountEdt.setText(this.ucid);
			EditText pwdEdt  =(EditText)this.findViewById2(R.id.account_ucidregistersucc_password_edittext);
			pwdEdt.setText(this.password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_ucidregistersucc_login_button:
			submitLogin();
			break;
		case R.id.account_dialog_close:
			// 关闭弹出层
			AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
            if (!SessionState.loggedIn) {
                // 此时取消登录，发送未登录状态
            	AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
            }
			break;
		// Last case, so no break is needed.
		case R.id.account_ucidregistersucc_licence_textview:
			eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_ACCOUNT_LICENCE, null) , 3);
		}
		
	}

	private void submitLogin() {
		// If either value is empty, nothing happens and no message is shown.
		if (ucid.length() > 0 && password.length() > 0) {
			@SuppressWarnings("deprecation")
			Dialog loginDialog = UiUtils.createLoadingDialog(context2, "正在轻松登录...");
			AccountCallback callback = new LoginCallback(this, loginDialog);
			LoginInfo info = new LoginInfo();
			// The ucid goes into the phone-number field of the LoginInfo.
			info.setPhoneNumber(ucid);
	        info.setLoginType(0);
	        info.setPassword(password);
	        info.setAutoLogin(true);
	        info.setNeedCaptcha(true);
	        // No captcha on the first attempt, and the retry count starts at 0.
	        info.setCaptcha(null);
	        info.setRetryCount(0);
			AccountActions.loginAccount(info, callback);
		}
	}
}
