/*
 * Lists the user's favorite games. A tap opens the game's detail page; in edit mode, rows show
 * checkboxes for batch removal. GameLoadTask fills favorites and checkedStates, then
 * GameAdapterAttachTask attaches a FavoriteGameAdapter on the UI thread. The page keeps
 * checkedStates index-aligned with favorites and checkedCount equal to the number of true flags.
 * Add and remove messages reload the list from favoriteModel and reset every selection. Deletion
 * removes each checked game from the DAO and drops its cached icon.
 */
package cn.brivovia.gamemanager.biz.favorite;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.FavoriteDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.pojo.FavoriteGameInfo;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.ArrayList;
import java.util.List;

public class FavoriteGamePage extends BaseWebPage implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MessageListener {

    /**
     * Empty until GameLoadTask replaces it; add and remove messages replace it again.
     */
    List favorites = new ArrayList();
    // 游戏收藏模块
    FavoriteDao favoriteModel = ((FavoriteDao) ServiceLocator.get(FavoriteDao.class));
    FavoriteGameAdapter adapter;

    ListView listView;
    // 记录Item的选中状态
    List checkedStates;
    Button selectAllButton;
    // 选中的item计数
    int checkedCount;
    boolean editMode;

    private MessageBox confirmDialog;
    // 图标大小
    int iconSize;

    // 顶部标题栏编辑按钮
    View editView;
    // 底部面板
    private View editPanel;
    private Button deleteButton;
    View emptyNotice;

    /**
     * Registers for add, remove and edit-done messages, then builds the views and starts the load,
     * so adapter is null until the attach task runs.
     */
    public FavoriteGamePage(Context context) {
        super(context, R.layout.more_my_favorite_game_page);

        eventBus.addListener(MessageType.FAVORITE_ADD, this);
        eventBus.addListener(MessageType.FAVORITE_REMOVE, this);
        eventBus.addListener(MessageType.FAVORITE_GAME_EDIT_DONE, this);
        initViews();
    }

    @Override
    public void resetScroll() {
        super.resetScroll();
        listView.setSelection(0);
    }

    @Override
    public void onReshow(Object param) {
        // The adapter is attached only after loading finishes, and a reshow can come earlier.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        findViewById2(R.id.btnEditFavoriteBack).setOnClickListener(this);
        selectAllButton = ((Button) findViewById2(R.id.btnSelectAll));
        selectAllButton.setOnClickListener(this);

        emptyNotice = findViewById2(R.id.tvEmptyListNotice3);
        listView = ((ListView) findViewById2(R.id.lvFavoritesGame));
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        editView = findViewById2(R.id.favoriteEditView);

        editPanel = findViewById2(R.id.rlFavoriteGameEditPanel);
        deleteButton = ((Button) findViewById2(R.id.btnDeleteFavorites));
        deleteButton.setOnClickListener(this);
        iconSize = context2.getResources().getDimensionPixelSize(R.dimen.game_icon_width_height);

        loadFavorites();
    }

