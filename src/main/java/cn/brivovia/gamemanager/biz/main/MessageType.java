/*
 * Enumerates the update notices this package tells apart: one per home-page content section, plus
 * two about gift counts.
 */
package cn.brivovia.gamemanager.biz.main;

public enum MessageType {
    // 每日推荐信息更新
    MESSAGE_DAILY_RECOMEND,
    // 焦点图广告更新
    MESSAGE_FOCUS_IMAGE,
    // 头条消息更新
    MESSAGE_HEAD_LINES,
    // 热门游戏更新
    MESSAGE_HOT_GAME,
    // 网游排行数据更新
    MESSAGE_NET_GAME_RANK,
    // 新游期待数据更新
    MESSAGE_NEW_GAME_EXPECT,
    // 新游推荐更新
    MESSAGE_NEW_GAME_RECOMMEND,
    // 公测信息更新
    MESSAGE_OPEN_TEST,

    MESSAGE_GET_GIFT_INCR_COUNT,
    MESSAGE_GIFT_COUNT_CHANGED;
}
