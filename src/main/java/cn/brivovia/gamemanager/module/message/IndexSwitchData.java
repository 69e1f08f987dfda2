package cn.brivovia.gamemanager.module.message;

import cn.brivovia.gamemanager.constant.PageId;

/**
 * Data of a SWITCH_INDEX message: the page, the tab key (page type) and the tab index to select.
 */
public class IndexSwitchData {

    public final PageId pageId;
    public final String key;
    public final Object index;

    public IndexSwitchData(PageId pageId, String key, Object index) {
        this.pageId = pageId;
        this.key = key;
        this.index = index;
    }
}
