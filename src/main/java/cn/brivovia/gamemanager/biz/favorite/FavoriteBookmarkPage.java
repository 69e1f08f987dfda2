/*
 * Lists the user's saved bookmarks. A tap opens a bookmark's URL in the forum page; in edit mode,
 * rows show checkboxes for batch removal. BookmarkLoadTask fills favorites and checkedStates, then
 * attaches a BookmarkAdapter. From then on the page and the adapter share favorites, checkedStates
 * and checkedCount, which must stay in step: each flag's index matches the bookmark at the same
 * index, and the count should equal the number of true flags. Add and remove messages reload the
 * list from the DAO, and edit-done leaves edit mode.
 */
package cn.brivovia.gamemanager.biz.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.BookmarkDao;
import cn.brivovia.gamemanager.model.db.FavoriteDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.pojo.BookmarkInfo;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.ArrayList;
import java.util.List;

public class FavoriteBookmarkPage extends BaseWebPage implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MessageListener {
	/**
	 * Starts as an empty list so size checks work before the load task replaces it. Add and remove
	 * messages replace it again with a fresh query.
	 */
	List favorites = new ArrayList(); // 收藏的论坛列表
	private FavoriteDao favoriteModel;
	private Resources resources;
	BookmarkAdapter adapter;
	ListView listView;
	/**
	 * One flag per row, at the same index as favorites. It is null until BookmarkLoadTask runs and
	 * can be shorter than favorites, because a row adds its flag only when first drawn.
	 */
	List checkedStates;
	Button selectAllButton;
	/**
	 * Drives both the select-all label and the number shown on the delete button.
	 */
	int checkedCount;
	boolean editMode;

	// 删除对话框
	private MessageBox confirmDialog;
	// 顶部标题栏编辑按钮
	View editView;
	// 底部面板
	private View editPanel;
	private Button deleteButton;
	View emptyNotice;

	/**
	 * Registers for add, remove and edit-done messages before building the views. initViews starts
	 * the load, so adapter stays null until the attach task runs on the UI thread.
	 */
	public FavoriteBookmarkPage(Context context) {
		super(context, R.layout.more_my_favorite_bookmark_page);

		eventBus.addListener(MessageType.FAVORITE_BOOKMARK_ADD, this);
		eventBus.addListener(MessageType.FAVORITE_BOOKMARK_REMOVE, this);
		eventBus.addListener(MessageType.FAVORITE_BOOKMARK_EDIT_DONE, this);

		favoriteModel = (FavoriteDao) ServiceLocator.get(FavoriteDao.class);
		resources = context.getResources();

		initViews();
	}

	@Override
	public void resetScroll() {
		super.resetScroll();
		listView.setSelection(0);
	}

	private void initViews() {
		findViewById2(R.id.btnEditFavoriteBack).setOnClickListener(this);
		selectAllButton = ((Button) findViewById2(R.id.btnSelectAll));
		selectAllButton.setOnClickListener(this);
		editView = findViewById2(R.id.favoriteEditView);

		editPanel = findViewById2(R.id.rlFavoriteBookmarkEditPanel);
		deleteButton = ((Button) findViewById2(R.id.btnDeleteBookmarks));
		deleteButton.setOnClickListener(this);

		emptyNotice = findViewById2(R.id.tvEmptyListNotice3);
		listView = ((ListView) findViewById2(R.id.lvFavoriteBookmarks));
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		loadFavorites();
	}

