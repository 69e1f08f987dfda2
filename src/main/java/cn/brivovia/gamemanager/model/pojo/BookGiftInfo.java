/*
 * Plain holder for a booked gift record, filled either field by field after the no-argument
 * constructor or all at once through the full constructor, with toString for logging. The full
 * constructor takes an explicit expired value, so the default of 1 applies only to objects built
 * the other way.
 */
package cn.brivovia.gamemanager.model.pojo;

/**
 * 预约礼包的数据结构
 */
public class BookGiftInfo {
    /**
     * 主键_id
     */
    public int id;
    /**
     * 预约礼包的主键_id
     */
    public long giftId;
    /**
     * 游戏ID
     */
    public int gameId;
    /**
     * 游戏包名
     */
    public String packageName;
    /**
     * 礼包标题
     */
    public String title;
    /**
     * 礼包摘要
     */
    public String summary;
    /**
     * Logo URL
     */
    public String iconUrl;
    /**
     * Logo本地路径
     */
    public String iconDestPath;
    /**
     * 是否过期
     */
    public int expired = 1;
    /**
     * 礼包领取时间
     */
    public long getTime;
    
    /**
     * Leaves every field at its default, with expired at 1, until the caller sets them.
     */
    public BookGiftInfo() {}
    
    /**
     * The _id argument is stored in id and the getGiftTime argument in getTime.
     */
    public BookGiftInfo(int _id, long giftId, int gameId, String packageName,
            String title, String summary, String iconUrl, String iconDestPath,
            int expired, long getGiftTime) {
        this.id = _id;
        this.giftId = giftId;
        this.gameId = gameId;
        this.packageName = packageName;
        this.title = title;
        this.summary = summary;
        this.iconUrl = iconUrl;
        this.iconDestPath = iconDestPath;
        this.expired = expired;
        this.getTime = getGiftTime;
    }

    @Override
    public String toString() {
        // Labels id as _id and getTime as getGiftTime, matching the constructor's parameter names
        // rather than the field names.
        return "BookGiftInfo ["
                + "_id=" + id
                + ", giftId=" + giftId
                + ", gameId=" + gameId
                + ", packageName=" + packageName
                + ", title=" + title
                + ", summary=" + summary
                + ", iconUrl=" + iconUrl
                + ", iconDestPath=" + iconDestPath
                + ", expired=" + expired
                + ", getGiftTime=" + getTime
                + "]";
    }
    
}
