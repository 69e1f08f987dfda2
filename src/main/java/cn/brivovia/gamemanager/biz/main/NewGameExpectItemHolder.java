/*
 * Holds one new-game-expectation row's name, status, popularity, rank badge and follow button,
 * looked up once by NewGameExpectAdapter and kept as the row's tag.
 */
package cn.brivovia.gamemanager.biz.main;

import android.widget.Button;
import android.widget.TextView;

/**
 * 新游期待
 */
class NewGameExpectItemHolder {
    final NewGameExpectPanel panel;
    /**
     * 游戏名称
     */
    TextView appName;

    /**
     * 当前状态
     */
    TextView state;

    /**
     * 游戏热度
     */
    TextView num;

    /**
     * 游戏排行
     */
    TextView rank;

    /**
     * 关注按钮
     */
    Button button;

    NewGameExpectItemHolder(NewGameExpectPanel panel) {
        this.panel = panel;
    }
}
