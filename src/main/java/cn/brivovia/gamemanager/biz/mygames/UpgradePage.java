/*
 * Lists upgradable installed games and ignored games in an expandable list with two groups.
 * loadUpgradeData runs UpgradeLoadTask in the background, where buildUpgradeLists combines the
 * stored upgradable-apps JSON preference, ignored package names from IgnoredUpgradeDao, installed
 * games and download records; UpgradeRefreshTask then binds the lists on the UI thread through
 * initDependencies and refreshViewState. Event bus messages attach or clear download records and
 * drop entries when a package is installed or uninstalled, writing the trimmed JSON back to
 * preferences. Clicks start downloads via UpgradeStartTask or move items between groups;
 * upgradableItems and upgradeItemsByPkg must be changed together.
 */
package cn.brivovia.gamemanager.biz.mygames;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.ui.animation.ExpandAnimation;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.model.pojo.NewGamePkgInfo;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.db.IgnoredUpgradeDao;
import cn.brivovia.gamemanager.module.download.DownloadTasks;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>可升级游戏页</h1>
 */
public class UpgradePage extends BaseWebPage implements View.OnClickListener, ExpandableListView.OnChildClickListener, MessageListener {

    private static String allSizeKey = "allSize";
    /**
     * Maps package name to the UpgradeItem for entries in upgradableItems only; ignored items are
     * absent, so download and install messages for an ignored game change nothing.
     */
    private Map upgradeItemsByPkg = new HashMap();
    /**
     * Parsed pref_upgradable_apps preference, keyed by package name. It is non-null whenever
     * upgradeItemsByPkg has entries, since those come only from parsing it or from
     * restoreIgnoredItem, which checks it first.
     */
    private JSONObject upgradableAppsJson;
    

    /** 可升级的游戏列表 */
    private List upgradableItems = new ArrayList();
    /** 忽略的列表 */
    private List ignoredItems = new ArrayList();

    private JSONObject removedItemsJson = new JSONObject();
    
    int hiddenBottomMargin = -50;
    private int animationDuration = 100;

    /** 获取包信息工具 */
    PackageManager packageManager = app.getPackageManager();
    /**
     * Persists ignored package names; buildUpgradeLists reads them, ignoreUpgradeItem adds one and
     * restoreIgnoredItem removes one.
     */
    private IgnoredUpgradeDao appUpgradeService = (IgnoredUpgradeDao) ServiceLocator.getService(IgnoredUpgradeDao.class);

    Resources resources;
    String unignoreText;

    /** 升级字符串 */
    private String upgradeText;
    /** 更新中字符串 */
    private String updatingText;
    /** 取消忽略字符串 */
    private String ignoreText;

    /**
     * Holds upgradableItems at group 0 and ignoredItems at group 1; initDependencies rebuilds it
     * so it points at the latest list objects, which onChildClick indexes.
     */
    List upgradeGroups;
    /**
     * Created once by initDependencies and kept across reloads; clearDownloadRecord guards against
     * it still being null.
     */
    UpgradeListAdapter adapter;
    private View emptyNoticeView;
    private ExpandableListView listView;
    private View upgradeAllButton;

    /**
     * Becomes true once a build sees a non-empty installed-games map and is never reset, so
     * INSTALLED_GAMES_LOADED rebuilds only while no earlier build found installed games.
     */
    private boolean hasInstalledApps;

