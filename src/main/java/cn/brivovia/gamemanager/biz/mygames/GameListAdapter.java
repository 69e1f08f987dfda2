/*
 * Fills the rows of the played-games list for a PlayGamesPage owner, using its inflater, package
 * manager, strings and the traffic, gift, flag and settings JSON objects it holds. getView builds
 * a PlayedGameViewHolder once per new row and routes every click to the owner, with the holder as
 * the view's tag. It then binds label, icon, play time and traffic, gift and strategy badges, and
 * lets owner.bindButtons finish the buttons. insertItem and removeItem change the shared list and
 * refresh through owner.adapter.
 */
package cn.brivovia.gamemanager.biz.mygames;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.ui.ListViewItemButton;
import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;
import cn.brivovia.gamemanager.biz.main.common.GameItemViewHelper;
import cn.brivovia.gamemanager.biz.traffic.TrafficMonitor;
import cn.brivovia.gamemanager.biz.util.NativeUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.model.pojo.TrafficRecord;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class GameListAdapter extends BaseAdapter {
    final PlayGamesPage owner;
    /**
     * Replaced by the constructor argument, so this adapter and its caller share one list.
     */
    private List<ItemDataWrapper> items = new ArrayList<>();

    public GameListAdapter(PlayGamesPage owner, List<ItemDataWrapper> items) {
        this.owner = owner;
        this.items = items;
    }

    /**
     * An out-of-range location is caught and returns false; the refresh goes through
     * owner.adapter, not this instance.
     */
    public boolean insertItem(int location, ItemDataWrapper itemData) {
        try {
            items.add(location, itemData);
            owner.adapter.notifyDataSetChanged();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes by equals; returns false without a refresh when the wrapper is absent.
     */
    public boolean removeItem(ItemDataWrapper itemData) {
        try {
            if (items.remove(itemData)) {
                owner.adapter.notifyDataSetChanged();
                return true;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<ItemDataWrapper> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check, so an invalid position throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayedGameViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new PlayedGameViewHolder(owner);

            convertView = owner.layoutInflater.inflate(R.layout.main_my_games_play_games_listview_item, null);
            viewHolder.itemView = convertView.findViewById(R.id.item);
            // Type state 2 and the Open text are set only when a row is inflated, not on later
            // binds.
            GameItemViewHelper.setGameTypeState(viewHolder.itemView, 2);
            viewHolder.appIcon = (RecyclingImageView) viewHolder.itemView.findViewById(R.id.ivAppIcon);
            viewHolder.appName = (TextView) viewHolder.itemView.findViewById(R.id.tvAppName);
            viewHolder.stateIcon = (RecyclingImageView) viewHolder.itemView.findViewById(R.id.ivStateIcon);
            viewHolder.actionButton = (ListViewItemButton) viewHolder.itemView.findViewById(R.id.btnItemButton);
            // The owner handles the action button and all five launch views and finds the row
            // through the holder tag.
            viewHolder.actionButton.setOnClickListener(owner);
            viewHolder.actionButton.setText(owner.resources.getString(R.string.open));
            viewHolder.expandable = convertView.findViewById(R.id.expandable);

            viewHolder.playTimes = (TextView) viewHolder.itemView.findViewById(R.id.tvPlayTimes);
            viewHolder.wifiText = (TextView) viewHolder.itemView.findViewById(R.id.tvNetWorkMonitorWifi);
            viewHolder.gprsText = (TextView) viewHolder.itemView.findViewById(R.id.tvNetWorkMonitorGprs);
            viewHolder.wifiIcon = (ImageView) viewHolder.itemView.findViewById(R.id.ivWifi);
            viewHolder.gprsIcon = (ImageView) viewHolder.itemView.findViewById(R.id.ivGprs);

            viewHolder.launch1 = convertView.findViewById(R.id.launch1);
            viewHolder.launch1.setOnClickListener(owner);
            viewHolder.launch2 = convertView.findViewById(R.id.launch2);
            viewHolder.launch2.setOnClickListener(owner);
            viewHolder.launch3 = convertView.findViewById(R.id.launch3);
            viewHolder.launch3.setOnClickListener(owner);
            viewHolder.launch4 = convertView.findViewById(R.id.launch4);
            viewHolder.launch4.setOnClickListener(owner);
            viewHolder.launch5 = convertView.findViewById(R.id.launch5);
            viewHolder.launch5.setOnClickListener(owner);
            viewHolder.giftIcon = (ImageView) convertView.findViewById(R.id.ivGiftIcon);
            viewHolder.strategiesIcon = (ImageView) convertView.findViewById(R.id.strategiesIcon);
            viewHolder.strategiesIconMenu = (ImageView) convertView.findViewById(R.id.strategiesIconMenu);
            viewHolder.giftIconMenu = (ImageView) convertView.findViewById(R.id.giftIconMenu);
            viewHolder.networkLayout = viewHolder.itemView.findViewById(R.id.llNetwork);
            viewHolder.emptyView = convertView.findViewById(R.id.emptyView);

            viewHolder.newIcon = viewHolder.itemView.findViewById(R.id.newIcon);
            // Tags are set only at inflation; rebinding reuses the same holder and updates only
            // its fields.
            convertView.setTag(viewHolder);
            viewHolder.actionButton.setTag(viewHolder);
            viewHolder.expandable.setTag(viewHolder);
            viewHolder.launch1.setTag(viewHolder);
            viewHolder.launch2.setTag(viewHolder);
            viewHolder.launch3.setTag(viewHolder);
            viewHolder.launch4.setTag(viewHolder);
            viewHolder.launch5.setTag(viewHolder);
        } else {
            viewHolder = (PlayedGameViewHolder) convertView.getTag();
        }

        ItemDataWrapper itemData = (ItemDataWrapper) getItem(position);
        InstalledGameInfo gameInfo = itemData.gameInfo;

        // A null gameInfo leaves a recycled row with its previous content and position.
        if (gameInfo != null) {
            int gameId = itemData.gameInfo.gameId;
            // The label is cached on the wrapper on first bind. When gameId is -1 it is read from
            // the package manager on every bind and never cached.
            if (itemData.label == null) {
                if (gameInfo.gameId != -1) {
                    itemData.label = gameInfo.label;
                    viewHolder.appName.setText(itemData.label);
                } else {
                    viewHolder.appName.setText(gameInfo.getAppLabel(owner.packageManager));
                }
            } else {
                viewHolder.appName.setText(itemData.label);
            }

            // When the recorded source file is gone, the info is reloaded from the installed
            // package; if the package is not found, the old info stays in use.
            if (!NativeUtil.fileExists(gameInfo.sourceDir)) {
                try {
                    gameInfo.loadFromPackage(owner.packageManager.getPackageInfo(gameInfo.packageName, 0));
                } catch (PackageManager.NameNotFoundException ignoreException) {
                }
            }
            viewHolder.appIcon.setBackgroundDrawable(gameInfo.getAppIcon(owner.packageManager));

            // Traffic and play time come first, then gift and strategy badges, then the owner's
            // buttons.
            updateNetworkView(viewHolder, gameInfo);

            viewHolder.position = position;

            // Gift and strategy data are keyed by the decimal string of gameInfo.gameId. For
            // example, game id 12 looks up key "12".
            String gameIdKey = String.valueOf(gameId);
            updateGiftAndStrategyViews(gameIdKey, viewHolder);

            owner.bindButtons(viewHolder, itemData);

            if (itemData.showNewIcon) {
                viewHolder.newIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newIcon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Traffic records are looked up by package name and cast to TrafficRecord, so trafficJson must
     * hold TrafficRecord values; any exception is printed and leaves the views partly updated.
     */
    private void updateNetworkView(PlayedGameViewHolder viewHolder, InstalledGameInfo gameInfo) {
        try {
            boolean hasNetworkMonitor = false;
            boolean hasNetworkMonitorRecord = false;

            String packageName = gameInfo.packageName;
            // 如果统计的数据列表拥有这个包名, 则根据先前统计的数据运算出统计时间及统计数据
            if (owner.trafficJson != null && owner.trafficJson.has(packageName)) {
                TrafficRecord networkMonitorApp = (TrafficRecord) owner.trafficJson.get(packageName);
                // Duration uses the record's own time unit and is cast to int, e.g. start 1000 and
                // end 61000 pass 60000 to formatDuration; zero or negative shows the no-play text.
                long timeSpent = networkMonitorApp.endTime - networkMonitorApp.startTime;
                if (timeSpent > 0) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(owner.formatRelativeTime(networkMonitorApp.startTime)).append(owner.playTimesText).append(JsonUtils.formatDuration((int) timeSpent));
                    viewHolder.playTimes.setText(builder.toString());
                } else {
                    viewHolder.playTimes.setText(owner.playTimesNoneText);
                }
                Logger.debug("networkMonitorApp.wifi=" + networkMonitorApp.wifi + ","
                    + "networkMonitorApp.gprs=" + TrafficMonitor.formatTraffic(networkMonitorApp.gprs));

                if (networkMonitorApp.wifi > 0) {
                    hasNetworkMonitor = true;
                    viewHolder.wifiText.setText(TrafficMonitor.formatTraffic(networkMonitorApp.wifi));
                    viewHolder.wifiText.setVisibility(View.VISIBLE);
                    viewHolder.wifiIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.wifiText.setVisibility(View.GONE);
                    viewHolder.wifiIcon.setVisibility(View.GONE);
                }

                if (networkMonitorApp.gprs > 0) {
                    hasNetworkMonitor = true;
                    viewHolder.gprsText.setText(TrafficMonitor.formatTraffic(networkMonitorApp.gprs));
                    viewHolder.gprsText.setVisibility(View.VISIBLE);
                    viewHolder.gprsIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.gprsText.setVisibility(View.GONE);
                    viewHolder.gprsIcon.setVisibility(View.GONE);
                }

                hasNetworkMonitorRecord = true;
            } else {
                viewHolder.playTimes.setText(owner.playTimesNoneText);
            }

            // Three outcomes: positive traffic shows the layout with the counters that are above
            // 0; a record with both counters at 0 shows the no-network text in the wifi slot; no
            // record makes the layout INVISIBLE, which keeps its space.
            if (!hasNetworkMonitor) {
                if (hasNetworkMonitorRecord) {
                    viewHolder.networkLayout.setVisibility(View.VISIBLE);
                    viewHolder.wifiText.setText(owner.networkNoneText);
                    viewHolder.wifiText.setVisibility(View.VISIBLE);
                    viewHolder.wifiIcon.setVisibility(View.GONE);
                    viewHolder.gprsText.setVisibility(View.GONE);
                    viewHolder.gprsIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.networkLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.networkLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gift data enables launch2 and shows badges when count is above 0, and also shows the menu
     * badge when the owner's incrCountKey value is above 0. Strategy data compares modifyTime in
     * flagJson against the saved settings. Gift exceptions are logged, then the strategy part
     * still runs.
     */
    public void updateGiftAndStrategyViews(String gameId, PlayedGameViewHolder viewHolder) {
        try {
            boolean giftChanged = false;
            if (owner.giftJson != null && owner.giftJson.length() > 0 && owner.giftJson.has(gameId)) {
                JSONObject giftObj = owner.giftJson.getJSONObject(gameId);
                if (giftObj != null && giftObj.getInt("count") > 0) {
                    viewHolder.giftIcon.setVisibility(View.VISIBLE);
                    viewHolder.launch2.setEnabled(true);
                    viewHolder.launch2.findViewById(R.id.ivGift).setEnabled(true);
                    viewHolder.launch2.findViewById(R.id.tvGift).setEnabled(true);
                    Logger.debug("giftObj.getInt(GIFT_INCRCOUNT)>>" + giftObj.getInt(owner.incrCountKey));
                    if (giftObj.getInt(owner.incrCountKey) > 0) {
                        giftChanged = true;
                        viewHolder.giftIconMenu.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.giftIcon.setVisibility(View.GONE);
                    viewHolder.launch2.setEnabled(false);
                    viewHolder.launch2.findViewById(R.id.ivGift).setEnabled(false);
                    viewHolder.launch2.findViewById(R.id.tvGift).setEnabled(false);
                }
            } else {
                viewHolder.giftIcon.setVisibility(View.GONE);
                viewHolder.launch2.setEnabled(false);
                viewHolder.launch2.findViewById(R.id.ivGift).setEnabled(false);
                viewHolder.launch2.findViewById(R.id.tvGift).setEnabled(false);
            }

            // Hides the menu badge unless this call showed it, so a recycled row does not keep a
            // stale badge.
            if (!giftChanged) {
                viewHolder.giftIconMenu.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

        // Without a flagJson entry, the strategy views are not touched on this bind.
        if (!owner.flagJson.has(gameId)) {
            return;
        }

        try {
            JSONObject strategyObj = owner.flagJson.getJSONObject(gameId);
            boolean strategyChanged = false;
            boolean strategyClicked = false;
            // Settings are stored as JSON strings and parsed here. A newer flag time, e.g. 200
            // against a saved 150, marks a change; an equal or older time marks the strategy as
            // clicked. Settings without modifyTime set neither flag.
            if (owner.settingsJson.has(gameId)) {
                String s = owner.settingsJson.getString(gameId);
                JSONObject strategySettingObj = new JSONObject(s);
                if (strategySettingObj.has("modifyTime")) {
                    if (strategyObj.getLong("modifyTime") > strategySettingObj.getLong("modifyTime")) {
                        strategyChanged = true;
                    } else {
                        strategyClicked = true;
                    }
                }
            } else if (!owner.settingsJson.has(gameId)) {
                if (strategyObj.has("modifyTime") && strategyObj.getLong("modifyTime") > 0) {
                    strategyChanged = true;
                }
            }

            // A change shows both badges and enables launch3; clicked hides the badges but keeps
            // launch3 enabled; neither hides them and disables it.
            if (strategyChanged) {
                viewHolder.strategiesIcon.setVisibility(View.VISIBLE);
                viewHolder.strategiesIconMenu.setVisibility(View.VISIBLE);
                viewHolder.launch3.setEnabled(true);
                viewHolder.launch3.findViewById(R.id.ivStrategies).setEnabled(true);
                viewHolder.launch3.findViewById(R.id.tvStrategies).setEnabled(true);
            } else {
                viewHolder.strategiesIcon.setVisibility(View.GONE);
                viewHolder.strategiesIconMenu.setVisibility(View.GONE);
                if (strategyClicked) {
                    viewHolder.launch3.setEnabled(true);
                    viewHolder.launch3.findViewById(R.id.ivStrategies).setEnabled(true);
                    viewHolder.launch3.findViewById(R.id.tvStrategies).setEnabled(true);
                } else {
                    viewHolder.launch3.setEnabled(false);
                    viewHolder.launch3.findViewById(R.id.ivStrategies).setEnabled(false);
                    viewHolder.launch3.findViewById(R.id.tvStrategies).setEnabled(false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
