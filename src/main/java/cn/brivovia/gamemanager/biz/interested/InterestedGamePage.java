/*
 * Shows the user's followed games in a list with a browse mode and an edit mode. The selection
 * manager's selectable flag is the edit-mode state. Loading, unfollowing and removal by id run on
 * a background thread. Each then posts a runnable to the UI thread that refreshes the adapter and,
 * except for removal by id, dismisses the loading dialog through initDependencies. The adapter
 * holds this page's games list itself, and every change to that list is made under the static
 * dataLock. While an unfollow runs, the page stops listening for DELETE messages, and the done
 * runnables add it back.
 */
package cn.brivovia.gamemanager.biz.interested;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.biz.base.ui.ListSelection;
import cn.brivovia.gamemanager.biz.base.ui.ListViewSelection;
import cn.brivovia.gamemanager.biz.base.ui.LoadingDialog;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.install.InterestedGameManager;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.InterestedGame;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 我感兴趣的游戏list
 */
public class InterestedGamePage extends BaseWebPage implements android.view.View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MessageListener {

	/**
	 * Package-visible so the list runnables can hide it while the list has no rows.
	 */
	Button editButton;

	private Button cancelFollowButton;
	
	private Button selectAllButton;

	private View editView;

	private View editPanel;

	private View normalView;

	/**
	 * Read by the adapter for its choice mode and by EditClickListener for the row count.
	 */
	ListView listView;
	
	/**
	 * Its selectable flag is the edit mode: true while rows can be checked.
	 */
	ListSelection selectionManager = null;

	InterestedGameAdapter adapter;

	View emptyView;
	
	private MessageBox confirmDialog;

	/**
	 * Static, so one lock is shared by every page instance. Background loaders and UI-thread
	 * removals both take it while changing games.
	 */
	static final Object dataLock = new Object();
	/**
	 * The runnables pass this same list to the adapter's setData, so any change here shows after
	 * notifyDataSetChanged.
	 */
	final List games = new ArrayList();

	private LoadingDialog loadingDialog;

	private Resources resources = context2.getResources();

	private int iconSize;

	private int roundRectRadius;

	public InterestedGamePage(Context context) {
		super(context, R.layout.more_my_instrested_game_page);
		// initViews ends by starting the first data load, so the list fills in asynchronously
		// after construction.
		initViews();
	}
	
	@Override
	public void resetScroll() {
		super.resetScroll();
		
		listView.setSelection(0);
	}
	
	private void initViews() {
		initHeaderBar();
		
		findViewById2(R.id.btnBack).setOnClickListener(this);
		
		// 全选
		selectAllButton = (Button) findViewById2(R.id.btnSelectAll2);
		selectAllButton.setOnClickListener(new SelectAllClickListener(this));
		
		emptyView = findViewById2(R.id.tvEmptyListNotice3);
		
		listView = (ListView) findViewById2(R.id.lvInterestGame);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		selectionManager = new ListViewSelection(listView);
		// Starts in browse mode: rows cannot be checked until edit mode is entered.
		selectionManager.setSelectable(false);

		editView = findViewById2(R.id.interestEditView);
		editPanel = findViewById2(R.id.rlInterestGameEditPanel);
		
		cancelFollowButton = (Button) findViewById2(R.id.btnCancelFollow);
		cancelFollowButton.setOnClickListener(this);
		roundRectRadius = context2.getResources().getDimensionPixelSize(R.dimen.mygame_draw_round_rect);
		iconSize = context2.getResources().getDimensionPixelSize(R.dimen.game_icon_width_height);
		
		// Called last, after every view the load runnables touch has been looked up.
		loadData();
	};

	private void initHeaderBar() {
		normalView = findViewById2(R.id.myInterestNormalView);
		TextView titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		titleView.setOnClickListener(this);
		titleView.setText("我的关注");
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		// 编辑模式
		editButton = (Button) findViewById2(R.id.btnSelectAll);
		editButton.setVisibility(View.VISIBLE);
		editButton.setText(resources.getText(R.string.edit));
		editButton.setOnClickListener(new EditClickListener(this));
		
		editButton.setVisibility(View.VISIBLE);
		editButton.setText(resources.getText(R.string.edit));
	}

	@Override
	public void onShow(Object params) {
		super.onShow(params);
		// Both listeners are added when the page is shown. DELETE is also removed and added again
		// around each unfollow.
		eventBus.addListener(MessageType.INTERESTED_GAME_DATA_DELETE, this);
		eventBus.addListener(MessageType.INTERESTED_GAME_DATA_INSERT, this);
	}
	