	@Override
	public void onReshow(Object param) {
		// The adapter is attached only after the load task finishes, and a reshow can come
		// earlier.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void loadFavorites() {
		TaskExecutor.execute(new BookmarkLoadTask(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSelectAll:
			// When every bookmark is checked, the button clears all checks; otherwise it checks
			// all. E.g. with 3 of 5 checked, a press checks all 5 and the label switches to
			// cancel-all.
			if (this.checkedCount == favorites.size()) {
				setAllChecked(false);
				selectAllButton.setText("全选");
				disableDelete();
			} else {
				setAllChecked(true);
				selectAllButton.setText("取消全选");
				enableDelete();
			}

			// Redraws the rows so visible checkboxes pick up the changed flags through getView.
			listView.invalidateViews();
			break;
		case R.id.btnEditFavoriteBack:
			eventBus.sendMessageArg1(MessageType.FAVORITE_BOOKMARK_EDIT_DONE, null, 3);
			exitEditMode();
			hideEditPanel();

			break;
		case R.id.btnDeleteBookmarks:
			this.showDeleteDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Outside edit mode, a tap sends SWITCH_PAGE to the forum page with the bookmark's URL.
		if (!editMode) {
			String url = ((BookmarkInfo) adapter.getItem(position)).url;
			eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, 
					new MessagePair(PageId.PAGE_ID_FORUM, url), 3);

			int bookmarkId = ((BookmarkInfo) adapter.getItem(position)).id;

		} else {
			BookmarkViewHolder holder = (BookmarkViewHolder) view.getTag();
			CheckBox checkBox = holder.checkBox;
			// setChecked also fires the adapter's listener, but that listener skips counting
			// because the box was not pressed, so the count is updated exactly once, here.
			checkBox.setChecked(!checkBox.isChecked());
			updateCheckedCount(checkBox.isChecked());
			checkedStates.set(position, checkBox.isChecked());
			if (adapter.getCount() == 1) {
				selectAllButton.setText("取消全选");
			}
			if (this.checkedCount == favorites.size()) {
				selectAllButton.setText("取消全选");
			} else {
				selectAllButton.setText("全选");
			}

			if (checkedCount > 0) {
				enableDelete();
			} else {
				disableDelete();
			}
		}
	}
	/**
	 * Returns false only for a list that is non-null and empty; a null list counts as having
	 * favorites.
	 */
	public boolean hasFavorites() {
		if (favorites != null && favorites.size() == 0) {
			return false;
		}
		return true;
	}
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long rowId) {
		// 列表没有收藏时不允许进入编辑状态
		if (!hasFavorites())
			return true;
		// A long press first enters edit mode and then toggles the pressed row, so that row
		// becomes the first selection.
		if (!editMode) {
			this.toggleEditMode();
		}

		BookmarkViewHolder holder = (BookmarkViewHolder) view.getTag();
		CheckBox checkBox = holder.checkBox;
		checkBox.setChecked(!checkBox.isChecked());
		updateCheckedCount(checkBox.isChecked());
		checkedStates.set(position, checkBox.isChecked());
		if (adapter.getCount() == 1) {
			selectAllButton.setText("取消全选");
		}
		if (checkedCount > 0) {
			enableDelete();
		} else {
			disableDelete();
		}
		return true;
	}

