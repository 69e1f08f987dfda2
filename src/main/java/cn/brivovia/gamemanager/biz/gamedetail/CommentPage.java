/*
 * Shows a game's comment web page and lets the user post a new comment. onShow opens the comment
 * HTML with the query string of its argument, and a bridge message supplies the game id and
 * version name used in the request. Clicking commit checks the network, the text length and a
 * per-game twenty-minute interval, then shows a loading dialog and sends the request. When the
 * request finishes or fails, handleCommitResult runs; on success it pushes the new comment into
 * the page through the JS bridge and records the post time.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.ui.LoadingDialog;
import cn.brivovia.gamemanager.biz.base.webview.BrowserWebPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;
import cn.brivovia.gamemanager.net.api.CommentSubmit;
import cn.brivovia.gamemanager.net.request.RequestFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏评论页面
 * 
 */
public class CommentPage extends BrowserWebPage implements TextWatcher, View.OnClickListener,
		cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener {

	private String gameId;
	private String versionName;
	private String baseUrl;
	private EditText commentInput;
	private Button commitButton;
	private String commentText;

	private LoadingDialog loadingDialog;

	/**
	 * 记录每个游戏上次成功发表评论的时间，用于控制发表间隔
	 */
	private static HashMap commentTimes = new HashMap();
	private long lastCommentTime;
	private String lastGameId;

	private BrivoViaClientApplication app;

	private boolean submitting = false;

	public CommentPage(Context context) {
		super(context, R.layout.main_game_comment_page);
		baseUrl = PageNavigator.getHtmlRootUrl(context2);
		initViews();
        // Subscribes to the bridge message that carries the game info; gameId and versionName stay
        // unset until it arrives.
        eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT, this);
        app = BrivoViaClientApplication.instance();
	}

	private void initViews() {
		commentInput = (EditText) findViewById2(R.id.etComment);
		commentInput.addTextChangedListener(this);

		commitButton = (Button) findViewById2(R.id.btnCommit);
		commitButton.setOnClickListener(this);

		webView.setWebViewClient(new CommentWebViewClient(this));
	}

	@Override
	public void onShow(Object arg) {
		// A null argument leaves both the loaded page and the input untouched.
		if (arg != null) {
			String gameInfo = (String) arg;
			// 清空评论输入框
			commentInput.setText("");

			String parameterString;
			int index = gameInfo.indexOf('?');

			// An argument with no query string loads nothing, though the input has already been
			// cleared.
			if ("".equals(gameInfo) || index <= -1) {
				return;
			}

			// The substring keeps the '?', so "x?gameId=5" appends "?gameId=5" to the comment page
			// path.
			parameterString = gameInfo
					.substring(index);
			String commentUrl = baseUrl + "/game/comment.html" + parameterString;
			webView.openUrl(commentUrl);
		}
	}

	@Override
	public void onHide() {
		ViewGroup viewGroup = (ViewGroup) findViewById2(R.id.comment_page_parent_layout);
		viewGroup.removeView(webView);
		webView.destroy();
	}
	
	@Override
	public void onMessage(PooledMessage message) {
		switch (message.type) {
		case WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT:
			parseGameInfo(message);
			break;
		default:
			super.onMessage(message);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnCommit:
			// With no network, the text is neither checked nor sent.
			if (NetworkStateHelper.getNetworkState() == NetworkState.UNAVAILABLE) {
				app.showAnimationsToast("网络已断开,评论提交失败", null, 0, 0);
				return;
			}

			commentText = commentInput.getText().toString();
			// Both limits are inclusive: 3 to 200 characters pass, while 2 or 201 characters only
			// show a toast.
			if (commentText.length() < 3) {
				app.showAnimationsToast("字数不给力,多加几个吧", null, 0, 0);
				break;
			}
			if (commentText.length() > 200) {
				app.showAnimationsToast("文字太多啦,精简一些吧", null, 0, 0);
				break;
			}
			if (commentTimes.containsKey(gameId)) {
				long lastCommentTime = (Long) commentTimes.get(gameId);
				// 20 * 60 * 1000 is twenty minutes in milliseconds: a post 1,199,999 ms after the
				// last one for this game is refused, and one at 1,200,000 ms goes through.
				if ((System.currentTimeMillis() - lastCommentTime) < 20 * 60 * 1000) {
					app.showAnimationsToast("发表评论太频繁,不要太贪心哦", null, 0, 0);
					return;
				} else {
					showLoading("正在提交评论...");
					submitComment();
				}
			} else {
				showLoading("正在提交评论...");
				submitComment();
			}
			break;
		}
	}
	
	private void parseGameInfo(PooledMessage message) {
        String gameInfo = (String) message.obj;
        try {
            // Expects gameInfo.base.gameId and an optional gameInfo.pkg.apk.versionName; a missing
            // pkg gives an empty versionName, and on a parse error the fields not yet reached keep
            // their previous values.
            JSONObject gameInfoJson = new JSONObject(gameInfo).getJSONObject("gameInfo");
            gameId = gameInfoJson.getJSONObject("base").getString("gameId");
            JSONObject apkJson = null;
            if (gameInfoJson.has("pkg")) {
            	apkJson = gameInfoJson.getJSONObject("pkg").getJSONObject("apk");
            }
            versionName = apkJson != null ? apkJson.getString("versionName") : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	public void showLoading(String text) {
		// The dialog is created once and then reused; context2 must be an Activity or the cast
		// fails.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog((Activity) context2);
		}
		loadingDialog.setMessage(text);
		loadingDialog.show();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		commentText = commentInput.getText().toString();
		// The button is enabled for any non-empty text; the length limits are checked only on
		// click.
		if (commentText == null || "".equals(commentText)) {
			commitButton.setEnabled(false);
		} else {
			commitButton.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public void initDependencies() {
		webView.requestFocus();
	}

	private void submitComment() {
		// The version name and device model are encoded with JsonUtils first; the fixed "2" and
		// the three empty strings fill the remaining request fields.
		app.getRequestManager().execute(RequestFactory.createEightFieldRequest(gameId, commentText,
				JsonUtils.encode(versionName), JsonUtils.encode(Build.MODEL), "2", "", "", ""), this);
	}
	
	private void handleCommitResult(Bundle bundle) {
		String submitResult = bundle.getString(CommentSubmit.submitCommentKey);
		try {
			// Only the string "1" counts as success; any other value, or a missing one, shows the
			// failure toast.
			if ("1".equals(submitResult)) {
				// The new comment is built locally from the typed text, the device model and the
				// current local time, so the page can show it without reloading.
				JSONObject json = new JSONObject();
				json.put("comment", commentText);
				json.put("modelType", Build.MODEL);
				json.put("gameId", gameId);
				json.put("nickName", "");
				Date nowTime = new Date();
				json.put("createTime", new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(nowTime));

				JSBridgeCaller.callbackEvent(webView, "comment_added", json
						.toString(), false);
				// Replacing the stored time restarts the twenty-minute interval from this post.
				if (commentTimes.containsKey(gameId) == true) {
					commentTimes.remove(gameId);
				}
				lastGameId = gameId;
				lastCommentTime = System.currentTimeMillis();
				commentTimes.put(lastGameId, lastCommentTime);
				app.showAnimationsToast("发表成功", null, 0, 0);
				StatReporter.getInstance().countStat("btn_comment`xqy_pl`" + gameId + "`");
				commentInput.setText("");
			} else {
				app.showAnimationsToast("发表失败", null, 0, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after success, after failure and after an exception caught above.
		loadingDialog.dismissIfShowing();
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		switch (request.getRequestType()) {
		// Only request type 1801 is handled; other finished requests are ignored.
		case 1801: {
			handleCommitResult(resultData);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode) {
		switch (request.getRequestType()) {
		// Errors reuse the result handler, which reads the same result key from the error bundle.
		case 1801: {
			handleCommitResult(resultData);
			break;
		}
		default:
			break;
		}
	}
}