    public UpgradePage(Context context) {
        super(context, R.layout.main_my_games_upgrade_page);

        // set resources strings
        resources = context.getResources();
        // Button labels that onClick compares and updateDownloadState and setItemUpdating set to
        // switch a row between upgrade, updating and restore states.
        unignoreText = resources.getString(R.string.ignore_cancel);
        upgradeText = resources.getString(R.string.upgrade);
        updatingText = resources.getString(R.string.updating);
        ignoreText = resources.getString(R.string.ignore_cancel);
        // initialize object refs
        emptyNoticeView = findViewById2(R.id.tvEmptyListNotice);
        listView = (ExpandableListView) findViewById2(R.id.lvUpgradeList);
        listView.setLongClickable(true);
        upgradeAllButton = findViewById2(R.id.btnUpgradeAll);

        upgradeAllButton.setOnClickListener(this);
       
        // onMessage switches on these types; a type with no case there, such as
        // MY_GAMES_UPGRADABLE_APP_COUNT, only triggers refreshViewState.
        eventBus.addListener(MessageType.MY_GAMES_UPGRADABLE_APP_COUNT,	this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventBus.addListener(MessageType.PACKAGE_UNINSTALLED, this);
        eventBus.addListener(MessageType.HAS_UPGRADE_APP_LIST, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_CANCEL, this);
        eventBus.addListener(MessageType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
        eventBus.addListener(MessageType.PACKAGE_INSTALLED, this);
        eventBus.addListener(MessageType.INSTALLED_GAMES_LOADED, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_PENDING, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_QUEUE, this);
        
        
        // The upgrade-all button starts gone with a negative bottom margin; refreshViewState later
        // runs ExpandAnimation on it.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) upgradeAllButton.getLayoutParams();
        layoutParams.bottomMargin = -96;
        upgradeAllButton.setVisibility(View.GONE);
        
        // Loads on a background thread. The adapter is created later on the UI thread by
        // initDependencies, so it stays null until the first load finishes or installed games load.
        loadUpgradeData();
    }


    @Override
    public void resetScroll() {
    	super.resetScroll();
        listView.setSelection(0);
    }


    /**
     * <h> - 异步加载</h>
     * <p>
     * 加载升级列表和忽略列表
     * </p>
     */
    private void loadUpgradeData() {
        // Also rerun on HAS_UPGRADE_APP_LIST, so a new preference value replaces every list;
        // UpgradeLoadTask then posts UpgradeRefreshTask to the UI thread.
        TaskExecutor.runInBackground(new UpgradeLoadTask(this));
    }

    /**
     * <h1>构建两个列表</h1>
     * 先从本地配置中获取到升级列表，然后和已安装的应用进行对比，
     * 将已安装应用并且有升级的应用构成升级列表。
     */
    final void buildUpgradeLists() {
        // Runs on a background thread from UpgradeLoadTask, and on the UI thread for
        // INSTALLED_GAMES_LOADED. The lists, the map and the upgrade JSON are built apart and
        // replace the fields at the end, so the UI thread never reads or changes a half-built one.
        List upgradableItems = new ArrayList();
        List ignoredItems = new ArrayList();
        Map upgradeItemsByPkg = new HashMap();
        // Starts from the current JSON, so when the preference is empty the previous parsed value
        // is kept while both lists come out empty.
        JSONObject upgradableAppsJson = this.upgradableAppsJson;
        String upgradableAppsString = app.getPreferences().getString("pref_upgradable_apps", null);
        try {
            List ignoredPackageNames = appUpgradeService.getIgnoredPackages();
            // 这里必须初始化 否则NULL指针
            JSONObject ignoredJson = new JSONObject();
            // Ignored names go into a JSONObject used only as a set for has() checks; a duplicate
            // name just overwrites itself.
            if (null != ignoredPackageNames && ignoredPackageNames.size() > 0) {
                for (int j = ignoredPackageNames.size() - 1; j > -1; j--) {
                    String pkg = (String) ignoredPackageNames.get(j);
                    ignoredJson.put(pkg, pkg);
                }
            }
            // Keyed by package name; a null map leaves both lists empty, and an empty map also
            // leaves hasInstalledApps unchanged.
            Map installedApps = app.getUpgradeAppManager().getInstalledGames();
            if (installedApps != null) {
                
                //先判断已安装列表是否已初始化，否则“升级”列表页面无数据
                if(installedApps.size() > 0){
                    hasInstalledApps = true;
                }
                
                if(upgradableAppsString != null && !"".equals(upgradableAppsString)){
                    // Indexes download records by package name for the lookup below; when two
                    // records share a package, the later one in the list wins, and get() returns
                    // the stored record object.
                    DownloadDao downloadService = (DownloadDao) ServiceLocator.getService(DownloadDao.class);
                    List records = downloadService.getAllAppRecords();
                    JSONObject downloadRecordsJson = new JSONObject();
                    for(int i = 0;i<records.size();i++){
                        DownloadRecord record = (DownloadRecord) records.get(i);
                        downloadRecordsJson.put(record.packageName, record);
                    }
                    
                    
                    upgradableAppsJson = new JSONObject(upgradableAppsString);
                    Iterator iterator = upgradableAppsJson.keys();
                    while (iterator.hasNext()) {
                        String pkg = (String) iterator.next();
                        // Upgrade entries for games that are not installed are skipped.
                        if (installedApps.containsKey(pkg)) {
                            InstalledGameInfo installedInfo = (InstalledGameInfo) installedApps.get(pkg);
                            // A failed parse leaves pkgInfo null. Ignored games in the JSON get
                            // their pkgInfo here too, before the ignore check, and the loop below
                            // takes the same InstalledGameInfo from the map, so a restored item
                            // still carries the package info UpgradeStartTask reads.
                            installedInfo.pkgInfo = parseNewGamePkgInfo(upgradableAppsJson.getJSONObject(pkg), pkg);
                            UpgradeItem upgradeItem = new UpgradeItem(this,installedInfo, null);
                            upgradeItem.state = new UpgradeEntryState(this, (byte) 0);
                            // isNull is true for a missing key, so items without a record keep
                            // downloadRecord null.
                            if (!downloadRecordsJson.isNull(pkg)) {
                                upgradeItem.downloadRecord = (DownloadRecord) downloadRecordsJson.get(pkg);
                            }
                            
                            // An ignored package's item built above is dropped; the loop below
                            // builds its entry for ignoredItems.
                            if (!ignoredJson.has(pkg)) {
                                upgradableItems.add(upgradeItem);
                                upgradeItemsByPkg.put(pkg, upgradeItem);
                            }
                        }
                    }

                    // Runs only when the upgrade preference is present, but takes every installed
                    // ignored package whether or not it is still in the upgrade JSON;
                    // restoreIgnoredItem later re-adds to upgradableItems only those that are.
                    // Ignored items get no download record.
                    if (ignoredPackageNames != null && ignoredPackageNames.size() > 0) {
                        for (int j = 0; j < ignoredPackageNames.size(); j++) {
                            String pkg = (String) ignoredPackageNames.get(j);
                            if (installedApps.containsKey(pkg)) {
                                InstalledGameInfo installedInfo = (InstalledGameInfo) installedApps.get(pkg);
                                UpgradeItem upgradeItem = new UpgradeItem(this,installedInfo, null);
                                upgradeItem.state = new UpgradeEntryState(this, (byte) 0);
                                ignoredItems.add(upgradeItem);
                            }
                        }
                    }
                }
                
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.upgradableItems = upgradableItems;
        this.ignoredItems = ignoredItems;
        this.upgradeItemsByPkg = upgradeItemsByPkg;
        this.upgradableAppsJson = upgradableAppsJson;
    }

    /**
     * fileSize is the entry's size and dataSize adds every dataPkgsField fileSize to it, e.g. size
     * 1000 with data packages of 200 and 300 gives fileSize 1000 and dataSize 1500. Any missing or
     * mistyped field makes it return null.
     */
    private NewGamePkgInfo parseNewGamePkgInfo(JSONObject packageInfoJson,
            String packageName) {
        NewGamePkgInfo info = null;
        long fileSize = 0;
        try {
            fileSize = packageInfoJson.getLong("size");
            long dataSize = fileSize;
            if (packageInfoJson.has("dataPkgsField")) {
                JSONArray dataArray = packageInfoJson.getJSONArray("dataPkgsField");
                
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataPkgJson = dataArray.getJSONObject(i);
                    dataSize += dataPkgJson.getLong("fileSize");
                }
            }
            info = new NewGamePkgInfo(packageName, 
                    packageInfoJson.getString("versionName"),
                    packageInfoJson.getString("description"), 
                    fileSize, 
                    packageInfoJson.getInt("gameId"),
                    packageInfoJson,
                    dataSize);
        } catch (JSONException e) {

        }
        return info;
    }

    /**
     * UI refresh
     */
    final void updateUpgradeCount() {
    	// Publishes the upgradable count, which leaves out ignored items, on the event bus before
    	// refreshing the view.
    	eventBus.sendMessageArg1(MessageType.UPDATE_UPGRADE_APP_COUNT, Integer.valueOf(upgradableItems.size()), 3);
        refreshViewState();
    }

    /**
     * UI refresh
     */
    final void refreshViewState() {
        // needRetry becomes true as soon as one upgradable item has no download record or a record
        // whose retryCount is 2; records set to retryCount 1 by the download messages do not
        // count.
        boolean needRetry = false;
        for (Iterator itor = upgradableItems.iterator(); itor.hasNext();) {
            UpgradeItem item = (UpgradeItem) itor.next();
            if ((item.downloadRecord != null && item.downloadRecord.retryCount == 2)
                    || item.downloadRecord == null) {
                needRetry = true;
                break;
            }
        }
        // 显示和隐藏提示内容
        if (upgradableItems.size() == 0 && ignoredItems.size() == 0) {
            emptyNoticeView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyNoticeView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // 是否显示立即更新按钮
        if (!needRetry) {
            if (upgradeAllButton.getVisibility() == View.VISIBLE) {
                upgradeAllButton.setVisibility(View.GONE);
                ExpandAnimation anim = new ExpandAnimation(upgradeAllButton, 200);
                upgradeAllButton.startAnimation(anim);
            }
        } else {
            if (upgradeAllButton.getVisibility() == View.GONE) {
                ExpandAnimation anim = new ExpandAnimation(upgradeAllButton, 200);
                upgradeAllButton.startAnimation(anim);
            }
        }
    }

    @Override
    public void onMessage(PooledMessage message) {
        switch (message.type) {
        case HAS_UPGRADE_APP_LIST:
            loadUpgradeData();
            break;
        // The message's record object gets retryCount 1, so refreshViewState no longer counts this
        // item and upgradeAll skips it; the adapter is not notified here.
        case DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK:
            DownloadRecord record = (DownloadRecord)message.obj;
            UpgradeItem upgradeItem = (UpgradeItem) upgradeItemsByPkg.get(record.packageName);
            
            if(upgradeItem != null){
                upgradeItem.downloadRecord = record;
                upgradeItem.downloadRecord.retryCount = 1;
            }  
            break;
        // Drops the item from the map, the list and the stored JSON, and commits the JSON so the
        // next buildUpgradeLists does not bring it back; the count is republished even when no
        // item matched.
        case PACKAGE_UNINSTALLED:
            InstalledGameInfo installedGameInfo = (InstalledGameInfo)message.obj;
            upgradeItem = (UpgradeItem) upgradeItemsByPkg.get(installedGameInfo.packageName);
            
            if(upgradeItem != null){
                upgradeItemsByPkg.remove(installedGameInfo.packageName);
                upgradableItems.remove(upgradeItem);
                adapter.notifyDataSetChanged();
                upgradableAppsJson.remove(installedGameInfo.packageName);
                app.getPreferences().edit().putString("pref_upgradable_apps", upgradableAppsJson.toString()).commit();
            }        
            updateUpgradeCount();
            break;
        // Cancelling a download and deleting its record both detach the record from the item.
        case DOWNLOAD_EVENT_CANCEL:
            clearDownloadRecord((DownloadRecord)message.obj);
            break;
        case DELETE_DOWNLOAD_RECORD_COMPLETE:
            clearDownloadRecord((DownloadRecord)message.obj);
            break;
        // The installed game's info arrives in a Bundle under installed_game_info and is removed
        // the same way as on uninstall.
        case PACKAGE_INSTALLED:
            Bundle bundle = (Bundle)message.obj;
            InstalledGameInfo installedInfo = (InstalledGameInfo)bundle.getParcelable("installed_game_info");
            upgradeItem = (UpgradeItem) upgradeItemsByPkg.get(installedInfo.packageName);
            
            if(upgradeItem != null){
                upgradeItemsByPkg.remove(installedInfo.packageName);
                upgradableItems.remove(upgradeItem);
                adapter.notifyDataSetChanged();
                upgradableAppsJson.remove(installedInfo.packageName);
                app.getPreferences().edit().putString("pref_upgradable_apps", upgradableAppsJson.toString()).commit();
            }            
            updateUpgradeCount();
            break;
        // Rebuilds synchronously on the delivering thread, only while no earlier build saw
        // installed games; initDependencies must run before the notify because the adapter may not
        // exist yet.
        case INSTALLED_GAMES_LOADED:
            if(!hasInstalledApps){
                buildUpgradeLists();
                initDependencies();
                adapter.notifyDataSetChanged();
            }            
            break;
        // Pending and queued events are handled like a new download task.
        case DOWNLOAD_EVENT_PENDING:
            record = (DownloadRecord)message.obj;
            upgradeItem = (UpgradeItem) upgradeItemsByPkg.get(record.packageName);
            
            if(upgradeItem != null){
                upgradeItem.downloadRecord = record;
                upgradeItem.downloadRecord.retryCount = 1;
            }
            break;
        case DOWNLOAD_EVENT_QUEUE:
            record = (DownloadRecord)message.obj;
            upgradeItem = (UpgradeItem) upgradeItemsByPkg.get(record.packageName);
            
            if(upgradeItem != null){
                upgradeItem.downloadRecord = record;
                upgradeItem.downloadRecord.retryCount = 1;
            }
            break;
        default:
            break;
        }
        // Runs for every message, whether or not a case matched.
        refreshViewState();
    }
    
    /**
     * A null record sends the item back to a fresh start: upgradeAll will call startUpgrade for it
     * instead of resuming.
     */
    private void clearDownloadRecord(DownloadRecord record){
        if(upgradeItemsByPkg.containsKey(record.packageName)){
            UpgradeItem upgradeItem = (UpgradeItem) upgradeItemsByPkg.get(record.packageName);
            
            if(upgradeItem != null){
                upgradeItem.downloadRecord = null;
            }
                        
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    
    /**
     * Rebuilt on every call so the groups point at the list objects the latest build assigned; the
     * adapter, listeners and group expansion are set up only on the first call.
     */
    public void initDependencies() {
        upgradeGroups = new ArrayList();
        upgradeGroups.add(upgradableItems);
        upgradeGroups.add(ignoredItems);
        if (null == adapter) {
            adapter = new UpgradeListAdapter(this);
            listView.setAdapter(adapter);
            listView.setOnChildClickListener(this);
            listView.setOnGroupClickListener(new GroupClickBlocker(this));
            // Both groups start expanded, and GroupClickBlocker keeps them that way.
            for (int i = 0; i < upgradeGroups.size(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        UpgradeViewHolder holder;
        Button btn;
        String btnText;
        UpgradeItem item;
        switch (v.getId()) {
        // One button serves both groups and its current text tells which: upgradeText means
        // childPosition indexes upgradableItems, unignoreText means it indexes ignoredItems.
        case R.id.btnUpgrade:
            holder = (UpgradeViewHolder) v.getTag();
            int position = holder.childPosition;
            btn = (Button) v;
            btnText = btn.getText().toString();
            if (btnText.equals(upgradeText)) {

                item = (UpgradeItem) upgradableItems.get(position);
                // Passes startFlag true, while upgradeAll passes false.
                startUpgrade(item, btn, holder, true);
                StatReporter.getInstance().countStat(
						"btn_upgrade`wdyx_kgxyx`" + item.installedInfo.gameId + "`");
            } else if (btnText.equals(unignoreText)) {
                holder = (UpgradeViewHolder) v.getTag();
                position = holder.childPosition;
                item = (UpgradeItem) ignoredItems.get(position);
                restoreIgnoredItem(holder, item);
                StatReporter.getInstance().countStat(
						"btn_unignore`wdyx_kgxyx`" + item.installedInfo.gameId + "`");
            }
            refreshViewState();
            break;
        case R.id.btnIgnoreUpgrade:
            holder = (UpgradeViewHolder) v.getTag();
            position = holder.childPosition;

            if (position < upgradableItems.size()) {
                item = (UpgradeItem) upgradableItems.get(position);
                ignoreUpgradeItem(holder, item);
                StatReporter.getInstance().countStat(
						"btn_ignore`wdyx_kgxyx`" + item.installedInfo.gameId + "`");
            }
            break;
        case R.id.btnUpgradeAll:
            upgradeAll();
            StatReporter.getInstance().countStat(
					"btn_upgradeall`wdyx_kgxyx`" + upgradableItems.size() + "`");
            break;
        }

    }

    /**
     * Only items with no record, or a record whose retryCount is neither 3 nor 1, are processed:
     * && binds tighter than ||, so retryCount 2 qualifies while 1 and 3 do not.
     */
    private void upgradeAll() {
        for (int i = 0; i < upgradableItems.size(); i++) {
            UpgradeItem item = (UpgradeItem) upgradableItems.get(i);
            if (item.downloadRecord == null
                    || (item.downloadRecord != null && item.downloadRecord.retryCount != 3)
                    && (item.downloadRecord != null && item.downloadRecord.retryCount != 1)) {
                // getChildAt counts on-screen views, so the flat position of item i is offset by
                // the first visible position. When childView is null, the task gets
                // a null holder and button, and UpgradeButtonResetTask skips the row update.
                LinearLayout childView = (LinearLayout) listView.getChildAt(listView.getFlatListPosition(
                        ExpandableListView.getPackedPositionForChild(0, i)) - listView.getFirstVisiblePosition());// 忽略first
                UpgradeViewHolder holder = null;
                Button btn = null;
                if (childView != null) {
                    btn = (Button) childView.findViewById(R.id.btnUpgrade);
                    holder = ((UpgradeViewHolder) childView.getTag());
                }
                // No record means a fresh download with startFlag false; an existing record is
                // resumed by game id and package name instead.
                if (item.downloadRecord == null) {
                    startUpgrade(item, btn, holder, false);
                    StatReporter.getInstance().countStat(
							"btn_upgrade`wdyx_kgxyx`" + item.installedInfo.gameId + "`");
                } else {
                    // 继续已有的下载
                    DownloadRecord record = item.downloadRecord;
                    DownloadTasks.resumeTask(record.gameId, record.packageName);
                }

            }
        }
        listView.invalidateViews();
    }

    /**
     * UpgradeStartTask later posts UpgradeButtonResetTask back to the UI thread; btn and holder
     * may be null when called from upgradeAll.
     */
    private void startUpgrade(final UpgradeItem item, final Button btn, final UpgradeViewHolder holder, final boolean startFlag) {
        TaskExecutor.runInBackground(new UpgradeStartTask(this,item, startFlag, holder, btn));
    }

    /**
     * Called on the UI thread by UpgradeButtonResetTask to switch the row to its updating look.
     */
    void markUpdating(UpgradeViewHolder holder, Button btn) {
        btn.getText().toString();
        setItemUpdating(holder,true);
    }

    /**
     * Both branches set every view involved, so the row ends the same whatever it showed before:
     * true hides the version, size and title views, shows the updating view and disables the
     * button with updatingText; false reverses each step.
     */
    private void setItemUpdating(UpgradeViewHolder holder, boolean mark) {
        if (mark) {
            holder.newVersion.setVisibility(View.GONE);
            holder.titleNew.setVisibility(View.GONE);
            holder.titleNow.setVisibility(View.GONE);
            holder.curVersion.setVisibility(View.GONE);
            holder.fileLength.setVisibility(View.GONE);
            holder.interval.setVisibility(View.GONE);
            holder.updating.setVisibility(View.VISIBLE);
            holder.upgradeButton.setText(updatingText);
            holder.upgradeButton.setEnabled(false);
        } else {
            holder.newVersion.setVisibility(View.VISIBLE);
            holder.titleNew.setVisibility(View.VISIBLE);
            holder.titleNow.setVisibility(View.VISIBLE);
            holder.curVersion.setVisibility(View.VISIBLE);
            holder.fileLength.setVisibility(View.VISIBLE);
            holder.interval.setVisibility(View.VISIBLE);
            holder.updating.setVisibility(View.GONE);
            holder.upgradeButton.setText(upgradeText);
            holder.upgradeButton.setEnabled(true);
        }
    }

    /**
     * With upgradeTag 0, any record gives the updating look with ignoring disabled, whatever its
     * retryCount, and a null record gives the normal upgrade look. Any other tag shows the button
     * with ignoreText, enabling it only when the record is null or has retryCount 3 and otherwise
     * leaving its enabled state as it was.
     */
    void updateDownloadState(DownloadRecord record, UpgradeViewHolder holder,
            int upgradeTag) {
        if (null == record || (null != record && record.retryCount == 3)) {
            if (upgradeTag == 0) {
                if (null != record) {
                    setItemUpdating(holder,true);
                    holder.ignoreButton.setEnabled(false);
                } else {
                    setItemUpdating(holder,false);
                    holder.ignoreButton.setEnabled(true);
                }
            } else {
                holder.upgradeButton.setText(ignoreText);
                holder.upgradeButton.setVisibility(View.VISIBLE);
                holder.upgradeButton.setEnabled(true);
            }
        } else {
            if (upgradeTag == 0) {
                setItemUpdating(holder,true);
                holder.ignoreButton.setEnabled(false);
            } else {
                holder.upgradeButton.setText(ignoreText);
                holder.upgradeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 建立记录所需要的json */
    JSONObject buildDownloadRecordJson(JSONObject pkgInfo,
            String appPackageName, String gameName) {

        // Builds gameInfo with base and pkg parts from the stored upgrade entry; iconUrl and, for
        // each data package, id, downUrl, datapkgInstallPath and fileSize are required, while
        // other fields are copied only when present. Any JSONException returns null.
        JSONObject result = null;
        try {
            result = new JSONObject();
            JSONObject gameInfo = new JSONObject();
            JSONObject base = new JSONObject();
            JSONObject pkg = new JSONObject();
            JSONObject apk = new JSONObject();

            base.put("gameIcon", pkgInfo.getString("iconUrl"));
            base.put("gameName", gameName);

            apk.put("pkgName", appPackageName);
            pkg.put("apk", apk);

            gameInfo.put("base", base);
            gameInfo.put("pkg", pkg);

            // base and apk were already put into gameInfo and pkg; JSONObject holds the object
            // itself, so keys added from here on still reach the result.
            if (pkgInfo.has("gameId")) {
                base.put("gameId", pkgInfo.getInt("gameId"));
            }
            if (pkgInfo.has("gameType")) {
                // gameType 0 maps to isSimple true, any other value to false.
                base.put("isSimple", pkgInfo.getInt("gameType") == 0);
            }
            if (pkgInfo.has("category")) {
                base.put("category", pkgInfo.getString("category"));
            }
            if (pkgInfo.has("packageId")) {
                apk.put("pkgId", pkgInfo.get("packageId"));
            }
            if (pkgInfo.has("appUrl")) {
                apk.put("downloadUrl", pkgInfo.getString("appUrl"));
            }
            if(pkgInfo.has("size")){
                apk.put("fileSize", pkgInfo.getString("size"));
            }
            if (pkgInfo.has("versionCode")) {
                apk.put("versionCode", pkgInfo.getInt("versionCode"));
            }
            if (pkgInfo.has("versionName")) {
                apk.put("versionName", pkgInfo.getString("versionName"));
            }
            if (pkgInfo.has("lowVer")) {
                apk.put("lowVer", pkgInfo.getString("lowVer"));
            }
            if (pkgInfo.has("highVer")) {
                apk.put("highVer", pkgInfo.getString("highVer"));
            }
            if (pkgInfo.has("targetVer")) {
                apk.put("targetVer", pkgInfo.getString("targetVer"));
            }
            if (pkgInfo.has("dataPkgsField")) {
                JSONArray dataJsonList = pkgInfo.getJSONArray("dataPkgsField");
                int length = dataJsonList != null ? dataJsonList.length() : 0;

                JSONArray dataInfoList = new JSONArray();
                pkg.put("data", dataInfoList);

                for (int i = 0; i < length; i++) {
                    JSONObject dataJson = dataJsonList.getJSONObject(i);

                    JSONObject dataPkg = new JSONObject();
                    // Data package fields are renamed into the record layout: id to pkgId, downUrl
                    // to downloadUrl, datapkgInstallPath to extractPath.
                    dataPkg.put("pkgId", dataJson.getInt("id"));
                    dataPkg.put("downloadUrl", dataJson.getString("downUrl"));
                    dataPkg.put("extractPath",
                            dataJson.getString("datapkgInstallPath"));
                    dataPkg.put("fileSize",
                            dataJson.getLong("fileSize"));

                    dataInfoList.put(dataPkg);
                }
            }
            Logger.debug("initDownloadRecord:" + gameInfo.toString());
            result.put("gameInfo", gameInfo);

        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    void setGrayscaleImage(ImageView imageView, Drawable target) {
        // GrayscaleImageTask only posts the filter work to the UI thread, so the view is not
        // touched from the background thread.
        TaskExecutor.runInBackground(new GrayscaleImageTask(this,target, imageView));
    }

    /**
     * Re-adds the item at the end of upgradableItems and the map only if the package still has an
     * upgrade entry; otherwise it just leaves both groups.
     */
    private void restoreIgnoredItem(UpgradeViewHolder holder, UpgradeItem item) {
        String packageName = item.installedInfo.packageName;
        appUpgradeService.removeIgnoredPackage(packageName);
        // childPosition is an int, so this removes by index, not by object.
        ignoredItems.remove(holder.childPosition);

        if (upgradableAppsJson != null
                && upgradableAppsJson.has(packageName)) {
            // A package listed in removedItemsJson has its download record cleared before it
            // returns to the list.
            if (removedItemsJson.has(packageName)) {
                item.downloadRecord = null;
                removedItemsJson.remove(packageName);
            }
            upgradeItemsByPkg.put(packageName, item);
            upgradableItems.add(item);
        }
        adapter.notifyDataSetChanged();
        updateUpgradeCount();
    }

    /**
     * Removes the item by index from upgradableItems and from the map so download messages stop
     * reaching it, and puts it first in ignoredItems with its download record kept; e.g. ignoring
     * position 2 of [A, B, C] leaves [A, B] and ignoredItems becomes [C, ...].
     */
    @SuppressLint("ResourceAsColor")
    private void ignoreUpgradeItem(UpgradeViewHolder holder, UpgradeItem item) {
        String packageName = item.installedInfo.packageName;

        appUpgradeService.addIgnoredPackage(packageName);
        upgradableItems.remove(holder.childPosition);
        upgradeItemsByPkg.remove(packageName);
        ignoredItems.add(0, item);

        adapter.notifyDataSetChanged();
        updateUpgradeCount();
    }

    /**
     * Only rows in group 0 whose item has a state animate their expandable area, while rows in
     * either group log a click stat; returning false reports the click as not handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        UpgradeViewHolder holder = (UpgradeViewHolder) v.getTag();
        if (groupPosition == 0) {
            if (((UpgradeItem) ((List) upgradeGroups.get(groupPosition)).get(childPosition)).state != null) {
                final View expandableView = holder.expandable;
                ExpandAnimation anim = new ExpandAnimation(expandableView,animationDuration);
                expandableView.startAnimation(anim);
            }
        }
        StatReporter.getInstance().countStat(
				"btn_clickgamerow`wdyx_kgxyx`"	+ ((UpgradeItem) ((List) upgradeGroups.get(groupPosition)).get(childPosition)).installedInfo.gameId + "`");
        return false;
    }

}
