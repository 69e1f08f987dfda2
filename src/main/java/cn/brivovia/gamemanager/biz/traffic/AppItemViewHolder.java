/*
 * Holds the four child views of one traffic list row, so a recycled row can be rebound without
 * looking them up again.
 */
package cn.brivovia.gamemanager.biz.traffic;

import android.widget.ImageView;
import android.widget.TextView;

class AppItemViewHolder {

    ImageView iconView;

    TextView nameView;

    TextView usageView;

    TextView trafficView;
    final TrafficMonitorPage page;

    AppItemViewHolder(TrafficMonitorPage page) {
        this.page = page;
    }
}
