/*
 * Static helpers that choose which info parts of a game list row are visible, by finding child
 * views by id and setting their visibility.
 */
package cn.brivovia.gamemanager.biz.main.common;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.brivovia.gameb.R;

public class GameItemViewHelper {
    /**
     * 隐藏或显示游戏列表项中的游戏类别、简介、下载速度等信息
     *
     * @param gameItemView 对应的游戏列表项View对象
     * @param showState 0 显示下载速度，1 显示游戏类别、简介等，2 显示玩过次数，其他值不处理
     */
    public static void setGameTypeState(View gameItemView, final int showState) {
        // The type and recommendation views must exist in the row for every state. The play-times
        // view may be absent in states 0 and 1 but is required in state 2.
        TextView tvGameType = (TextView) gameItemView.findViewById(R.id.tvGameType);
        TextView tvRecommendContent = (TextView) gameItemView.findViewById(R.id.tvRecommendContent);
        View playTimesView = gameItemView.findViewById(R.id.tvPlayTimes);

        switch (showState) {
            case 0:
                // State 0 shows the speed layout but leaves the progress bar as it is.
                gameItemView.findViewById(R.id.speedLayout).setVisibility(View.VISIBLE);
                tvGameType.setVisibility(View.GONE);
                tvRecommendContent.setVisibility(View.GONE);
                if (playTimesView != null) playTimesView.setVisibility(View.GONE);
                break;
            case 1:
                // States 1 and 2 need the progress bar and speed layout to be present, because
                // both are hidden before the other views are shown.
                ProgressBar pbProgress = (ProgressBar) gameItemView.findViewById(R.id.pbDownloadProgress);
                View speedLayout = gameItemView.findViewById(R.id.speedLayout);
                //先隐藏下载进度、下载速度等条
                pbProgress.setVisibility(View.GONE);
                speedLayout.setVisibility(View.GONE);

                tvGameType.setVisibility(View.VISIBLE);
                tvRecommendContent.setVisibility(View.VISIBLE);
                if (playTimesView != null) playTimesView.setVisibility(View.GONE);
                break;
            case 2:
                pbProgress = (ProgressBar) gameItemView.findViewById(R.id.pbDownloadProgress);
                speedLayout = gameItemView.findViewById(R.id.speedLayout);
                //先隐藏下载进度、下载速度等条
                pbProgress.setVisibility(View.GONE);
                speedLayout.setVisibility(View.GONE);

                TextView tvPlayTimes = (TextView) gameItemView.findViewById(R.id.tvPlayTimes);
                tvPlayTimes.setVisibility(View.VISIBLE);
                tvGameType.setVisibility(View.GONE);
                tvRecommendContent.setVisibility(View.GONE);
            // Any other value leaves all views unchanged.
            default:
                break;
        }
    }

    /**
     * 两个View对象的显示/隐藏切换
     *
     * @param showView 要显示的View对象
     * @param hideView 要隐藏的View对象
     */
    public static void swapVisibility(View showView, View hideView) {
        showView.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the hidden view gives up its space in the layout.
        hideView.setVisibility(View.GONE);
    }
}