	@Override
	public void onMessage(PooledMessage message) {
		switch (message.type) {
		case FAVORITE_BOOKMARK_ADD: {
			BookmarkDao bookmarkDao = (BookmarkDao) ServiceLocator.get(BookmarkDao.class);
			// The list is reloaded but checkedStates is kept. Rows beyond its size get their flags
			// when first drawn.
			favorites = bookmarkDao.getAllBookmarks();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (emptyNotice.getVisibility() == View.VISIBLE) {
				emptyNotice.setVisibility(View.GONE);
			}
			break;
		}
		case FAVORITE_BOOKMARK_REMOVE: {
			BookmarkDao bookmarkDao = (BookmarkDao) ServiceLocator.get(BookmarkDao.class);
			favorites = bookmarkDao.getAllBookmarks();
			// Drop selection flags beyond the new list size so both lists stay in step.
			if (checkedStates != null) {
				// Each true flag removed here was counted in checkedCount, so the count drops with
				// it. E.g. flags [T,F,T] with 2 bookmarks left: the last T is removed and the
				// count goes from 2 to 1.
				while (checkedStates.size() > favorites.size()) {
					if ((Boolean) checkedStates.remove(checkedStates.size() - 1))
						checkedCount--;
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (favorites.size() == 0) {
				emptyNotice.setVisibility(View.VISIBLE);
			} else
				emptyNotice.setVisibility(View.GONE);
			break;
		}

		case FAVORITE_BOOKMARK_EDIT_DONE: {
			exitEditMode();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Entering edit mode sends the edit message, redraws the rows so checkboxes appear, and shows
	 * the panel.
	 */
	public void toggleEditMode() {
		if (editMode) {
			exitEditMode();
		} else {
			eventBus.sendMessageArg1(MessageType.FAVORITE_BOOKMARK_EDIT, null, 3);
			editMode = true;
			listView.invalidateViews();
			showEditPanel();
			// By Java precedence this reads as "list non-null and empty" or "nothing checked"; in
			// either case delete stays disabled.
			if (favorites != null && favorites.size() == 0 || checkedCount == 0)
				disableDelete();
		}
	}

	private void exitEditMode() {
		// Clears all flags before the single redraw, so rows come back with checkboxes hidden and
		// unchecked.
		setAllChecked(false);
		editMode = false;
		listView.invalidateViews();
		hideEditPanel();
	}

	private void showEditPanel() {
		editView.setVisibility(View.VISIBLE);
		editPanel.setVisibility(View.VISIBLE);
	}

	private void hideEditPanel() {
		if (editPanel.getVisibility() == View.VISIBLE) {
			editPanel.setVisibility(View.GONE);
		}
		if (editView.getVisibility() == View.VISIBLE) {
			editView.setVisibility(View.GONE);
		}
	}

	final void disableDelete() {
		deleteButton.setText("取消收藏");
		deleteButton.setEnabled(false);
	}

	/**
	 * The label carries the count, e.g. 2 checked gives "取消收藏(2)".
	 */
	final void enableDelete() {
		deleteButton.setText("取消收藏(" + checkedCount + ")");
		deleteButton.setEnabled(true);
	}

	private void setAllChecked(boolean checked) {
		int infoCount = favorites.size();
		// With a count of 0 and a request to clear, nothing is touched, since a zero count means
		// no true flags.
		if (this.checkedCount > 0 || checked) {
			for (int i = 0; i < checkedStates.size(); i++) {
				checkedStates.set(i, checked);
			}

			// Checking all adds flags for rows never drawn, e.g. 8 bookmarks with 5 flags get 3
			// more true flags, and the count becomes 8.
			if (checked && checkedStates.size() < infoCount) {
				// 补齐尚未显示过的条目的选中状态
				int missing = infoCount - checkedStates.size();
				for (; --missing >= 0;)
					checkedStates.add(checked);
			}
		}
		if (checked)
			this.checkedCount = infoCount; // 全选时：选中的数量等于总的数量
		else
			this.checkedCount = 0; // 反选时：选中的数量为0
	}

	private void showDeleteDialog() {
		// The dialog is built once and reused; its texts and listener are set again on every show.
		if (confirmDialog == null)
			confirmDialog = new MessageBox((Activity) context2);
		confirmDialog.setTitleText("取消收藏");
		confirmDialog.setFirstButtonText("取消");
		confirmDialog.setSecondButtonText("确定");
		confirmDialog.setMessageText("确定要取消收藏？");
		confirmDialog.setListener(new DeleteConfirmListener(this));
		confirmDialog.showDialog(true, false);
	}

	/**
	 * 批量删除选中的收藏
	 */
	final void deleteSelected() {
		// With nothing checked, nothing is deleted.
		if (checkedCount > 0) {
			BookmarkDao bookmarkDao = (BookmarkDao) ServiceLocator.get(BookmarkDao.class);
			// Only indexes present in checkedStates are scanned. Each removal shifts later entries
			// down in both lists, so i-- revisits the same index. E.g. for [T,F,T], index 0 goes
			// first, then the old index 2 is found at index 1. adapter.getItem reads favorites, so
			// the item always matches its flag.
			for(int i = 0; i<checkedStates.size(); i++) {
				if ((Boolean) checkedStates.get(i)) {
					bookmarkDao.removeBookmark(((BookmarkInfo)adapter.getItem(i)).id);
					favorites.remove(i);
					checkedStates.remove(i);
					i--;
				}
			}
			checkedCount = 0;
			disableDelete();
			if (favorites.size() == 0) {
				selectAllButton.setText("全选");
				// 处于空状态下，假装编辑已经完成，以免显示编辑面板
				editMode = false;
				// Plays the panel's hide animation; exitEditMode below then sets the panel to
				// GONE.
				editPanel.startAnimation(JsonUtils.getHideAnimation());
				emptyNotice.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			// Flags are already cleared and the count is 0, so this mainly resets editMode,
			// redraws the rows and hides the panels.
			this.exitEditMode();
			StatReporter.getInstance().countStat("btn_mg_cancel`shq``");
		}
	}

	/**
	 * Callers pass the box's new state, so the count goes up on a check and down on an uncheck.
	 */
	void updateCheckedCount(boolean checked) {
		if (checked)
			this.checkedCount++;
		else
			this.checkedCount--;
	}
}
