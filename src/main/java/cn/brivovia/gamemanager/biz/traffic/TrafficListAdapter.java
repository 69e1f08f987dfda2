/*
 * Feeds TrafficMonitorPage.apps, a list of TrafficRecord, to the ListView, with one row per record
 * in list order. Each row reuses an AppItemViewHolder stored in the view's tag. It looks the
 * package up through UpgradeAppManager for its name and icon, and formats play time and traffic
 * with TrafficMonitor's static helpers.
 */
package cn.brivovia.gamemanager.biz.traffic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.model.pojo.TrafficRecord;

class TrafficListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    final TrafficMonitorPage page;

    TrafficListAdapter(TrafficMonitorPage page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        return page.apps.size();
    }

    @Override
    public Object getItem(int position) {
        return page.apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppItemViewHolder viewHolder = null;
        // Only a fresh row is inflated and has its child views looked up; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(page.context2).inflate(R.layout.more_network_monitor_listview_item,
                    null);
            viewHolder = new AppItemViewHolder(page);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvAppName);
            viewHolder.usageView = (TextView) convertView.findViewById(R.id.tvUsageMsg);
            viewHolder.trafficView = (TextView) convertView.findViewById(R.id.tvNetMsg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppItemViewHolder) convertView.getTag();
        }

        TrafficRecord record = (TrafficRecord) getItem(position);

        // A record with a positive gameId shows its stored label, and other installed packages ask
        // the PackageManager for the app label. A package that is no longer installed shows its
        // raw package name.
        InstalledGameInfo gameInfo = page.app.getUpgradeAppManager().getInstalledGame(record.pkgName);
        if (gameInfo != null) {
            if (gameInfo.gameId > 0) {
                viewHolder.nameView.setText(gameInfo.label);
            } else {
                viewHolder.nameView.setText(gameInfo.getAppLabel(page.app.getPackageManager()));
            }
        } else {
            viewHolder.nameView.setText(record.pkgName);
        }

        // formatPlayTime gives the how-long-ago and duration text; both traffic values are in KB,
        // and formatTraffic picks the K, M or G unit.
        viewHolder.usageView.setText(TrafficMonitor.formatPlayTime(record.startTime, record.endTime));
        viewHolder.trafficView.setText("WiFi：" + TrafficMonitor.formatTraffic(record.wifi) + " | 2G/3G："
                + TrafficMonitor.formatTraffic(record.gprs));
        bindIcon(gameInfo, viewHolder.iconView);

        return convertView;
    }

    /**
     * Uninstalled packages get the bundled default icon, because there is no InstalledGameInfo to
     * load one from.
     */
    private void bindIcon(InstalledGameInfo gameInfo, ImageView iconView) {
        if (gameInfo == null) {
            iconView.setImageResource(R.drawable.default_icon_9u);
        } else {
            iconView.setImageDrawable(gameInfo.getAppIcon(page.app.getPackageManager()));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
