/*
 * Page shown after registration that displays the new account id and password and offers a one-tap
 * login with them. onShow must receive a JSONObject holding ucid and password before the login
 * button is used, because doLogin reads those fields. Login builds a LoginInfo and passes it to
 * AccountActions together with a LoginCallback that owns a loading dialog. The licence link and
 * the back button post messages to the event bus instead of calling AccountComponent.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountActions;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.LoginType;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSuccessPage extends LoginPageBase implements View.OnClickListener {

	/**
	 * Both fields are set only in onShow from the page data, and stay null before that.
	 */
	private String ucid;
	private String password;

	public RegisterSuccessPage(Context context) {
		super(context, R.layout.account_ucid_registersucc_page);
		initDependencies();
	}

	private void initDependencies() {
		TextView title = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		title.setText("注册成功");

		findViewById2(R.id.hideBtn).setVisibility(View.GONE);

		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);

		findViewById2(R.id.account_ucidregistersucc_login_button).setOnClickListener(this);

		findViewById2(R.id.account_ucidregistersucc_licence_textview).setOnClickListener(this);
	}

	@Override
	public void onShow(Object data) {
		super.onShow(data);

		// A missing key throws JSONException, which is only printed. A field read before the
		// failing key keeps its new value, and any field after it keeps its old value.
		JSONObject param = (JSONObject) data;
		try {
			ucid = param.getString("ucid");
			password = param.getString("password");
			EditText ucidEdit = (EditText) findViewById2(R.id.account_ucidregistersucc_account_edittext);
			ucidEdit.setText(ucid);
			EditText passwordEdit = (EditText) findViewById2(R.id.account_ucidregistersucc_password_edittext);
			passwordEdit.setText(password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack: {
			eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
			break;
		}
		case R.id.account_ucidregistersucc_login_button: {
			doLogin();
			break;
		}
		case R.id.account_ucidregistersucc_licence_textview: {
			// Opens the licence page by posting a SWITCH_PAGE message that carries its page id.
			MessagePair pair = new MessagePair(PageId.PAGE_ID_ACCOUNT_LICENCE, null);
			eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, pair, 3);
			break;
		}
		}
	}

	private void doLogin() {
		// The sign-in stat is reported only when nobody is logged in and the login type is the
		// default one.
		if (!AccountComponent.getInstance().isLoggedIn() && AccountComponent.getInstance().getLoginType() == LoginType.DEFAULT_LOGIN) {
			AccountComponent.getInstance().reportStat("btn_signin`gd``");
		}
		// Both values must be non-empty; otherwise the tap does nothing beyond the stat.
		if (ucid.length() > 0 && password.length() > 0) {
			Dialog progressDialog = UiUtils.createLoadingDialog(context2, "正在轻松登录...");
			AccountCallback r = new LoginCallback(this, progressDialog);
			LoginInfo li = new LoginInfo();
			li.setPhoneNumber(ucid);
			// Every login uses the same fixed settings: login type 0, auto-login on, captcha
			// required but none given, and zero retries.
			li.setLoginType(0);
			li.setPassword(password);
			li.setAutoLogin(true);
			li.setNeedCaptcha(true);
			li.setCaptcha(null);
			li.setRetryCount(0);
			AccountActions.loginAccount(li, r);
		}
	}

}
