/*
 * Search input page: typing drives suggestions, and submitting or picking a row opens results or a
 * game detail page. Each text change calls requestSuggest, which shows history for blank input,
 * serves cached suggestions at once, or queues message 700 for one second, so only the last
 * keystroke in a burst reaches SearchHandler. That handler starts a SearchRequestTask, which
 * records pendingKeyword and sends the request. The reply is parsed and handed to
 * SuggestionsUpdateTask, which caches the array under pendingKeyword and switches historyAdapter
 * to suggestion mode.
 */
package cn.brivovia.gamemanager.biz.search;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.net.api.SearchAutoComplete;
import cn.brivovia.gamemanager.net.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("rawtypes")
public class SearchInputPage extends BaseWebPage implements TextWatcher,
		View.OnClickListener, View.OnKeyListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener,
		cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener {

	EditText searchEditText;

	private Button cancelButton;

	Button clearButton;

	private Button searchButton;

	/**
	 * Suggestion arrays keyed by trimmed keyword, written by SuggestionsUpdateTask and read by
	 * requestSuggest so a repeated keyword needs no network round trip.
	 */
	Map suggestionCache = new HashMap();

	HistoryAdapter historyAdapter;

	/**
	 * 发起请求时的关键字，请求返回后作为缓存的键
	 */
	String pendingKeyword = null;

	/**
	 * Built with the default Handler constructor, so its messages run on the looper of the thread
	 * that constructs the page.
	 */
	private Handler handler = new SearchHandler(this);

	private Thread suggestThread;

	HttpGet request;

	long requestTime;

	private MessageBox dialog;

	BrivoViaClientApplication app4 = BrivoViaClientApplication.instance();

	Resources resources;

	public SearchInputPage(Context context) {
		super(context, R.layout.search_view_page);
		resources = context.getResources();

		bindViews();
		initHistory();
	}

	private void bindViews() {
		searchEditText = (EditText) findViewById2(R.id.etSearch);
		searchEditText.addTextChangedListener(this);
		cancelButton = (Button) findViewById2(R.id.btnCancel);
		cancelButton.setOnClickListener(this);

		clearButton = (Button) findViewById2(R.id.btnClearEditBox);
		clearButton.setOnClickListener(this);

		searchButton = (Button) findViewById2(R.id.btnSearch);
		searchButton.setOnClickListener(this);

		searchEditText.setFocusableInTouchMode(true);
		searchEditText.setOnKeyListener(this);
	}

	/**
	 * The empty-string default lets a first run skip loadHistory; the adapter starts in history
	 * mode.
	 */
	private void initHistory() {
		historyAdapter = new HistoryAdapter(this);
		ListView listView = (ListView) findViewById2(R.id.lvSearchHistory);
		listView.setAdapter(historyAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		// 加载历史记录
		String history = app4.getPreferences().getString("search_history", "");
		if (history.length() > 0)
			historyAdapter.loadHistory(history);
	}

	/**
	 * Hides the bar first so that SearchBarAnimator, run 10 ms later, can reveal it and slide it
	 * in.
	 */
	@Override
	public void onShow(Object params) {
		final View searchBar = findViewById2(R.id.layoutSearchBar);
		searchBar.setVisibility(View.GONE);
		TaskExecutor.postDelayed(10, new SearchBarAnimator(this, searchBar));
	}

	@Override
	public void onPause2() {
	}

	/**
	 * Clearing the field fires onTextChanged, which sends the list back to history mode.
	 */
	@Override
	public void onReshow(Object params) {
		searchEditText.requestFocus();
		JsonUtils.showSoftInput(context2);
		searchEditText.setText("");
	}

	@Override
	public void onHide() {
	}

	/**
	 * Nothing is written when the list is empty, so the stored string is not overwritten with an
	 * empty value.
	 */
	private void saveHistory() {
		String history = historyAdapter.serializeHistory();
		if (history != null) {
			Editor editor = app4.getPreferences().edit();
			editor.putString("search_history", history);
			editor.commit();
		}
	}

	/**
	 * 获得输入的文本并去除首尾空格
	 */
	private String getKeyword() {
		String keyword = searchEditText.getText().toString().trim();
		return keyword;
	}

	/**
	 * Blank or space-only input shows a toast and returns before anything is saved. Otherwise the
	 * page navigates first, then stores the keyword as the last search value and moves it to the
	 * front of the saved history.
	 */
	private void submitSearch() {
		String keyword = getKeyword();
		if (keyword.length() == 0) {
			app4.showAnimationsToast("搜索关键字不能为空.", null, 0, 0);
			return;
		} else {
			openSearch(keyword);
		}

		Editor editor = app4.getPreferences().edit();
		editor.putString("pref_key_search_word_value", keyword);
		editor.commit();

		historyAdapter.addHistory(keyword);
		saveHistory();
	}

	private void openSearch(String keyword) {
		eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
		JsonUtils.hideSoftInput(context2, searchEditText.getWindowToken());
		PageNavigator.openSearchResult(context2, keyword);
	}

	private void openDetail(int gameId, String keyword) {
		JsonUtils.hideSoftInput(context2, searchEditText.getWindowToken());
		PageNavigator.openGameDetail(gameId);
	}

	/**
	 * Only ACTION_DOWN is handled, so each key press acts once. Enter submits but returns false
	 * and leaves the event to other handlers; Back pops the page and consumes the event.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		switch (keyCode) {
		// 按下回车键
		case KeyEvent.KEYCODE_ENTER:
			submitSearch();
			return false;
		case KeyEvent.KEYCODE_BACK:
			eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnHeaderBarBack:
			eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
			break;
		case R.id.btnSearch:
			submitSearch();
			break;
		// 点击清空历史记录按钮
		case R.id.btnClearHistory:
			JsonUtils.hideSoftInput(context2, searchEditText.getWindowToken());
			showClearConfirm();
			break;
		// 点击添加到输入框
		case R.id.btnItemAddBG:
		case R.id.btnItemAdd:
			// The clicked button sits two levels below the row view that carries the holder tag,
			// so this cast depends on that layout nesting.
			final HistoryViewHolder holder = (HistoryViewHolder) ((View) view
					.getParent().getParent()).getTag();
			CharSequence keyword = holder.keyword.getText();
			// Setting the text fires onTextChanged, so suggestions are then requested for the
			// copied keyword.
			searchEditText.setText(keyword);
			searchEditText.setSelection(keyword.length());
			StatReporter.getInstance().countStat("btn_add`ss``");
			break;
		case R.id.btnClearEditBox:
			searchEditText.setText("");
			historyAdapter.showHistory();
			break;
		case R.id.btnCancel:
			JsonUtils.hideSoftInput(context2, searchEditText.getWindowToken());
			eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
			break;
		}
	}

	/**
	 * The box is created once and reused; its texts and a new ClearHistoryListener are set on
	 * every call.
	 */
	private void showClearConfirm() {
		if (dialog == null)
			dialog = new MessageBox(context2);
		dialog.setTitleText("清空");
		dialog.setFirstButtonText("取消");
		dialog.setSecondButtonText("确定");
		dialog.setMessageText("是否清空历史记录？");
		dialog.setListener(new ClearHistoryListener(this));
		dialog.showDialog(true, false);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// 最后一行点击
		if (position >= parent.getCount() - 1 && historyAdapter.historyMode) {
			historyAdapter.clearHistory();
		} else {
			Editor editor = app4.getPreferences().edit();
			editor.putString("pref_key_search_word_value", searchEditText
					.getText().toString());
			editor.commit();

			String keyword = (String) historyAdapter.getItem(position);
			if (historyAdapter.historyMode) {
				openSearch(keyword);
				StatReporter.getInstance().countStat(
						"btn_words`ss_ls`" + keyword + "`");
			} else {
				int appId = historyAdapter.getGameId(position);
				openDetail(appId, keyword);
				StatReporter.getInstance().countStat(
						"detail_game`ss_lx`" + appId + "`");
			}
			historyAdapter.addHistory(keyword);
			saveHistory();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before,
			int count) {
		// Buttons change only when the text switches between empty and non-empty: the first
		// character shows clear and search and hides cancel, and deleting the last one reverses
		// this. Suggestions are requested on every change.
		if (clearButton.getVisibility() == View.GONE && sequence.length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		} else if (sequence.length() == 0
				&& clearButton.getVisibility() == View.VISIBLE) {
			clearButton.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
		}

		requestSuggest(sequence);
	}

	/**
	 * Each new message 700 replaces the queued one, so rapid typing restarts the one-second wait;
	 * typing "abc" quickly requests only "abc". A cached key shows its array at once and drops any
	 * queued request.
	 */
	private void requestSuggest(CharSequence sequence) {
		String key = sequence.toString().trim();
		if (key == null || key.length() <= 0) {
			handler.removeMessages(700);
			cancelSuggest();
			historyAdapter.showHistory();
		} else {
			JSONArray cache = (JSONArray) suggestionCache.get(key);
			if (cache != null) {
				handler.removeMessages(700);
				historyAdapter.showSuggestions(cache);
			} else {
				Message msg = handler.obtainMessage(700, key);
				handler.removeMessages(700);
				handler.sendMessageDelayed(msg, 1000);
			}
		}
	}

	void postSuggestTask(String keyword) {
		Runnable task = new SearchRequestTask(this, keyword);
		TaskExecutor.execute(task);
	}

	/**
	 * 启动云端拉取服务
	 */
	void fetchSuggest(String keyword) {
		// When the network state is UNAVAILABLE no request is sent, and the list keeps its current
		// rows.
		if (NetworkStateHelper.getNetworkState() != NetworkState.UNAVAILABLE) {
			app4.getRequestManager().execute(
					RequestFactory.createAutoCompleteRequest(keyword), this);
		}
	}

	/**
	 * 云端数据返回后，缓存数据，并更新当前列表，等待用户点击时使用
	 */
	private void parseSuggest(Bundle data) {
		// Both the finish and the error callbacks land here. A null Bundle, a missing result
		// string or malformed JSON leaves the list unchanged; a parsed array is applied through
		// TaskExecutor.post rather than here.
		String result = null;
		try {
			if (data != null) {
				result = data.getString(SearchAutoComplete.resultKey);
			}
			if (result != null) {
				JSONArray array = new JSONArray(result);
				if (array != null) {
					TaskExecutor.post(new SuggestionsUpdateTask(this, array));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void cancelSuggest() {
		if (suggestThread != null) {
			suggestThread.interrupt();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Hides the keyboard as soon as the user starts dragging the list.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			JsonUtils.hideSoftInput(context2, searchEditText.getWindowToken());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// Only request type 2101 is handled; results of any other type are ignored.
		switch (request.getRequestType()) {
		case 2101:
			parseSuggest(resultData);
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData,
			int errorType, int errorCode) {
		// Errors of type 2101 are parsed the same way; if the bundle holds no result string,
		// nothing changes.
		switch (request.getRequestType()) {
		case 2101:
			parseSuggest(resultData);
			break;
		}
	}
}
