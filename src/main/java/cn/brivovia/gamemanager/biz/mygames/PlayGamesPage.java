/*
 * Shows installed games that the upgrade manager accepts as candidates in an expandable list whose
 * rows offer detail, gift, guide, forum, uninstall and launch actions. The constructor runs init,
 * which loads traffic records and per-game flag, gift and play-time JSON, wraps each game in an
 * ItemDataWrapper held by both the adapter list and a package-name map, sorts them and subscribes
 * to event-bus messages. onMessage patches that shared state on installs, uninstalls, traffic
 * reports and info refreshes, re-sorting or rebuilding the adapter. onClick maps a row's holder
 * position back to its item and sends page-switch, uninstall or launch messages with a stat
 * record.
 */
package cn.brivovia.gamemanager.biz.mygames;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.biz.base.ui.expandable.ActionSlideExpandableListView;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.NetworkMonitorDao;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.model.pojo.TrafficRecord;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏-已玩游戏
 */
public class PlayGamesPage extends BaseWebPage implements
        android.view.View.OnClickListener, MessageListener {

    LayoutInflater layoutInflater;
    PackageManager packageManager;
    GameListAdapter adapter;
    private ActionSlideExpandableListView gameListView;
    private ListView listView;
    /**
     * flagJson maps a game id string to an object whose int "flag" bits drive bindButtons;
     * giftJson maps a game id string to gift data; trafficJson maps package names to TrafficRecord
     * objects stored as plain values rather than JSON.
     */
    JSONObject flagJson, giftJson, settingsJson, trafficJson;
    /**
     * Maps package names to objects holding lastPlayTime; when null or empty, sortItems falls back
     * to update-time order.
     */
    private JSONObject playTimeJson;
    private View emptyView;
    /**
     * Set once any installed game is seen, even one later skipped as a non-candidate, and never
     * cleared; while false, the two load messages rebuild the list.
     */
    private boolean hasInstalledGames;
    private NetworkMonitorDao gameRepository;
    String playTimesText, playTimesNoneText, networkNoneText;
    private String apiHost;
    Resources resources;

    // 用于快速判断某应用是否已安装，判断网络流量使用数据等
    private Map itemsByPackage = new HashMap();

    /**
     * Must run after the BaseWebPage constructor, since it reads context2, app and eventBus and
     * finds views in the page layout passed to super.
     */
    private void init() {
        resources = context2.getResources();

        gameRepository = (NetworkMonitorDao) ServiceLocator
                .getService(NetworkMonitorDao.class);

        gameListView = (ActionSlideExpandableListView) findViewById2(R.id.lvDownloaded);
        layoutInflater = LayoutInflater.from(context2);

        packageManager = app.getPackageManager();
        flagJson = app.getUpgradeAppManager().getGameInfo();
        giftJson = app.getUpgradeAppManager().getGiftInfo();
        emptyView = findViewById2(R.id.tvEmptyListNotice);
        ((TextView) emptyView.findViewById(R.id.tips)).setText(R.string.mygame_empty_tips_play_games);
        // listView and gameListView refer to the same widget; updateEmptyView toggles it through
        // listView.
        listView = gameListView;

        settingsJson = app.getClickedStrategies();
        playTimeJson = BusinessUtil.getPlayGameSort();
        playTimesText = resources.getString(R.string.mygame_menu_play_times);
        playTimesNoneText = resources
                .getString(R.string.mygame_menu_play_times_none);
        networkNoneText = resources
                .getString(R.string.mygame_menu_network_monitor_none);
        apiHost = resources.getString(R.string.api_host);

        eventBus.addListener(MessageType.PACKAGE_INSTALLED, this);
        eventBus.addListener(MessageType.PACKAGE_START_SILENT_INSTALL, this);
        eventBus.addListener(MessageType.PACKAGE_UNINSTALLED, this);
        eventBus.addListener(MessageType.NETWORK_MONITOR_USE_TRAFFIC_DATA, this);
        eventBus.addListener(MessageType.UPDATE_GAME_INFO, this);
        eventBus.addListener(MessageType.INSTALLED_GAMES_LOADED, this);
        eventBus.addListener(MessageType.GAMES_INFO_FOR_INSTALLED_GAMES_LOADED, this);

        eventBus.addListener(MessageType.UPDATE_GAME_GIFT_INFO, this);

        // Traffic records are loaded before the adapter is created, so trafficJson is already
        // filled when the first rows are built.
        loadTrafficRecords();

        // buildItemList also fills itemsByPackage, so the map and the adapter start out holding
        // the same wrapper objects.
        adapter = new GameListAdapter(this, buildItemList());
        gameListView.setAdapter(adapter);

        updateEmptyView();
    }

    /**
     * Rebuilds trafficJson from the monitor DAO, one entry per package; a later record with the
     * same package name replaces an earlier one, and a null result leaves it empty.
     */
    private void loadTrafficRecords() {
        trafficJson = new JSONObject();
        List<TrafficRecord> trafficRecords = gameRepository.listMonitorApps();

        if (trafficRecords != null) {
            // A JSONException ends the loop early, keeping only the records put before it.
            try {
                for (TrafficRecord trafficRecord : trafficRecords) {
                    trafficJson.put(trafficRecord.pkgName, trafficRecord);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds wrappers from the upgrade manager's installed list, skipping non-candidates,
     * attaching lastPlayTime from playTimeJson, registering each in itemsByPackage and returning
     * them sorted.
     */
    private List buildItemList() {
        List items = new ArrayList();

        List<InstalledGameInfo> installedGames = app.getUpgradeAppManager().getInstalledGameList();
        if (installedGames.size() > 0) {
            hasInstalledGames = true;
        }
        for (InstalledGameInfo installedGameInfo : installedGames) {
            if (!app.getUpgradeAppManager().isUpgradeCandidate(installedGameInfo.packageName)) {
                continue;
            }

            ItemDataWrapper item = new ItemDataWrapper(this, installedGameInfo);

            if (playTimeJson.has(installedGameInfo.packageName)) {
                try {
                    JSONObject jobj = playTimeJson
                            .getJSONObject(installedGameInfo.packageName);
                    if (jobj.has("lastPlayTime")) {
                        item.timestamp = jobj.getLong("lastPlayTime");
                        // A stored lastPlayTime of 0 marks a game never opened; if it was first
                        // installed within the last week it gets the new badge, which
                        // PlayTimeComparator ranks first.
                        if (item.timestamp == 0 && BusinessUtil.isWithinOneWeek(item.gameInfo.firstInstallTime)) {
                            item.showNewIcon = true;
                        }
                        Logger.debug("itemDataWrapper>>" + item.gameInfo.label + ",last>>" + item.timestamp);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            items.add(item);

            // put replaces any earlier entry for the same package, so a rebuild repoints the map
            // at the new wrappers.
            itemsByPackage.put(installedGameInfo.packageName, item);
        }

        sortItems(items);

        return items;
    }

    /**
     * Play-time order is used whenever playTimeJson has at least one entry, even if no listed game
     * appears in it; Collections.sort reorders the given list in place.
     */
    private void sortItems(List items) {
        if (playTimeJson != null && playTimeJson.length() > 0) {
            Collections.sort(items, new PlayTimeComparator(this));
        } else {
            Collections.sort(items, new InstallTimeComparator(this));
        }
    }

    /**
     * Shows either the list or the empty notice, never both, from the current adapter's count; it
     * runs after every add, remove or adapter swap.
     */
    private void updateEmptyView() {
        if (adapter.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMessage(PooledMessage msg) {
        switch (msg.type) {
            case PACKAGE_INSTALLED:
                // For installs, msg.obj is a Bundle carrying the InstalledGameInfo under
                // "installed_game_info".
                Bundle pkgInfo = (Bundle) msg.obj;

                InstalledGameInfo installedGame = (InstalledGameInfo) pkgInfo.getParcelable("installed_game_info");

                // Non-candidates are ignored entirely, so they never get a row or a map entry.
                if (!app.getUpgradeAppManager().isUpgradeCandidate(installedGame.packageName)) {
                    break;
                }

                if (itemsByPackage.containsKey(installedGame.packageName)) {
                    ItemDataWrapper item = (ItemDataWrapper) itemsByPackage.get(installedGame.packageName);
                    // Only a higher versionCode replaces the stored info; a reinstall of the same
                    // or an older version leaves the item and its badge unchanged.
                    if (installedGame.versionCode > item.gameInfo.versionCode) { // 新版本
                        item.gameInfo = installedGame;

                        // 对于安装了新版本，显示角标
                        item.showNewIcon = true;
                    }
                } else {
                    ItemDataWrapper item = new ItemDataWrapper(this, installedGame);
                    item.showNewIcon = true;

                    // New games go to the top without a re-sort; PlayTimeComparator would also
                    // rank them first because they are badged.
                    adapter.insertItem(0, item);

                    itemsByPackage.put(installedGame.packageName, item);
                }

                // Flag and gift JSON are re-read from the upgrade manager before the redraw so new
                // rows use current values.
                flagJson = app.getUpgradeAppManager().getGameInfo();
                giftJson = app.getUpgradeAppManager().getGiftInfo();
                Logger.debug("mGiftInfo>>>" + giftJson.toString());
                adapter.notifyDataSetChanged();

                // playTimeJson is refreshed after the redraw, so it affects only the next
                // sortItems call, not the order already shown.
                playTimeJson = BusinessUtil.getPlayGameSort();

                updateEmptyView();

                break;
            case PACKAGE_UNINSTALLED:
                // For uninstalls, msg.obj is the InstalledGameInfo itself rather than a Bundle.
                InstalledGameInfo uninstalledGame = (InstalledGameInfo) msg.obj;

                String packageName = uninstalledGame.packageName;

                if (trafficJson != null && trafficJson.has(packageName)) {
                    trafficJson.remove(packageName);
                }

                ItemDataWrapper item = (ItemDataWrapper) itemsByPackage.get(packageName);
                if (item != null) {
                    // gameInfo is cleared before removal; getFlag and the launch1, launch2 and
                    // launch5 clicks check for a null gameInfo.
                    item.gameInfo = null;

                    // The holder lookup runs while the item is still in the adapter list, since
                    // getItemHolder finds rows by list index.
                    getItemHolder(item);

                    adapter.removeItem(item);

                    gameListView.a(); // 折叠

                    // After the map entry is gone, a later install of the same package is handled
                    // as new and inserted at the top.
                    itemsByPackage.remove(packageName);

                    adapter.notifyDataSetChanged();

                    updateEmptyView();
                }
                break;
            // Rebuilds the whole list with a fresh adapter, re-reading play times from the cached
            // playTimeJson and re-registering every wrapper in itemsByPackage; giftJson is not
            // re-read here.
            case UPDATE_GAME_INFO:
                flagJson = app.getUpgradeAppManager().getGameInfo();
                adapter = new GameListAdapter(this, buildItemList());
                gameListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                updateEmptyView();
                break;
            case UPDATE_GAME_GIFT_INFO:
                // msg.obj is the gift JSON as a string; a null or empty string changes nothing,
                // and unparsable text keeps the previous giftJson.
                String giftInfo = (String) msg.obj;
                if (giftInfo != null && giftInfo.length() > 0) {
                    try {
                        giftJson = new JSONObject(giftInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.debug("mGiftInfo>>>" + giftJson.toString());
                    adapter.notifyDataSetChanged();
                }
                break;
            case INSTALLED_GAMES_LOADED:
                // Both load messages rebuild only while no build has yet seen installed games;
                // after that they are ignored.
                if (!hasInstalledGames) {
                    adapter = new GameListAdapter(this, buildItemList());
                    gameListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                }
                break;
            case GAMES_INFO_FOR_INSTALLED_GAMES_LOADED:
                if (!hasInstalledGames) {
                    adapter = new GameListAdapter(this, buildItemList());
                    gameListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                }
                break;
            case NETWORK_MONITOR_USE_TRAFFIC_DATA:
                // Traffic reports arrive as a Bundle with pkgName, wifi, gprs, startTime and
                // endTime; a missing long key reads as 0.
                Bundle bundle = (Bundle) msg.obj;
                Logger.debug("NETWORK_MONITOR_USE_TRAFFIC_DATA>>" + bundle.toString());
                String usedPkgName = bundle.getString("pkgName");
                long wifi = bundle.getLong("wifi");
                long gprs = bundle.getLong("gprs");
                long startTime = bundle.getLong("startTime");
                long endTime = bundle.getLong("endTime");
                try {
                    if (null != trafficJson) {
                        // An existing TrafficRecord is updated in place, keeping the same object
                        // in trafficJson; unknown packages get a new record.
                        if (trafficJson.has(usedPkgName)) {
                            TrafficRecord record = (TrafficRecord) trafficJson.get(usedPkgName);
                            record.wifi = wifi;
                            record.gprs = gprs;
                            record.startTime = startTime;
                            record.endTime = endTime;
                        } else {
                            TrafficRecord record = new TrafficRecord(usedPkgName, wifi, gprs, startTime, endTime);
                            trafficJson.put(usedPkgName, record);
                        }
                    }

                    ItemDataWrapper item2 = (ItemDataWrapper) itemsByPackage.get(usedPkgName);
                    if (item2 != null) {
                        // 打开后隐藏角标
                        item2.showNewIcon = false;

                        // 更新上次打开时间，以便执行排序
                        item2.timestamp = endTime;

                        // 重新获取最后一次游戏时间
                        playTimeJson = BusinessUtil.getPlayGameSort();
                        // Sorts the list returned by adapter.getItems(), and the notify below
                        // redraws it.
                        sortItems(adapter.getItems());
                    }

                    // Runs for every traffic report, including packages that have no row.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public PlayGamesPage(Context context) {
        super(context, R.layout.main_my_games_download_manager_page);
        init();
    }

    /**
     * Finds the holder of an item's on-screen row: adapter index minus first visible position
     * gives the child index, e.g. index 7 with first visible 5 is child 2. Off-screen items, and
     * absent ones whose indexOf is -1, return null.
     */
    private PlayedGameViewHolder getItemHolder(ItemDataWrapper item) {
        int position = adapter.getItems().indexOf(item);
        int firstPosition = gameListView.getFirstVisiblePosition();
        if (position >= firstPosition && position <= gameListView.getLastVisiblePosition()) {
            return (PlayedGameViewHolder) gameListView.getChildAt(position - firstPosition).getTag();
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each clickable view carries its row's holder as its tag; views without one are ignored,
        // and holder.position selects the item from the adapter.
        PlayedGameViewHolder holder = (PlayedGameViewHolder) v.getTag();
        if (null == holder) {
            return;
        }

        ItemDataWrapper item = (ItemDataWrapper) adapter.getItem(holder.position);

        switch (id) {
            case R.id.launch1:
                // A missing gameInfo puts gameId -1 into the detail URL and the stat.
                int gameId = item.gameInfo != null ? item.gameInfo.gameId : -1;
                // Local page URLs go through the app's URL mapping before the SWITCH_PAGE message,
                // whose pair carries the target page id and mapped URL, with arg1 3 for every
                // switch here.
                String url1 = "file://" + app.getHtmlDir() + "/game/detail.html?gameId=" + gameId;
                Logger.debug("launch1>>" + url1);
                String encodedUrl1 = app.getUrlMapping().lookup(url1);
                app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_GAME_DETAIL, encodedUrl1), 3);
                // Stat strings are backtick-separated: event, source tag, game id, then an extra
                // field that is empty here.
                StatReporter.getInstance().countStat("detail_game`wdyx_qbyx_pp`" + gameId + "`" + "");
                break;
            case R.id.launch2:
                int giftGameId2 = -1;
                String giftGameName = "";

                if (item.gameInfo != null) {
                    giftGameId2 = item.gameInfo.gameId;
                    giftGameName = item.gameInfo.label;
                }
                // A visible gift badge is hidden and that game's incrCount reset to 0 before
                // saving; if giftJson has no object for the id, getJSONObject throws and the save
                // is skipped, but the badge stays hidden.
                if (holder.giftIconMenu.getVisibility() == View.VISIBLE) {
                    holder.giftIconMenu.setVisibility(View.INVISIBLE);
                    try {
                        String gId = String.valueOf(giftGameId2);
                        JSONObject gObj = giftJson.getJSONObject(gId);
                        gObj.put(incrCountKey, 0);
                        app.getUpgradeAppManager().saveGiftInfo(gId, gObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The game name is URI-encoded so spaces and non-ASCII labels stay one query
                // value.
                String url2 = "file://" + app.getHtmlDir() + "/gift/list.html?gameId=" + giftGameId2 + "&gameName=" + Uri.encode(giftGameName);
                Logger.debug("launch2>>" + url2);
                String encodedUrl2 = app.getUrlMapping().lookup(url2);
                Logger.debug("url>>>" + encodedUrl2);
                app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_SPECIAL, encodedUrl2), 3);
                StatReporter.getInstance().countStat("btn_gamegiftlist`wdyx_qbyx_pp`" + giftGameId2 + "`" + "");
                break;
            case R.id.launch3:
                int strategyGameId = item.gameInfo.gameId;
                String pkName = item.gameInfo.packageName;
                String url3 = "file://" + app.getHtmlDir() + "/article/list.html?gameId=" + strategyGameId
                        + "&type=guide";

                String encodedUrl3 = app.getUrlMapping().lookup(url3);

                Logger.debug("launch3>>" + encodedUrl3);

                if (holder.strategiesIconMenu.getVisibility() == View.VISIBLE) {
                    holder.strategiesIconMenu.setVisibility(View.INVISIBLE);
                    holder.strategiesIcon.setVisibility(View.INVISIBLE);

                    app.getMessagePump().sendMessageArg1(MessageType.HIDE_STRATEGIES_MARKED_ICON, new MessagePair(strategyGameId, pkName), 3);
                }

                app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_SPECIAL_DOWNLOAD, encodedUrl3), 3);
                StatReporter.getInstance().countStat("btn_strategy`wdyx_qbyx_pp`" + strategyGameId + "`" + "");
                break;
            case R.id.launch4:
                int forumGameId = item.gameInfo.gameId;
                // The forum URL is built from the api_host resource and, unlike the others,
                // bypasses the URL mapping.
                String url4 = apiHost + "/tclient/gobbs.html?gid=" + forumGameId + "&from=kd_a_wodeyouxi";
                app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_FORUM, url4), 3);
                StatReporter.getInstance().countStat("btn_bbs`wdyx_qbyx_pp`" + forumGameId + "`" + "");
                break;
            case R.id.launch5:
                int unstallGameId = -1;

                if (item.gameInfo != null) {
                    unstallGameId = item.gameInfo.gameId;
                }
                // The uninstall request needs a known package name, but the stat is counted either
                // way, with id -1 when gameInfo is missing.
                if (item.gameInfo != null && item.gameInfo.packageName != null) {
                    app.getMessagePump().sendMessageArg1(MessageType.UNINSTALL_APP, item.gameInfo.packageName, 3);
                }
                StatReporter.getInstance().countStat("btn_uninstall`wdyx_qbyx_pp`" + unstallGameId + "`" + "");
                break;
            case R.id.btnItemButton:
                if (item != null) {
                    int state = item.gameInfo.gameId;
                    app.getMessagePump().sendMessageArg1(MessageType.LAUNCH_APP, item.gameInfo.packageName, 3);
                    // The open stat's extra field is the local click time as fourteen digits, year
                    // first down to seconds.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date curDate = new Date(System.currentTimeMillis());
                    StatReporter.getInstance().countStat("btn_open`wdyx_qbyx_pp`" + state + "`" + sdf.format(curDate));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns a past millisecond timestamp into a Chinese relative-time label, or an empty string
     * when it is now or later. Integer division truncates units, and months count as 30 days and
     * years as 365: 5400 s gives 1 hour, 45 days gives 1 month.
     */
    public String formatRelativeTime(long timestamp) {
        long currentTimestamp = System.currentTimeMillis();

        long diff = currentTimestamp - timestamp;
        String relative = "";
        if (diff > 0) {
            long secondsBefore = diff / 1000;
            // Sixty seconds or less reads as just now.
            if (secondsBefore <= 60) {
                relative = "刚刚";
            } else if (secondsBefore < 3600) {
                relative = String.format("%d分钟前", secondsBefore / 60);
            } else if (secondsBefore < 24 * 3600) {
                relative = String.format("%d小时前", secondsBefore / 3600);
            } else if (secondsBefore < 30 * 24 * 3600) {
                relative = String.format("%d天前", secondsBefore / (24 * 3600));
            } else if (secondsBefore < 365 * 24 * 3600) {
                relative = String.format("%d月前", secondsBefore / (30 * 24
                        * 3600));
            } else {
                relative = String.format("%d年前", secondsBefore / (365 * 24
                        * 3600));
            }
        }

        return relative;
    }

    @Override
    public void resetScroll() {
        super.resetScroll();
        // After the base reset, the list jumps back to its first row.
        gameListView.setSelection(0);
    }

    /**
     * Returns the flag bits stored for the item's game id, or -1 when flagJson or gameInfo is
     * null, the id has no entry, or reading "flag" fails.
     */
    private int getFlag(ItemDataWrapper item) {
        int flag = -1;

        if (flagJson != null && item.gameInfo != null) {
            String gameId = String.valueOf(item.gameInfo.gameId);
            if (flagJson.has(gameId)) {
                try {
                    flag = flagJson.getJSONObject(gameId).getInt("flag");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return flag;
    }

    /**
     * Each button's icon and label views are set together with the button so they render in the
     * same enabled state.
     */
    void bindButtons(PlayedGameViewHolder holder, ItemDataWrapper item) {

        int flag = getFlag(item);

        // Without flag data, detail depends only on a valid game id, forum is always off, and
        // guide is turned off only for id -1.
        if (flag == -1) { // 未拉到数据
            if (item.gameInfo.gameId != -1) { // 游戏id异常情况除外
                holder.launch1.setEnabled(true);
                holder.launch1.findViewById(R.id.ivDetail).setEnabled(true);
                holder.launch1.findViewById(R.id.tvDetail).setEnabled(true);
            } else { // 游戏id异常情况下，所有可点功能置灰
                holder.launch1.setEnabled(false);
                holder.launch1.findViewById(R.id.ivDetail).setEnabled(false);
                holder.launch1.findViewById(R.id.tvDetail).setEnabled(false);
                holder.launch3.setEnabled(false);
                holder.launch3.findViewById(R.id.ivStrategies).setEnabled(false);
                holder.launch3.findViewById(R.id.tvStrategies).setEnabled(false);
            }
            holder.launch4.setEnabled(false);
            holder.launch4.findViewById(R.id.ivForum).setEnabled(false);
            holder.launch4.findViewById(R.id.tvForum).setEnabled(false);

        } else {
            // Bit value 1 enables forum and bit value 4 enables detail: flag 5 enables both, flag
            // 4 only detail, flag 0 neither; the guide button keeps its current state.
            if ((flag & 1) > 0) {
                holder.launch4.setEnabled(true);
                holder.launch4.findViewById(R.id.ivForum).setEnabled(true);
                holder.launch4.findViewById(R.id.tvForum).setEnabled(true);
            } else {
                holder.launch4.setEnabled(false);
                holder.launch4.findViewById(R.id.ivForum).setEnabled(false);
                holder.launch4.findViewById(R.id.tvForum).setEnabled(false);
            }

            if ((flag & 4) > 0) {
                holder.launch1.setEnabled(true);
                holder.launch1.findViewById(R.id.ivDetail).setEnabled(true);
                holder.launch1.findViewById(R.id.tvDetail).setEnabled(true);
            } else {
                holder.launch1.setEnabled(false);
                holder.launch1.findViewById(R.id.ivDetail).setEnabled(false);
                holder.launch1.findViewById(R.id.tvDetail).setEnabled(false);
            }
        }
    }

    /**
     * JSON key of the per-game gift counter that a launch2 click resets to 0.
     */
    String incrCountKey = "incrCount";

    public void initDependencies() {
        gameListView.a();
    }
}
