/*
 * Shows the APK installer files found by recursively scanning storage in a list grouped under
 * single-letter headers taken from a pinyin sort key. Each row shows install state, version and
 * size, and the page keeps a running total of package size. Construction registers for bus
 * messages and calls initViews, which restores a JSON cache of parsed APK info from preferences
 * and starts a background scan. scanDirectory parses each APK or reads it from the cache, adds its
 * size to totalSize under LOCK and posts an AddPacketTask to the UI thread. Download, delete and
 * install messages arriving in onMessage patch the same adapter rows. Deletion goes through a
 * confirmation box, then removes rows, files and matching download records, while pkgCountMap
 * keeps header rows in step with their groups.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.ui.LoadingView;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;
import cn.brivovia.gamemanager.biz.base.ui.anim.AnimationSwitch;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.FileUtils;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.lib.util.PinyinUtil;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.model.pojo.ToastDisplayInfo;
import cn.brivovia.gamemanager.module.cache.BitmapCache;
import cn.brivovia.gamemanager.module.download.DownloadTasks;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarFile;

import org.json.JSONException;
import org.json.JSONObject;

public class SpaceManagerPkgsPage extends BaseWebPage implements View.OnClickListener, MessageListener {

    /**
     * Static, so one monitor is shared by every instance; it guards totalSize and apkInfoCache,
     * which the scan thread and UI-thread handlers both change.
     */
    static final Object LOCK = new Object();
    private TextView tipsText;
    /**
     * Format string that receives the formatted selected size; deleteText is the plain label used
     * when nothing is selected.
     */
    private String deleteBtnText;
    private String deleteText;
    /**
     * Height of the first row that was expanded; it stays 0 until onItemExpand first measures it.
     */
    int itemHeight;
    /**
     * Set by onItemExpand to listBottom minus the row's bottom minus menuHeight, which is negative
     * when the expanded menu would run past the list's bottom edge.
     */
    private int scrollOffset;
    /**
     * Screen y of the list's bottom edge, computed once on first expansion and cached while it is
     * non-zero.
     */
    private int listBottom;
    /**
     * The expandable view of the currently expanded row; null when no row is expanded.
     */
    View expandButton;
    private View expandedItemView;

    ListView downloadedListView;
    private LinearLayout emptyNotice;
    private View editPanel;
    private View scanningPanel;
    ApkListAdapter adapter;
    private Button deleteButton;
    /**
     * Assigned the same ListView as downloadedListView in initViews.
     */
    ListView pkgListView;
    private LinearLayout errorNotice;
    RelativeLayout topBar;
    Button selectAllButton;
    LoadingView loadingView;
    MessageBox deleteMsgBox;

    /**
     * True from loadPackages until a STOP_SCANNING_EXTERNAL_STORAGE message; initDependencies
     * returns it.
     */
    boolean scanning = false;
    /**
     * When true, scanDirectory returns at once, so setting it ends any recursion still in
     * progress.
     */
    Boolean scanFinished = true;
    /**
     * Parsed APK details as JSON objects, looked up by absolute file path in scanDirectory and
     * persisted in preferences under "pre_key_apk_info_cache".
     */
    JSONObject apkInfoCache = new JSONObject();
    /**
     * Maps a group letter to the number of items added to it; its size equals the number of header
     * rows in the adapter.
     */
    private HashMap pkgCountMap = new HashMap();

    /**
     * Sum of the time field, which is used as the package size, over scanned packages, minus
     * deleted ones; changed only under LOCK.
     */
    long totalSize = 0L;
    long selectedSize = 0L;

    private int menuHeight;
    private int itemCount = 0;

    /**
     * Together with expandedPosition (-1 when none), records whether a row's menu is open.
     */
    boolean collapsed = true;
    int expandedPosition = -1;
    // 动画时长，ms
    private int animDuration = 100;
    /**
     * Blocks onItemExpand while a toggle is running; ResetFlagTask is scheduled to clear it after
     * 150 ms.
     */
    boolean animating = false;
    int scrollThreshold = -50;

    /**
     * Number of rows that fit in the list, computed once on first expansion.
     */
    int visibleCount = 0;

    Resources resources;
    PackageManager packageManager;
    BitmapCache dataManager;

    private DownloadDao recordStore;

    /**
     * Resources, the package manager and the download DAO are resolved first because the scan
     * started by initViews uses them.
     */
    public SpaceManagerPkgsPage(Context context) {
        super(context, R.layout.main_more_pkgs_page);
        resources = context2.getResources();
        packageManager = app.getPackageManager();
        dataManager = app.getBitmapCache();

        recordStore = (DownloadDao) ServiceLocator.get(DownloadDao.class);

        menuHeight = resources.getDimensionPixelOffset(R.dimen.my_game_menu_height);

        // Listeners are added before initViews starts the scan, so messages sent during the scan
        // reach onMessage.
        eventBus.addListener(MessageType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_COMPLETE, this);
        eventBus.addListener(MessageType.PACKAGE_INSTALLED, this);
        eventBus.addListener(MessageType.PACKAGE_UNINSTALLED, this);

        eventBus.addListener(MessageType.EXTERNAL_STORAGE_STATE, this);
        eventBus.addListener(MessageType.STOP_SCANNING_EXTERNAL_STORAGE, this);
        eventBus.addListener(MessageType.SPACE_MANAGER_PKGS_SELECT_ALL_LISTIONS, this);
        eventBus.addListener(MessageType.PACKAGE_INSTALLED_HAS_NO_RECORD, this);

        initViews();
    }

    @Override
    public void onMessage(PooledMessage msg) {
        // Each case updates the adapter rows in place; download and delete cases also refresh
        // whether editing is enabled.
        switch (msg.type) {
            case DELETE_DOWNLOAD_RECORD_COMPLETE:
                onRecordDeleted((DownloadRecord) msg.obj);
                updateEditEnabled();
                break;
            case DOWNLOAD_EVENT_COMPLETE:
                onDownloadComplete((DownloadRecord) msg.obj);
                updateEditEnabled();
                break;
            case PACKAGE_INSTALLED:
                // Install messages carry a Bundle holding the InstalledGameInfo under
                // "installed_game_info"; uninstall messages carry the InstalledGameInfo itself.
                updateInstallState((InstalledGameInfo) ((Bundle) msg.obj).getParcelable("installed_game_info"), true);
                break;

            case PACKAGE_INSTALLED_HAS_NO_RECORD:
                updateInstallState((InstalledGameInfo) ((Bundle) msg.obj).getParcelable("installed_game_info"), true);
                break;
            case PACKAGE_UNINSTALLED:
                updateInstallState((InstalledGameInfo) msg.obj, false);
                break;
            case EXTERNAL_STORAGE_STATE:
                boolean exist = (Boolean) msg.obj;
                break;
            case STOP_SCANNING_EXTERNAL_STORAGE:
                // The payload decides scanFinished, so true makes every pending scanDirectory call
                // return at its first check.
                scanFinished = (Boolean) msg.obj;
                scanning = false;
                app.showAnimationsToast(resources.getText(R.string.more_pkgs_stop_scanning).toString(), null, 0, 0);
                break;
            // Same toggle as a click on btnSelectAll, plus a refresh of the adapter's select-all
            // text.
            case SPACE_MANAGER_PKGS_SELECT_ALL_LISTIONS:
                // 全选事件监听
                if (adapter.isAllSelected()) {
                    adapter.setAllSelected(false);
                    selectAllButton.setText(resources.getText(R.string.selectAll));
                    updateDeleteButtonDisabled();
                } else {
                    adapter.setAllSelected(true);
                    selectAllButton.setText(resources.getText(R.string.un_selectAll));
                    updateDeleteButtonSize();
                }
                adapter.updateSelectAllText();
                pkgListView.invalidateViews();
                break;
        }
    }

    /**
     * Finds the first row whose summary equals the package name and rewrites the install-state
     * prefix of its status tag.
     */
    private void updateInstallState(InstalledGameInfo igi, boolean isInstall) {
        if (adapter == null || igi == null || igi.packageName == null)
            return;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            ToastDisplayInfo appIcon = (ToastDisplayInfo) adapter.getItem(i);
            if (appIcon != null && appIcon.summary != null && appIcon.summary.equals(igi.packageName)) {
                String[] days = appIcon.tag.split("\\|");
                // The tag is split on "|" and its first part is replaced by the new state: "未安装  |
                // V1.2  |  10.3MB" becomes "已安装  |  V1.2  |  10.3MB".
                appIcon.tag = days != null && days.length > 0 ? (isInstall ? "已安装  " : "未安装  ") + appIcon.tag.replace(days[0], "") : "";
                break;
            }
        }

        adapter.notifyDataSetChanged();
        updateListVisibility();
    }

    /**
     * Turns a finished download into a list row using the app record and, if one exists, the
     * separate packet record for the same game and package.
     */
    private void onDownloadComplete(DownloadRecord record) {
        try {

            DownloadRecord appPack = recordStore.getAppRecord(record.gameId, record.packageName);
            DownloadRecord uninstall = recordStore.getPacketRecord(record.gameId, record.packageName);

            boolean canAddApk = false;

            // If no app record is found, the exception is caught below and no row is added.
            String size = JsonUtils.formatSize(appPack.fileSize);
            // A packet record with a retryCount other than 3 keeps the row out; otherwise the
            // packet size is appended after a "+", giving a size such as "10.3MB+200MB".
            if (uninstall != null && 3 != uninstall.retryCount) {
                canAddApk = false;
            } else {
                if (uninstall != null) {
                    size = size + "+" + JsonUtils.formatSize(uninstall.fileSize);
                }
                canAddApk = true;
            }
            if (canAddApk) {
                boolean isInstalled = isInstalledWithVersion(appPack.packageName, appPack.versionCode);
                String description = buildInstallStatus(appPack.versionName, size, isInstalled);
                // Row details are parsed from the record's extraInfo and not from a file scan.
                ToastDisplayInfo app = ApkParser.parseApk(context2, appPack.extraInfo);
                app.visible = isInstalled;
                app.tag = description;
                app.title = PinyinUtil.removeWhitespace(app.title);
                app.subtext = PinyinUtil.getSortKey(app.title);
                // The first character of the sort key is the group key that addItem and
                // removePkgGroup use.
                app.hint = app.subtext.substring(0, 1);
                if (addItem(app)) {
                    // The cache entry is also written straight to preferences here, so later scans
                    // can read this package without parsing it again.
                    synchronized (LOCK) {
                        apkInfoCache.put(app.getIcon(), toJson(app));
                        this.app.getPreferences().edit().putString("pre_key_apk_info_cache", apkInfoCache.toString()).commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据adapter的情况控制列表和空内容显示
     */
    final void updateListVisibility() {
        // When the list is empty, the scanning tips line is hidden along with the list.
        int count = adapter.getCount();
        if (count > 0) {
            pkgListView.setVisibility(View.VISIBLE);
            emptyNotice.setVisibility(View.GONE);
        } else {
            pkgListView.setVisibility(View.GONE);
            emptyNotice.setVisibility(View.VISIBLE);
            tipsText.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the first row whose package name matches the deleted record and subtracts its size
     * from totalSize.
     */
    private void onRecordDeleted(DownloadRecord record) {
        long removed = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getItems().size(); i++) {
                ToastDisplayInfo listItem = (ToastDisplayInfo) adapter.getItem(i);
                if (listItem != null && listItem.summary != null && listItem.summary.equals(record.packageName) && adapter.getItems().size() > 0) {
                    // The row is removed only when the check-state list covers its index; the loop
                    // stops at the first match either way.
                    if (adapter.getCheckStates().size() > i) {
                        removed += (listItem.time);
                        adapter.removeItem(i);
                        removePkgGroup(listItem.hint);
                    }
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            synchronized (LOCK) {
                totalSize -= removed;
            }
            // The toast appears only when removed is positive, but the tips text is refreshed
            // either way.
            showDeleteToast(removed);
            exitEditMode();
            updateListVisibility();
        }
    }

    /**
     * 显示删除成功的toast，并更新tips
     */
    private void showDeleteToast(long removed) {
        if (removed > 0) {
            app.showAnimationsToast("删除成功，已为您节省" + JsonUtils.formatSize(removed) + "空间", null, 0, 0);
        }
        updateTipsText();
    }

    /**
     * 删除安装包文件
     */
    void deleteApkFiles(Integer position) {
        final List willDeletedRecore = new ArrayList();
        final List willDeletedApp = new ArrayList();
        ToastDisplayInfo app;

        // Only packages under this directory were downloaded by the app and can have a download
        // record to delete.
        File apkPath = BusinessUtil.getApksDir(context2);
        String filePath = "";
        if (apkPath != null) {
            filePath = apkPath.getAbsolutePath();
        }
        if (position != null) {
            app = (ToastDisplayInfo) adapter.getItem(position.intValue());
            // A title longer than one character excludes group header rows, whose title is a
            // single upper-case letter.
            if (app != null && app.title.length() > 1) {
                willDeletedApp.add(app);
                if (app.label != null && !"".equals(app.label) && app.label.startsWith(filePath)) {// 仅仅删除是自己下载的安装包部分
                    // The record is matched on package name, version code (count) and size (time).
                    DownloadRecord existRecord = recordStore.getAppRecordByVersion(app.summary, app.count, app.time);
                    if (existRecord != null) {
                        willDeletedRecore.add(existRecord);
                        StatReporter.getInstance().countStat("btn_deleteapk`gd_azb`" + existRecord.gameId + "`");
                    }
                }
            }
        } else {
            // Multi-delete walks the check states, so only rows whose box is checked are gathered.
            for (int i = 0; i < adapter.getCheckStates().size(); i++) {
                if (adapter.isChecked(i) && adapter.getCount() >= i) {
                    app = (ToastDisplayInfo) adapter.getItem(i);
                    if (app != null && app.title.length() > 1) {
                        willDeletedApp.add(app);
                        Logger.debug("apkPath = " + BusinessUtil.getApksDir(context2) + ",path=" + app.label);
                        if (app.label != null && app.label.startsWith(filePath)) {// 仅仅删除是自己下载的安装包部分
                            DownloadRecord existRecord = recordStore.getAppRecordByVersion(app.summary, app.count, app.time);
                            if (existRecord != null) {
                                willDeletedRecore.add(existRecord);
                                StatReporter.getInstance().countStat("btn_deleteapk`gd_azb`" + existRecord.gameId + "`");
                            }
                        }
                    }
                }
            }
        }

        // Download records are deleted asynchronously before deleteItems removes the rows and
        // files.
        for (int i = 0; i < willDeletedRecore.size(); i++) {
            DownloadRecord appPack = (DownloadRecord) willDeletedRecore.get(i);// 安装包清除
            DownloadTasks.deleteTaskAsync(appPack, false);
        }
        if (willDeletedApp.size() > 0) {
            deleteItems(willDeletedApp);
        }
    }

    /**
     * 删除选择的和点击按钮的文件
     */
    private void deleteItems(List willDeleted) {
        long removedByDelete = 0L;
        ToastDisplayInfo app;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < willDeleted.size(); i++) {
            app = (ToastDisplayInfo) willDeleted.get(i);
            if (app != null) {
                for (int j = 0; j < adapter.getItems().size(); j++) {
                    ToastDisplayInfo listItem = (ToastDisplayInfo) adapter.getItem(j);
                    if (listItem != null && listItem.label != null && listItem.label.equals(app.label) && adapter.getItems().size() > 0) {
                        if (adapter.getCheckStates().size() > j) {
                            adapter.removeItem(j);
                            removePkgGroup(app.hint);
                        } else {
                            break;
                        }
                        String appFile = app.label;
                        File apkFile = new File(appFile);
                        if (apkFile.exists()) {
                            // Only files that still exist add to the space reported as freed.
                            removedByDelete += app.time;
                            FileUtils.delete(apkFile);
                        } else {
                            // Missing files are gathered as comma-separated names for a single
                            // toast.
                            if (app.title.length() > 1) {
                                builder.append(apkFile.getName()).append(",");
                            }
                        }
                        break;
                    }
                }
            }
        }

        synchronized (LOCK) {
            totalSize -= removedByDelete;
        }

        // A success toast takes priority; the not-found toast is shown only when nothing was
        // freed.
        if (removedByDelete > 0) {
            showDeleteToast(removedByDelete);
        } else if (builder.length() > 0) {
            // The trailing comma is dropped: "a.apk,b.apk," gives "a.apk,b.apk不存在".
            String temp = builder.substring(0, builder.length() - 1);
            String toastText = temp + "不存在";
            this.app.showAnimationsToast(toastText, null, 0, 0);
        }
        adapter.notifyDataSetChanged();
        exitEditMode();
        updateListVisibility();
        updateEditEnabled();
    }

    /**
     * 在删除文件和下载记录后，检查同一分组是否还有剩余项，若已无剩余项，则将组标题一起删除
     */
    private void removePkgGroup(String packetName) {
        Integer positon = null;
        int size = 0;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            ToastDisplayInfo checkableApp = (ToastDisplayInfo) adapter.getItem(i);
            if (checkableApp.hint.equals(packetName)) {
                if (checkableApp.subtext.length() > 1) {
                    size++;
                } else {
                    positon = i;
                }
            }
        }
        // The header is removed only when no item of its group remains, and its map entry is
        // dropped too so updateTipsText stops counting it.
        if (size < 1 && positon != null) {
            adapter.removeItem(positon);
            pkgCountMap.remove(packetName);
        }
    }

    /**
     * 初始化界面上的各个元素
     */
    private void initViews() {
        // The top bar with select-all stays hidden until toggleEditMode shows it.
        topBar = (RelativeLayout) findViewById2(R.id.top_bar_linearlayout);
        topBar.setVisibility(View.GONE);

        selectAllButton = (Button) topBar.findViewById(R.id.btnSelectAll);
        selectAllButton.setOnClickListener(this);
        selectAllButton.setVisibility(View.VISIBLE);

        TextView sceneTitle = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        sceneTitle.setText(resources.getText(R.string.edit));
        View backButton = findViewById2(R.id.btnHeaderBarBack);
        backButton.setOnClickListener(this);

        downloadedListView = (ListView) findViewById2(R.id.lvDownloadedForPkgs);
        downloadedListView.setOnTouchListener(new ListTouchListener(this));
        emptyNotice = (LinearLayout) findViewById2(R.id.tvEmptyListNotice);

        editPanel = findViewById2(R.id.llEditPanelViewDownloaded);
        errorNotice = (LinearLayout) findViewById2(R.id.llErrorNotice);
        // The reload button in the error panel starts the scan again.
        Button rescanButton = (Button) findViewById2(R.id.btnReload);
        rescanButton.setOnClickListener(this);

        deleteButton = (Button) editPanel.findViewById(R.id.btnDeleteDownloaded);
        deleteButton.setOnClickListener(this);

        pkgListView = downloadedListView;

        scanningPanel = findViewById2(R.id.llScanning);
        loadingView = (LoadingView) findViewById2(R.id.loadingView);
        tipsText = (TextView) findViewById2(R.id.tvTips);

        deleteBtnText = resources.getString(R.string.pkgs_btn_delete_text);
        deleteText = resources.getString(R.string.delete);

        // If the stored JSON is malformed, the empty cache created at field setup is kept.
        String cachedApkInfo = app.getPreferences().getString("pre_key_apk_info_cache", null);
        if (cachedApkInfo != null) {
            try {
                apkInfoCache = new JSONObject(cachedApkInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The scan starts last, once every view it touches has been looked up.
        startScan();
    }

    /**
     * 扫描下载目录
     */
    private void startScan() {
        loadingView.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(resources.getText(R.string.space_manager_scanning));

        // A failure while setting up the scan swaps the list for the error panel.
        try {
            loadPackages();
        } catch (Exception e) {
            showErrorNotice();
        }
    }

    private void showErrorNotice() {
        errorNotice.setVisibility(View.VISIBLE);
        emptyNotice.setVisibility(View.GONE);
        downloadedListView.setVisibility(View.GONE);
        editPanel.setVisibility(View.GONE);
    }

    /**
     * 删除按钮禁用，显示字样改为"删除"
     */
    final void updateDeleteButtonDisabled() {
        if (deleteButton.isEnabled()) {
            deleteButton.setEnabled(false);
        }
        deleteButton.setText(deleteText);
    }

    /**
     * Enables the delete button and labels it with the total size of the checked rows.
     */
    final void updateDeleteButtonSize() {
        if (!deleteButton.isEnabled()) {
            deleteButton.setEnabled(true);
        }
        selectedSize = 0;
        List apps = adapter.getItems();
        List checks = adapter.getCheckStates();
        // Sizes are summed only when there is a check state for every row; otherwise the label
        // shows zero.
        if (checks.size() >= apps.size()) {
            for (int i = 0; i < checks.size(); i++) {
                if ((Boolean) checks.get(i)) {
                    selectedSize += ((ToastDisplayInfo) apps.get(i)).getTime();
                }
            }
        }
        // deleteBtnText is filled with the formatted sum, for example 10.3MB.
        String rawText = String.format(deleteBtnText, JsonUtils.formatSize(selectedSize));
        deleteButton.setText(rawText);
    }

    @Override
    public void onClick(View v) {
        Bundle data = null;
        switch (v.getId()) {
            // Back only leaves edit mode here; outside edit mode it does nothing.
            case R.id.btnHeaderBarBack:
                if (adapter.isEditMode()) {
                    exitEditMode();
                }
                break;
            // 安装程序带到系统安装界面
            case R.id.expandable:
                // The view's tag is an ItemViewHolder holding the row position; rows without a
                // file path are ignored.
                ItemViewHolder viewHolder = (ItemViewHolder) v.getTag();
                if (viewHolder != null) {
                    ToastDisplayInfo app = (ToastDisplayInfo) adapter.getItem(viewHolder.position);
                    if (app != null && app.label != null && !"".equals(app.label)) {
                        onItemExpand(downloadedListView, v, viewHolder.position);
                        data = new Bundle();
                        data.putString("apkPath", app.label);
                        String tmp = app.title;
                        if (app.title != null) {
                            // apkName is the title up to its first dot, so "Game.v2" becomes
                            // "Game".
                            String[] nameArray = app.title.split("\\.");
                            if (nameArray != null && nameArray.length > 0) {
                                tmp = nameArray[0];
                            }
                        }
                        data.putString("apkName", tmp);
                        // Path and name are sent to the foreground messenger under message code
                        // 50001.
                        this.app.getForegroundMessenger().send(50001, data);

                        if (app.summary != null) {
                            StatReporter.getInstance().countStat("btn_installapp`gd_azb`" + app.summary + "`");
                        }
                    }
                }
                break;
            case R.id.btnSelectAll:
                // 全选事件监听
                if (adapter.isAllSelected()) {
                    adapter.setAllSelected(false);
                    selectAllButton.setText(resources.getText(R.string.selectAll));
                    updateDeleteButtonDisabled();
                } else {
                    adapter.setAllSelected(true);
                    selectAllButton.setText(resources.getText(R.string.un_selectAll));
                    updateDeleteButtonSize();
                }
                pkgListView.invalidateViews();
                break;
            case R.id.btnReload:
                startScan();
                break;
            case R.id.btnItemButton:
                // The row button's tag travels to the confirmation box as its message tag.
                showDeleteConfirm("确定删除该安装包吗？", v.getTag());
                break;
            case R.id.btnDeleteDownloaded:
                // A null tag means the checked rows are deleted instead of one row.
                showDeleteConfirm("确定删除该安装包吗？", null);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to consume the back press only when it leaves edit mode.
        if (adapter != null && adapter.isEditMode()) {
            exitEditMode();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports whether a scan is still marked as running.
     */
    public boolean initDependencies() {
        return this.scanning;
    }

    public void toggleEditMode() {
        if (adapter.isEditMode()) {
            exitEditMode();
        } else {
            // Edit mode always starts with nothing selected, so the button offers select-all.
            selectAllButton.setText(resources.getText(R.string.selectAll));
            topBar.setVisibility(View.VISIBLE);
            adapter.setEditMode(true);
            showEditPanel();
            // Tells other parts of the screen about the mode through the bus, with argument 3.
            eventBus.sendMessageArg1(MessageType.SPACE_MANAGER_PKGS_EDIT_MODE, true, 3);
        }
    }

    private void showEditPanel() {
        editPanel.setVisibility(View.VISIBLE);
        updateDeleteButtonDisabled();
    }

    public void exitEditMode() {
        // Selections are cleared before leaving so that the next edit session starts with nothing
        // checked.
        adapter.setAllSelected(false);
        adapter.setEditMode(false);

        topBar.setVisibility(View.GONE);
        editPanel.setVisibility(View.GONE);

        eventBus.sendMessageArg1(MessageType.SPACE_MANAGER_PKGS_EDIT_MODE, false, 3);
    }

    public boolean isEditMode() {
        return adapter != null && adapter.isEditMode();
    }

    /**
     * True only when the package is installed with exactly this version code; any lookup failure,
     * such as a package that is not installed, gives false.
     */
    private boolean isInstalledWithVersion(String packetName, int versionCode) {
        boolean result = false;
        try {
            PackageInfo info = packageManager.getPackageInfo(packetName, 0);
            result = info != null && info.versionCode == versionCode;
        } catch (Exception e) {
            // do noting
        }
        return result;
    }

    /**
     * 构造"已安装/未安装 | vx.x | 10.3MB"格式的安装包状态更新
     */
    private String buildInstallStatus(String version, String size, boolean isInstalled) {
        StringBuilder builder = new StringBuilder();
        return isInstalled ? builder.append("已安装").append("  |  ").append("V").append(version).append("  |  ").append(size).toString()
                : builder.append("未安装").append("  |  ").append("V").append(version).append("  |  ").append(size).toString();
    }

    /**
     * 显示删除确认框
     */
    private void showDeleteConfirm(String message, Object tag) {
        // The box is created once and reused; context2 must be an Activity for the cast to work.
        if (deleteMsgBox == null) {
            deleteMsgBox = new MessageBox((Activity) context2);
        }
        deleteMsgBox.setTitle("提示");
        deleteMsgBox.setFirstButtonText("取消");
        deleteMsgBox.setSecondButtonText("确定");
        deleteMsgBox.setTitleTag("ask_delete_pkgs_msg_box_flag");
        deleteMsgBox.setMessageText(message);
        // The tag is the row position for a single delete, or null for the checked rows.
        deleteMsgBox.setMessageTag(tag);
        deleteMsgBox.setListener(new DialogCallbackListener(this));
        deleteMsgBox.showDialog(true, false);
    }

    /**
     * 扫描全部安装包文件
     */
    private void loadPackages() {
        // Flags are set before the task starts, so a scanFinished value left over from an earlier
        // scan does not stop the new one.
        scanFinished = false;
        scanning = true;

        // The adapter and its click handlers are created only once and reused on later scans.
        if (adapter == null) {
            adapter = new ApkListAdapter(this, new ArrayList());
            downloadedListView.setOnItemLongClickListener(adapter);
            downloadedListView.setOnItemClickListener(adapter);
            downloadedListView.setAdapter(adapter);
        }

        scanningPanel.setVisibility(View.VISIBLE);
        // Long-click is turned off while scanning.
        downloadedListView.setLongClickable(false);

        // The file walk runs on the task executor, away from the UI thread.
        TaskExecutor.execute(new ExternalStorageScanTask(this));
    }

    /**
     * 刷新Tips文字说明总共有多少个安装包，共有多大
     */
    final void updateTipsText() {
        String rawText = context2.getString(R.string.pkgs_tips_text);
        // 只计算非组标题条目的总数
        int realCount = adapter.getCount() - pkgCountMap.size();
        String size = JsonUtils.formatSize(totalSize);
        String tips = String.format(rawText, realCount, size);
        // 将tips中的尺寸部分改为高亮颜色
        int sizePos = tips.indexOf(size);
        SpannableStringBuilder builder = new SpannableStringBuilder(tips);
        builder.setSpan(new ForegroundColorSpan(app.getResources().getColor(R.color.top_nav_tips_num_color)), sizePos, sizePos + size.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText.setText(builder);
    }

    /**
     * 根据列表是否为空通知编辑按钮启用或禁用
     */
    final void updateEditEnabled() {
        // Lets the owner of the edit button enable it only while the list has rows.
        boolean enabled = adapter.getCount() > 0;
        eventBus.sendMessageArg1(MessageType.SPACE_MANAGER_PKGS_EDIT_ENABLED, enabled, 3);
    }

    /**
     * 扫描指定目录中的安装包
     */
    void scanDirectory(File parentPath) {
        ToastDisplayInfo app;
        JarFile fileinfo;
        // Checked at every directory, so setting scanFinished stops the walk at the next directory
        // visited.
        if (parentPath == null || scanFinished) {
            return;
        }
        File[] files = parentPath.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            // Skips hidden directories except those starting with ".QQ", plus tmp, LOST.DIR,
            // micromsg and kvlog, comparing names without regard to case.
            if (file.isDirectory() && (!file.getName().startsWith(".") || file.getName().toUpperCase().startsWith(".QQ"))
                    && !file.getName().toLowerCase().equals("tmp") && !file.getName().toUpperCase().equals("LOST.DIR")
                    && !file.getName().toLowerCase().equals("micromsg") && !file.getName().toLowerCase().equals("kvlog")) {// 过滤.开头(.qq除外)、tmp、lost.dir、微信、kvlog
                Logger.debug("file>>>file.isDirectory()===" + file.getPath());
                scanDirectory(file);// 递归调用，直至无子文件夹
                continue;// 目录
            }
            if (file.getName().endsWith(".apk")) {

                Logger.debug("file>>>" + file.getAbsolutePath());

                try {
                    // A cached entry skips both the archive check and APK parsing.
                    if (apkInfoCache.has(file.getAbsolutePath())) {// 已有缓存直接解析
                        Logger.debug("aaa.>>>>" + apkInfoCache.getJSONObject(file.getAbsolutePath()));
                        app = fromJson(apkInfoCache.getJSONObject(file.getAbsolutePath()));
                        Logger.debug("mApkInfoCache>>>yes>>>" + file.getAbsolutePath());
                    } else {
                        // 验证 Apk 文件有效性
                        fileinfo = null;
                        // A file that cannot be opened as a JarFile is skipped; the finally block
                        // closes it whether or not it opened.
                        try {
                            fileinfo = new JarFile(file.getAbsolutePath());
                        } catch (Exception e) {
                            continue;
                        } finally {
                            JsonUtils.closeQuietly(fileinfo);
                        }

                        app = ApkParser.parseApk(context2, file.getAbsolutePath());

                        // A newly parsed package is added only to the in-memory cache here.
                        if (app != null) {
                            JSONObject jos = toJson(app);
                            synchronized (LOCK) {
                                apkInfoCache.put(app.getIcon(), jos);
                            }
                        }

                        Logger.debug("mApkInfoCache>>>no>>>" + file.getAbsolutePath());
                    }

                    if (app != null) {
                        // Install state and status text are worked out again on every scan, for
                        // cached entries as well.
                        app.visible = isInstalledWithVersion(app.summary, app.count);
                        app.setTag(buildInstallStatus(app.getSubTitle(), JsonUtils.formatSize(app.getTime()), app.isVisible()));
                        app.title = PinyinUtil.removeWhitespace(app.title);
                        Logger.debug("file>>>app.appName>>>>>>>>" + app.title);
                        app.subtext = PinyinUtil.getSortKey(app.title);
                        app.hint = app.subtext.substring(0, 1);
                        Logger.debug("file>>>app.pinYinName>>>>>>>>" + app.subtext);
                        // The total is updated under LOCK because this thread and the UI-thread
                        // delete handlers both change it.
                        synchronized (LOCK) {
                            totalSize += app.time;
                        }
                        // Adapter changes must happen on the UI thread, so the row is posted
                        // there.
                        TaskExecutor.runOnUiThread(new AddPacketTask(this, app));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }


            }
        }
    }

    /**
     * 成功扫描到一个安装包后，按添加新组、新项的顺序添加列表条目并及时更新UI显示
     */
    boolean addItem(ToastDisplayInfo app) {
        if (!pkgCountMap.containsKey(app.hint)) {
            // 逐项添加前，若pkgCountMap中无该分组则插入组标题
            ToastDisplayInfo tile = new ToastDisplayInfo();
            tile.subtext = app.hint;
            tile.hint = app.hint;
            tile.title = app.hint.toUpperCase();
            tile.label = "";

            // The count starts at 1 for the item being added.
            pkgCountMap.put(app.hint, 1);
            adapter.addItem(adapter.getCount(), tile);
            itemCount++;
        } else {
            // 逐项添加前，若pkgCountMap中有该分组则将计数增1
            int count = (Integer) pkgCountMap.get(app.hint);
            count++;
            pkgCountMap.put(app.hint, count);
        }

        // Returns true in every case, which is what lets onDownloadComplete cache the entry.
        adapter.addItem(adapter.getCount(), app);
        adapter.notifyDataSetChanged();

        updateListVisibility();
        return true;
    }

    /**
     * Key names match those read by fromJson; a null version is stored as "1.0".
     */
    public JSONObject toJson(ToastDisplayInfo app) {
        JSONObject jos = new JSONObject();
        try {
            if (app != null) {
                jos.put("appName", app.title);
                jos.put("appPackageName", app.summary);
                jos.put("appVersion", app.subTitle == null ? "1.0" : app.subTitle);
                jos.put("appVersionCode", app.count);
                jos.put("appState", app.priority);
                jos.put("appLength", app.time);
                jos.put("appPath", app.label);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jos;
    }

    /**
     * A missing or mistyped key stops the copy at that field, and any later fields keep their
     * defaults.
     */
    public ToastDisplayInfo fromJson(JSONObject jos) {
        ToastDisplayInfo app = new ToastDisplayInfo();
        if (jos != null)
            try {
                app.setTitle(jos.getString("appName"));
                app.setSummary(jos.getString("appPackageName"));
                app.setSubTitle(jos.getString("appVersion"));
                app.setCount(jos.getInt("appVersionCode"));
                app.setPriority(jos.getInt("appState"));
                app.setTime(jos.getLong("appLength"));
                app.setLabel(jos.getString("appPath"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        return app;
    }

    @Override
    public void resetScroll() {
        // Also brings the list back to its first row.
        super.resetScroll();
        // 将列表滚动到顶部
        downloadedListView.setSelection(0);
    }

    /**
     * Toggles the row menu: it opens when none is open, otherwise it closes the open one; calls
     * made during a running animation are ignored.
     */
    void onItemExpand(AdapterView l, View v, int position) {
        if (adapter.getCount() == 0 || animating) {
            return;
        }
        if (expandedPosition == -1 || collapsed) {// 指定的某一个item进行展开操作
            // 展开
            collapsed = false;
            expandedItemView = v;
            expandButton = v.findViewById(R.id.expandable);
            // Row height, listBottom and visibleCount are measured once, on the first expansion.
            if (itemHeight == 0) {
                itemHeight = v.getHeight();
            }

            int scrollViewTop = 0;
            int refItemTop = 0;

            // 获取当前展开item和主ListView的位置信息
            int[] xy = new int[2];
            v.getLocationOnScreen(xy);
            refItemTop = xy[1];

            if (listBottom == 0) {
                downloadedListView.getLocationOnScreen(xy);
                scrollViewTop = xy[1];
                Logger.debug("aaaaaaaaaa>>" + refItemTop + "," + scrollViewTop + "," + downloadedListView.getHeight() + "," + l.getChildCount() + "," + menuHeight);
                listBottom = scrollViewTop + downloadedListView.getHeight();
            }

            // Example: a list 800 px high with 100 px rows gives 8.
            if (visibleCount == 0) {
                // 计算主ListView上最多可显示的item的个数
                visibleCount = downloadedListView.getHeight() / v.getHeight();
            }

            // Example: listBottom 1000, row top 850, row height 100 and menuHeight 120 give 1070 >
            // 1000, so scrollOffset is -70 and the list scrolls.
            if ((refItemTop + v.getHeight() + menuHeight > listBottom)) {// 当前item的展开区里有一部分不可见,尝试主ListView向上滚动要被展开的位置或最后一项
                // 计算要滚动的偏移
                scrollOffset = listBottom - refItemTop - v.getHeight() - menuHeight;
                if (adapter.getCount() >= visibleCount && position == adapter.getCount() - 1) {
                    // 当前item是最后一项且列表项数不少于可显示个数时，隐藏其底部的空白view
                    View emptyView = v.findViewById(R.id.emptyView);
                    if (emptyView != null) {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                }
                // 计算要滚动到的item的index
                int lastIndex = position - visibleCount + 2;
                downloadedListView.post(new SelectItemTask(this, lastIndex));
            }

            // Both opening and closing play the same AnimationSwitch on the expand button.
            AnimationSwitch as = new AnimationSwitch(expandButton, animDuration);
            expandButton.startAnimation(as);

            // 记录当前展开项的position
            expandedPosition = position;
        } else if (!collapsed) {
            // 收缩
            // 恢复展开项的图标状态并隐藏展开内容
            View collapseBtn = expandButton.findViewById(R.id.expandable);
            // expandButton was looked up from the row, so this searches inside it for the view to
            // animate.
            collapseBtn.startAnimation(new AnimationSwitch(collapseBtn, animDuration));

            if ((expandedItemView != null) && (adapter != null)) {
                // The last row's spacer, hidden while it was expanded, is removed again.
                if ((adapter.getCount() >= visibleCount) && (position == adapter.getCount() - 1)) {// 最后一项item时
                    View emptyView = expandedItemView.findViewById(R.id.emptyView);
                    emptyView.setVisibility(View.GONE);
                }
            }
            expandedPosition = -1;
            collapsed = true;
            expandButton = null;
        }
        // Set after either branch so that taps are ignored until ResetFlagTask runs.
        animating = true;
        // 点击处理完成后过150ms，结束切换状态
        TaskExecutor.executeDelayed(150L, new ResetFlagTask(this));
    }

    /**
     * Because a row is open, onItemExpand takes the closing branch; it still does nothing while an
     * animation is running.
     */
    public void refreshExpanded() {
        if (expandButton != null) {
            onItemExpand(downloadedListView, expandButton, expandedPosition);
        }
    }

    @Override
    public void onHide() {
        // Closes any open row menu before the page is hidden.
        refreshExpanded();
        super.onHide();
    }
}
