/*
 * Handles a tap on a follow button in the new-game-expectation list. It subscribes the tapped game
 * through the panel and on success disables the button and counts a booking stat. It then shows
 * the panel's dialog, reports an ad click and always reports the tap position.
 */
package cn.brivovia.gamemanager.biz.main;

import android.view.View;
import android.widget.Button;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.main.common.PositionClickListener;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.model.pojo.AdGameData;
import cn.brivovia.gamemanager.model.pojo.AdStatData;

/**
 * Follow the new game
 */
public class NewGameExpectFollowListener extends PositionClickListener {

    final NewGameExpectPanel panel;

    public NewGameExpectFollowListener(NewGameExpectPanel panel, int pos) {
        super(pos);
        this.panel = panel;
    }

    @Override
    public void onPositionClick(View v, int pos) {
        // A null game list leaves entry null, which skips everything except the final position
        // stat.
        AdGameData entry = panel.games != null ? (AdGameData) panel.games.get(pos) : null;
        if (entry != null) {
            if (panel.subscribeGame(entry)) {
                v.setEnabled(false);
                ((Button) v).setText(R.string.followed);
                // The stat string is made of backtick-separated fields with a trailing backtick,
                // and the game id is the third field.
                String params = String.format("btn_bookonlinegame`sy_xyqdb`%s`", entry.gameId);
                StatReporter.getInstance().countStat(params);
            }
            // The dialog is filled and shown whether or not subscribeGame returned true.
            panel.imageLoader.setTitleText(panel.context.getString(R.string.follow_success));
            panel.imageLoader.setMessageText(panel.context.getString(R.string.follow_notice));
            panel.imageLoader.setMessageText2(panel.context.getString(R.string.follow_notice_desc));
            panel.imageLoader.setFirstButtonText(panel.context.getString(R.string.know));
            panel.imageLoader.showDialog(false, false);
            // add ad stat
            AdStatData.reportStat(entry.statData, "ad_click");
        }
        // The reported position is pos plus 2, e.g. the first row (pos 0) reports "2"; a null
        // entry or a gameId of 0 reports no game id.
        StatBuilder.reportWithPosition(null, "index", "xyqdb",
                entry == null || entry.gameId == 0 ? null : String.valueOf(entry.gameId),
                null, String.valueOf(pos + 2));
    }

}
