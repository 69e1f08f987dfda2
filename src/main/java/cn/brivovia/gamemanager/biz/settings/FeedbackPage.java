/*
 * Feedback form page: the user types content and an optional email, and submit sends them with the
 * device model through the app's request manager, showing a loading dialog until the result
 * arrives. The submit button is enabled only while the content box is non-empty, kept in step by
 * the TextWatcher callbacks. The email is saved to preferences when the page hides and refilled
 * when it shows. Success and error results for request type 1901 both go to handleSubmitResult,
 * which checks the response status, shows a toast and pops the page on success.
 */
package cn.brivovia.gamemanager.biz.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.ui.LoadingDialog;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.net.api.FeedbackSubmit;
import cn.brivovia.gamemanager.net.request.RequestFactory;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackPage extends BaseWebPage implements TextWatcher, View.OnClickListener, RequestListener{

	private EditText contentEdit, emailEdit;
	
	private Button submitButton;
	
	/**
	 * Snapshots of the inputs; onClick fills both before submitFeedback reads them.
	 */
	private String content, email;
	
	private LoadingDialog progressDialog;
	
	/**是否正在等待结果*/
	private boolean pending = false;
	
	public FeedbackPage(Context context) {
		super(context, R.layout.feedback);
		initDependencies();
	}
	
	private void initDependencies(){
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		tvTitle.setText("意见反馈");
		submitButton = (Button) findViewById2(R.id.btnFeedBackSubmit);
		submitButton.setOnClickListener(this);
		contentEdit = (EditText) findViewById2(R.id.et_feedback_content);
		contentEdit.addTextChangedListener(this);
		emailEdit = (EditText) findViewById2(R.id.et_feedback_email);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnHeaderBarBack:
			eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
			break;
		case R.id.btnFeedBackSubmit:
			// The offline check comes first and breaks out before the stat is counted.
			if(NetworkStateHelper.getNetworkState() == NetworkState.UNAVAILABLE){
				app.showAnimationsToast("网络已断开,反馈提交失败", null, Toast.LENGTH_SHORT, 0);
				break;
			}
			content = contentEdit.getText().toString();
			email = emailEdit.getText().toString();
			// Example: 513 characters gets the length toast and no request; the stat below is
			// still counted on all three branches.
			if(content.length() > 512){
				app.showAnimationsToast("最多可以输入512字", null, Toast.LENGTH_SHORT, 0);
			}else if("".equals(email) || JsonUtils.isValidEmail(email)){
				// The dialog is shown before sending so handleSubmitResult has one to dismiss.
				showProgress("正在提交反馈...");
				submitFeedback();
			}else{
				app.showAnimationsToast("输入的Email格式不正确", null, Toast.LENGTH_SHORT, 0);
			}
			
			StatReporter.getInstance().countStat("btn_commit`gd_yjfk``");
			
			break;
		default:
			break;
		}		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		content = contentEdit.getText().toString();
		// Whitespace-only text still counts as non-empty and enables the button.
		if(content != null && !"".equals(content)){
			submitButton.setEnabled(true);
		}else{
			submitButton.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {}
	
  @Override
	public void onShow(Object data) {
		super.onShow(data);
		//初始化输入框焦点
		contentEdit.requestFocus();
		// The content box starts empty on every show, while the saved email is restored below.
		contentEdit.setText("");
		
		emailEdit.setText(BrivoViaClientApplication.instance().getPreferences().getString("pref_key_feedback_email", ""));
}

  @Override
	public void onHide() {
		super.onHide();
		
		// commit writes the email synchronously so the next onShow finds it.
		BrivoViaClientApplication.instance().getPreferences().edit().putString("pref_key_feedback_email", 
				emailEdit.getText().toString()).commit();
		
		InputMethodManager imm = (InputMethodManager) context2.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		contentEdit.removeTextChangedListener(this);
		submitButton.setOnClickListener(null);
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(null);
	}
	
	
	/**
	 * Creates the dialog once and reuses it; context2 must be an Activity or the cast throws.
	 */
	public void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog((Activity) context2);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}
	
	@Override
	public boolean onBackPressed() {
		eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
		return false;
	}

	private void submitFeedback(){
		// Content and device model go through JsonUtils.encode; the email is sent as typed.
		Request request = RequestFactory.createThreeFieldRequest(
				JsonUtils.encode(content), email, JsonUtils.encode(Build.MODEL));
		
		// This page is the listener, so the response comes back through onRequestFinished or
		// onRequestError.
		app.getRequestManager().execute(request, this);
	}

	
	private void handleSubmitResult(Bundle b){
		try{
			String json = b.getString(FeedbackSubmit.submitFeedbackKey);
			JSONObject jsonObj = null;
			// A missing result or a bare "{}" leaves jsonObj null, which counts as failure.
			if(json != null && !json.equals("{}")) {
				jsonObj = new JSONObject(json);
			}
			// Success needs the status field to equal "000000"; a missing field makes getString
			// throw, which lands in the catch below.
			boolean successed
				= (jsonObj != null && "000000".equals(jsonObj.getString("status")));
			
			if(successed){
				app.showAnimationsToast("反馈提交成功", null, Toast.LENGTH_SHORT, 0);
				contentEdit.setText("");
				eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
			}else{
				app.showAnimationsToast("反馈提交失败", null, Toast.LENGTH_SHORT, 0);
			}		
		}catch(Exception e){
			app.showAnimationsToast("反馈提交失败", null, Toast.LENGTH_SHORT, 0);
		}
		// Runs after the try on every path, so the loading dialog closes whatever the outcome.
		progressDialog.dismissIfShowing();
	}
		
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		switch(request.getRequestType()){
		// Results for other request types are ignored.
		case 1901:
			handleSubmitResult(resultData);
			break;
		}	
	}

	@Override
	public void onRequestError(Request request, Bundle resultData,
			int errorType, int errorCode) {
		// Routed the same way as the two-argument callback; errorType and errorCode are not
		// checked.
		switch(request.getRequestType()){
		case 1901:
			handleSubmitResult(resultData);
			break;
		}
	}
}
