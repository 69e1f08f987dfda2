/*
 * Shows the first entries of NewGameExpectPanel.games as ranked rows, each with a follow button.
 * Each bind asks the panel's data manager whether the game is already followed. Taps go to a
 * NewGameExpectFollowListener built for that row's position.
 */
package cn.brivovia.gamemanager.biz.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.util.AdViewUtils;
import cn.brivovia.gamemanager.model.pojo.AdGameData;

class NewGameExpectAdapter extends BaseAdapter {
    final NewGameExpectPanel panel;

    NewGameExpectAdapter(NewGameExpectPanel panel) {
        this.panel = panel;
    }

    @Override
    public int getCount() {
        // At most five rows: a list of 8 games shows 5, a list of 3 shows 3, and a null list shows
        // none.
        return panel.games != null ? panel.games.size() > 5 ? 5 : panel.games.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NewGameExpectItemHolder holder;
        if (convertView == null) {
            convertView = panel.layoutInflater.inflate(R.layout.home_page_new_game_expect_listview_item, null);
            holder = new NewGameExpectItemHolder(panel);
            holder.appName = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.state = (TextView) convertView.findViewById(R.id.tvState);
            holder.num = (TextView) convertView.findViewById(R.id.tvNum);
            holder.rank = (TextView) convertView.findViewById(R.id.tvRank);
            holder.button = (Button) convertView.findViewById(R.id.btnItemButton);
            convertView.setTag(holder);
        } else {
            holder = (NewGameExpectItemHolder) convertView.getTag();
        }
        // Ranks are 1-based; the first two rows get their own badge backgrounds, and rows three to
        // five share the third.
        holder.rank.setText("" + (position + 1));
        if (position == 0) {
            holder.rank.setBackgroundResource(R.drawable.home_icon_no_1);
        } else if (position == 1) {
            holder.rank.setBackgroundResource(R.drawable.home_icon_no_2);
        } else {
            holder.rank.setBackgroundResource(R.drawable.home_icon_no_3);
        }
        // Entries are cast to AdGameData, so the panel's list must hold only that type.
        AdGameData entry = (AdGameData) panel.games.get(position);
        holder.appName.setText(entry.gameName);
        holder.state.setText(AdViewUtils.getAdTitle(entry));
        holder.num.setText(AdGameData.getAdWord(entry));
        boolean subscribed = panel.dataManager.isInterested(entry.gameId);
        // A gameType of 0 disables the button and keeps the follow label; otherwise the button is
        // disabled and labelled followed once the game is followed, e.g. type 1 not yet followed
        // gives an enabled follow button.
        boolean unable = entry.gameType == 0;
        holder.button.setEnabled(!unable && !subscribed);
        holder.button.setText(!unable && subscribed ? R.string.followed : R.string.follow);
        // A new listener on each bind keeps the position current when a row view is recycled for
        // another entry.
        holder.button.setOnClickListener(new NewGameExpectFollowListener(panel, position));
        return convertView;
    }

}
