/*
 * Extends the base notification fields with a local id, game id, target id, alarm type and gift
 * time, and prints them for logging.
 */
package cn.brivovia.gamemanager.model.pojo;

public class NetGameNotificationInfo extends BaseNotificationInfo {
    public int localId;
    
    public int gameId;

    public long targetId;

    public int alarmType;

    public long giftTime;

    public NetGameNotificationInfo() {}

    @Override
    public String toString() {
        // Prints localId under _id and giftTime under getGiftTime; recordId from the base class is
        // not included.
        return "NetGameNotificationInfo ["
                + "_id=" + localId
                + ", gameId=" + gameId
                + ", targetId=" + targetId
                + ", alarmType=" + alarmType
                + ", title=" + title
                + ", content=" + content
                + ", getGiftTime=" + giftTime
                + ", url=" + url
                + ", status=" + status
                + ", validStart=" + validStart
                + ", validEnd=" + validEnd
                + ", showStart=" + showStart
                + ", showEnd=" + showEnd
                + "]";
    }

}