    /**
     * 读取游戏收藏列表
     */
    private void loadFavorites() {
        TaskExecutor.execute(new GameLoadTask(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSelectAll:
                // 全选与反选
                if (favorites != null && this.checkedCount == favorites.size()) {
                    // 全选状态时这时切换为反选状态
                    setAllChecked(false);
                    selectAllButton.setText("全选"); // 全选按钮作为反选按钮
                    disableDelete();
                } else {
                    // 反选状态这时切换为全选状态
                    setAllChecked(true);
                    selectAllButton.setText("取消全选"); // 全选按钮作为反选按钮
                    enableDelete();
                }
                // 刷新listview
                listView.invalidateViews();
                break;
            case R.id.btnEditFavoriteBack:
                // onMessage handles this same type with exitEditMode and hideEditPanel, the same
                // pair called here.
                eventBus.sendMessageArg1(MessageType.FAVORITE_GAME_EDIT_DONE, null, 3);
                exitEditMode();
                hideEditPanel();

                break;
            case R.id.btnDeleteFavorites:
                this.showDeleteDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Outside edit mode, a tap opens the game_detail page with parameters parsed from the
        // game's detail URL, then records a stat keyed by the game id.
        if (!editMode) {
            // 收藏游戏 跳转到客户端内的页面
            BusinessUtil.switchToPage("game_detail", BusinessUtil.parseUrlParams(((FavoriteGameInfo) adapter
                    .getItem(position)).detailUrl), (String) null);

            int gameId = ((FavoriteGameInfo) adapter.getItem(position)).gameId;
            StatReporter.getInstance().countStat("detail_game`gd_sc`"+gameId+"`");
        } else {
            FavoriteViewHolder holder = (FavoriteViewHolder) view.getTag();
            CheckBox checkBox = holder.checkBox;
            // The box's new state drives, in order: the count, the flag at this position, the
            // select-all label and the delete button.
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

        // A long press enters edit mode first and then toggles the pressed row, so that row
        // becomes the first selection.
        if (!editMode)
            this.toggleEditMode();

        FavoriteViewHolder holder = (FavoriteViewHolder) view.getTag();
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
            case FAVORITE_ADD:
                // The list is replaced with a fresh query result; checkedStates is rebuilt to
                // match it.
                favorites = favoriteModel.getAllFavorites();
                resetCheckedStates();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (emptyNotice.getVisibility() == View.VISIBLE) {
                    emptyNotice.setVisibility(View.GONE);
                }
                break;
            case FAVORITE_REMOVE:
                // A removal replaces the list, and old indexes may no longer match, so every
                // selection is dropped rather than trimmed.
                favorites = favoriteModel.getAllFavorites();
                resetCheckedStates();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The empty notice is shown only when no game remains.
                if (favorites.size() == 0) {
                    emptyNotice.setVisibility(View.VISIBLE);
                } else
                    emptyNotice.setVisibility(View.GONE);
                break;
            case FAVORITE_GAME_EDIT_DONE: {
                exitEditMode();
                hideEditPanel();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Rebuilds the flags as one false per game, e.g. 4 games give [F,F,F,F]. Before the load task
     * has run the list is still null, so only the count, label and delete button are reset.
     */
    private void resetCheckedStates() {
        if (checkedStates != null) {
            checkedStates.clear();
            for (int i = 0; i < favorites.size(); i++) {
                checkedStates.add(false);
            }
        }
        checkedCount = 0;
        selectAllButton.setText("全选");
        disableDelete();
    }

    public void toggleEditMode() {
        if (editMode) {
            exitEditMode();
        } else {
            eventBus.sendMessageArg1(MessageType.FAVORITE_GAME_EDIT, null, 3);
            editMode = true;
            listView.invalidateViews();
            showEditPanel();
            // By Java precedence this reads as "list non-null and empty" or "nothing checked";
            // either way delete stays disabled.
            if (favorites != null && favorites.size() == 0 || checkedCount == 0)
                // 如果为空状态则不可删除,反选
                disableDelete();
        }
    }

    /**
     * 退出编辑模式
     */
    private void exitEditMode() {
        setAllChecked(false); // 反选,（取消选中）
        editMode = false;
        listView.invalidateViews(); // 刷新列表
        hideEditPanel();
    }

    /**
     * 显示编辑面板
     */
    private void showEditPanel() {
        editView.setVisibility(View.VISIBLE);
        // Showing plays an animation before making the panel visible; hiding does not.
        editPanel.startAnimation(JsonUtils.getShowAnimation());
        editPanel.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏编辑面板 修改标题栏
     */
    private void hideEditPanel() {
        if (editPanel.getVisibility() == View.VISIBLE) {
            editPanel.setVisibility(View.GONE);
        }
        if (editView.getVisibility() == View.VISIBLE) {
            editView.setVisibility(View.GONE);
        }
    }

    /**
     * 禁用删除按钮
     */
    final void disableDelete() {
        deleteButton.setText("取消收藏");
        deleteButton.setEnabled(false);
    }

    /**
     * 启用删除按钮
     */
    final void enableDelete() {
        deleteButton.setText("取消收藏(" + checkedCount + ")");
        deleteButton.setEnabled(true);
    }

    void updateCheckedCount(boolean checked) {
        if (checked)
            this.checkedCount++;
        else
            this.checkedCount--;
    }

    /**
     * 标记全选和全不选
     */
    private void setAllChecked(boolean checked) {
        // For a null list, infoCount stays 0, so checking all sets the count to 0.
        int infoCount = 0;
        if (favorites != null) {
            infoCount = favorites.size();
        }
        // With a count of 0 and a request to clear, nothing is touched, since a zero count means
        // no true flags.
        if (this.checkedCount > 0 || checked) {
            // 重置列表中所有item的选中状态
            for (int i = 0; i < checkedStates.size(); i++) {
                checkedStates.set(i, checked);
            }
            // 记录checkedStates.size()小于要被选中的item
            if (checked && checkedStates.size() < infoCount) {
                // Pads flags up to the number of games, e.g. 6 games with 4 flags get 2 more true
                // flags, and the count becomes 6.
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
            confirmDialog = new MessageBox((Activity) context2); // 初始化
        confirmDialog.setTitleText("取消收藏");
        confirmDialog.setFirstButtonText("取消");
        confirmDialog.setSecondButtonText("确定");
        confirmDialog.setMessageText("确定要取消收藏？");
        // The answer goes to FavoriteEditCallback, which receives this page.
        confirmDialog.setListener(new FavoriteEditCallback(this));
        confirmDialog.showDialog(true, false);
    }

    /**
     * 批量删除选中的收藏
     */
    final void deleteSelected() {
        // With nothing checked, nothing is deleted.
        if (checkedCount > 0) {
            // Each removal shifts later entries down in both lists, so i-- revisits the same
            // index. E.g. for [T,T,F], index 0 is removed twice in a row. adapter.getItem reads
            // the game that matches the flag.
            for (int i = 0; i < checkedStates.size(); i++) {
                if ((Boolean) checkedStates.get(i)) {
                    FavoriteGameInfo info = (FavoriteGameInfo) adapter.getItem(i);
                    favoriteModel.removeFavorite(info.gameId);
                    // The removed game's cached icon is dropped along with its DAO entry.
                    JsonUtils.removeCachedIcon(info.iconUrl);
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
            StatReporter.getInstance().countStat("btn_mg_cancel`yx``");
        }
    }
}