	@Override
	public void onReshow(Object params) {
		// 重新显示时刷新list
		if (adapter != null) {
			// Only the existing adapter is refreshed; nothing is reloaded from the manager.
			adapter.notifyDataSetChanged();
		}
	}
	
	private void loadData() {
		// The empty notice stays hidden while loading; ShowListRunnable sets it once the result is
		// known.
		emptyView.setVisibility(View.GONE);
		showLoading("加载中...");
		// 加载数据到adapter
		TaskExecutor.runInBackground(new LoadDataRunnable(this));
	}

	private void showLoading(String msg) {
		// context2 must be an Activity here, or the cast throws. One dialog is created lazily and
		// reused by every later load or delete.
		Activity activity = (Activity) context2;
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity);
		}
		loadingDialog.setCancelable(false);
		loadingDialog.setMessage(msg);
		// A failure to show the dialog is only printed, so the caller still goes on to start its
		// background task.
		try {
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dismisses the loading dialog if it is showing. The load, reload and unfollow runnables call
	 * this on the UI thread when their work ends.
	 */
	public void initDependencies() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismissIfShowing();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:

			// The header back button asks for the sliding menu to rebound instead of leaving edit
			// mode.
			eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
			break;
		case R.id.btnEditFavoriteBack:
			setEditMode(false);
			break;
		case R.id.btnBack:
			setEditMode(false);
			break;
		case R.id.btnCancelFollow:
			// A null item tells DeleteConfirmCallback to unfollow every checked row.
			confirmUnfollow((InterestItem) null);
			break;
		case R.id.btnItemDelete: {
			// The adapter sets the button tag on every bind, so a recycled row reports the item it
			// shows now.
			InterestItem item = (InterestItem) v.getTag();
			if (item != null) {
				confirmUnfollow(item);
			}
			break;
		}
		default:
			break;
		}
	}
	
	private void confirmUnfollow(InterestItem item) {
		// One dialog is reused. Only its listener is replaced, so each confirmation is bound to
		// the item passed in.
		if (confirmDialog == null) {
			confirmDialog = new MessageBox(context2);
		}
		confirmDialog.setTitleText("取消关注");
		confirmDialog.setFirstButtonText("关闭");// 关闭
		confirmDialog.setSecondButtonText("确定");// 确定
		confirmDialog.setMessageText("取消关注后无法收到游戏动态哦，确定取消吗？");
		confirmDialog.setListener(new DeleteConfirmCallback(this,item));
		confirmDialog.showDialog(true, false);
	}

	/**
	 * 删除选中的条目
	 */
	final void unfollowSelected() {
		// 异步删除操作，删除期间暂停接收删除消息
		eventBus.removeListener(MessageType.INTERESTED_GAME_DATA_DELETE, this);
		showLoading("删除中...");
		// UnfollowSelectedRunnable reads the checked positions itself, so the selection must stay
		// as it is until that runnable has run.
		TaskExecutor.runInBackground(new UnfollowSelectedRunnable(this));
	}
	
	void unfollowItem(InterestItem item) {
		// UnfollowSingleDoneRunnable adds the DELETE listener back whether the call succeeded or
		// not.
		eventBus.removeListener(MessageType.INTERESTED_GAME_DATA_DELETE, this);
		showLoading("删除中...");
		TaskExecutor.runInBackground(new UnfollowSingleRunnable(this, item));
	}
	
	final void exitEditMode() {
		// setEditMode switches only when the mode differs. The panel and header are set here
		// directly so they end up right even when the page was already in browse mode.
		setEditMode(false);
		hideEditPanel();
		normalView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置ListView进入（或退出）查看和编辑模式
	 * @param viewMode
	 */
	public void setEditMode(boolean viewMode) {
		// Both branches toggle only when the wanted mode differs from the selectable flag, so a
		// call with the current mode changes nothing.
		if (viewMode == false) {
			if (viewMode != selectionManager.isSelectable()) {// 若当前是编辑状态，则转为浏览状态，清除所有选择
				toggleEditMode();
			}
		} else {
			if (viewMode != selectionManager.isSelectable()) {// 若当前是浏览状态，则转为编辑状态
				toggleEditMode();
			}
		}
	}

	/**
	 * 根据当前编辑模式切换编辑（或浏览）模式，并调整视图显示
	 */
	public void toggleEditMode() {
		boolean viewMode = selectionManager.isSelectable();
		if (viewMode) {
			// Checks are cleared before leaving edit mode, so none carry over into the next edit
			// session.
			selectionManager.selectAll(false);
		}
		selectionManager.setSelectable(!viewMode);
		updateEditUi();
	}

	/**
	 * 更新编辑模式的ui, 包括全选按钮文本, 编辑面板显示和按钮文字
	 */
	public void updateEditUi() {
		if (selectionManager.isSelectable()) {// 显示编辑面板
			showEditPanel();
			
			// 更新全选按钮文字
			if (selectionManager.isAllChecked()) {
				selectAllButton.setText("取消全选");
			} else {
				selectAllButton.setText("全选");
			}
			// Example: with 3 rows checked, the button reads 取消关注(3) and is enabled. With none
			// checked it is disabled, so an empty batch cannot be confirmed.
			int select = selectionManager.getCheckedCount();
			if (select > 0) {
				cancelFollowButton.setText("取消关注(" + select + ")");
				cancelFollowButton.setEnabled(true);
			} else {
				cancelFollowButton.setText("取消关注");
				cancelFollowButton.setEnabled(false);
			}// 调整列表内容显示
			normalView.setVisibility(View.GONE);
			
		} else {
			hideEditPanel();
			normalView.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void showEditPanel() {
		// The slide-in animation plays only when the edit view was hidden, so repeated
		// updateEditUi calls while editing do not replay it.
		boolean needAnimation = editView.getVisibility() != View.VISIBLE;
		editView.setVisibility(View.VISIBLE);
		if (needAnimation) {
			editPanel.startAnimation(JsonUtils.createShowAnimation());
		}
		editPanel.setVisibility(View.VISIBLE);
	}

	private void hideEditPanel() {
		editPanel.setVisibility(View.GONE);
		editView.setVisibility(View.GONE);
	}
	
	/**
	 * return true if this page handles the back event
	 */
	@Override
	public boolean onBackPressed() {
		// In edit mode, back only leaves edit mode and the event is consumed. Otherwise the
		// rebound message is sent and false is returned, so the caller still handles back.
		if (selectionManager.isSelectable()) {
			setEditMode(false);
			return true;// this page handles the back event
		} else {
			eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In edit mode a tap never opens the game. It only refreshes the panel from the current
		// checked state.
		if (selectionManager.isSelectable()) { // 正在编辑状态
			updateEditUi();
		} else {
			InterestItem item = adapter.getItemAt(position);
			if (item != null) {
				String gameDetailUrl = "file://" + app.getHtmlDir()
						+ "/game/detail.html?gameId=" + item.game.gameId;
				gameDetailUrl = app.getUrlMapping().lookup(gameDetailUrl);
		
				app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_GAME_DETAIL, gameDetailUrl), 3);
			}
		}
	}

	/**
	 * 长按进入编辑模式并选中该项；已在编辑模式时切换该项的选中状态
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!selectionManager.isSelectable()) {
			setEditMode(true);
			// Edit mode is entered first and the pressed row is checked after it, so the first
			// panel update already counts that row.
			listView.setItemChecked(position, true);

			updateEditUi();
		} else {
			// When already editing, a long press flips that row's checked state.
			listView.setItemChecked(position, !listView.isItemChecked(position));

			updateEditUi();
		}
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	@Override
	public void onMessage(PooledMessage msg) {
		switch (msg.type) {
		case INTERESTED_GAME_DATA_DELETE:
			// msg.obj must hold a list of Integer game ids. RemoveByIdRunnable matches and removes
			// those rows away from this handler.
			List gameIds =  (List) msg.obj;
			TaskExecutor.runInBackground(new RemoveByIdRunnable(this, gameIds));
			break;
		case INTERESTED_GAME_DATA_INSERT:
			// Rebuilds the whole list from the manager, fetching each icon within this handler.
			List games = InterestedGameManager.getInstance().getInterestedGames();
			// When the manager returns no games, the current rows are kept as they are.
			if (games.size() > 0) {
				synchronized (dataLock) {
					// The lock is taken for each change rather than around the whole rebuild, so
					// it is not held while icons are fetched.
					this.games.clear();
				}
				for (InterestedGame interestedGame : (List<InterestedGame>) games) {
					// 获取游戏图标
					String fileNameKey = interestedGame.gameId + interestedGame.packageName;
					Bitmap icon = BusinessUtil.getGameIconBitmap(context2, interestedGame.iconUrl, fileNameKey);

					synchronized (dataLock) {
						this.games.add(new InterestItem(interestedGame, icon));
					}
				}
			}
			
			// Posted even when nothing was rebuilt, so a new adapter is bound and the empty notice
			// is set again.
			TaskExecutor.runOnUiThread(new ReloadListRunnable(this));
			break;
		default:
			break;
		}
	}
}
