/*
 * Personal-center page: it shows the session nickname, lets the user edit and submit a new one,
 * and offers change-password and change-account actions. If the SDK session is not ready, the
 * constructor skips all view setup and starts a manual login instead. Nickname editing switches
 * between a display row and an editor row. Submitting builds a NicknameUpdateCallback, which
 * updates SessionState and switches the rows back on success. Taps on the info-tips text are
 * counted in tapCount, and the long-press listener reads that count to decide whether to show the
 * version toast.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountActions;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.constant.PageId;

public class ManagerPage extends LoginPageBase implements View.OnClickListener {

	private EditText nicknameInput;
	TextView nicknameText;
	/**
	 * TapCounterListener increments this count and VersionEasterEggListener reads it.
	 */
	int tapCount;

	public ManagerPage(Context context) {
		super(context, R.layout.account_manager_page);

		// nicknameInput, nicknameText and all listeners are set only in initDependencies, so they
		// stay null when the SDK is not ready.
		if (SessionState.isSdkReady) {
			initDependencies();
		} else {
			AccountComponent.getInstance().manualLogin();
		}
	}

	private void initDependencies() {
		TextView title = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		title.setText("个人中心");

		findViewById2(R.id.hideBtn).setVisibility(View.GONE);

		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		findViewById2(R.id.account_manager_linearlayout).setOnClickListener(this);
		findViewById2(R.id.account_manager_changeaccount_button).setOnClickListener(this);
		findViewById2(R.id.account_manager_changepassword_button).setOnClickListener(this);
		findViewById2(R.id.account_manager_nicknameupdate_imageview).setOnClickListener(this);
		findViewById2(R.id.account_manager_nicknamesubmit_imageview).setOnClickListener(this);
		findViewById2(R.id.account_manager_nickname_relativelayout).setVisibility(View.VISIBLE);
		// The page starts in display mode, with the nickname row visible and the editor row gone.
		findViewById2(R.id.account_manager_nicknameeditor_relativelayout).setVisibility(View.GONE);

		nicknameText = (TextView) findViewById2(R.id.account_manager_nickname_textview);
		nicknameInput = (EditText) findViewById2(R.id.account_manager_nickname_edittext);

		nicknameInput.setOnKeyListener(new EnterKeySubmitListener(this));

		// A null or empty session nickname is shown as blank text.
		if (TextUtils.isEmpty(SessionState.nickname)) {
			nicknameText.setText("");
		} else {
			nicknameText.setText(SessionState.nickname);
		}

		bindTipsListeners();
	}

	private void bindTipsListeners() {
		findViewById2(R.id.account_manager_infotips_textview).setOnClickListener(new TapCounterListener(this));
		findViewById2(R.id.account_manager_infotips_textview).setOnLongClickListener(new VersionEasterEggListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
			break;
		// Tapping the page background closes the editor if it is open.
		case R.id.account_manager_linearlayout:
			toggleNicknameEditor();
			break;
		// Switches to the editor with an empty field, focuses it, opens the keyboard after a delay
		// and reports a stat tagged with the session ucid.
		case R.id.account_manager_nicknameupdate_imageview: {
			findViewById2(R.id.account_manager_nickname_relativelayout).setVisibility(View.GONE);
			findViewById2(R.id.account_manager_nicknameeditor_relativelayout).setVisibility(View.VISIBLE);
			nicknameInput.setHint(R.string.input_new_nick_name);
			nicknameInput.setText("");

			UiUtils.focusEditText(nicknameInput);
			UiUtils.showKeyboardDelayed();

			AccountComponent.getInstance().reportStat(String.format("btn_name`grzx`%s``", SessionState.ucid));
		}
			break;
		case R.id.account_manager_nicknamesubmit_imageview: {
			submitNickname();
		}
			break;
		case R.id.account_manager_changepassword_button: {
			AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_UCID_CHANGE_PASSWORD, null);
			AccountComponent.getInstance().reportStat(String.format("btn_password`grzx`%s``", SessionState.ucid));
		}
			break;
		case R.id.account_manager_changeaccount_button: {
			AccountComponent.getInstance().manualLogin();
			AccountComponent.getInstance().reportStat(String.format("btn_changeaccount`grzx`%d``", SessionState.ucid));
		}
			break;
		}
	}

	/**
	 * Acts only while the editor row is on screen: it restores the display row and hides the
	 * keyboard, and otherwise does nothing.
	 */
	private void toggleNicknameEditor() {
		RelativeLayout rl1 = (RelativeLayout) findViewById2(R.id.account_manager_nickname_relativelayout);
		RelativeLayout rl2 = (RelativeLayout) findViewById2(R.id.account_manager_nicknameeditor_relativelayout);
		if (rl2.isShown()) {
			rl1.setVisibility(View.VISIBLE);
			rl2.setVisibility(View.GONE);

			UiUtils.hideKeyboard(rl1);
		}
	}

	/**
	 * Called by the submit button and by EnterKeySubmitListener. The text is trimmed first, so
	 * input of only spaces counts as empty and shows a toast without sending a request.
	 */
	void submitNickname() {
		String nickname = nicknameInput.getText().toString().trim();
		if (StringUtils.isEmpty(nickname)) {
			SystemUtil.showToast("昵称不能为空");
		} else {
			AccountCallback r = buildUpdateCallback(nickname);
			AccountActions.updateNickname(nickname, r);
		}
	}

	private AccountCallback buildUpdateCallback(String nickname) {
		// Each submit creates a new loading dialog and hands it to the callback, which shows and
		// dismisses it.
		Dialog dialog2 = UiUtils.createLoadingDialog(context2, "正在修改昵称...");
		AccountCallback r = new NicknameUpdateCallback(this, dialog2, nickname);
		return r;
	}

	/**
	 * Back pops the page stack the same way the header back button does, and returns true to
	 * consume the event.
	 */
	@Override
	public boolean onBackPressed() {
		AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
		return true;
	}

	@Override
	public void onHide() {
		super.onHide();
		// The keyboard is hidden on both hide and pause so it does not stay open over whatever
		// comes next.
		UiUtils.hideKeyboard(nicknameInput);
	}

	@Override
	public void onPause2() {
		super.onPause2();
		UiUtils.hideKeyboard(nicknameInput);
	}

}
