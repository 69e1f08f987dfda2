/*
 * Holds a claimed gift record and, when built with the full constructor, derives a list of
 * GiftPropertyInfo from the raw gift code. parseProperties chooses by the transfer flag: a
 * transferable gift gets one placeholder pair, otherwise the code is read as JSON whose property
 * and code strings are split and paired by position. toString lists the scalar fields for logging.
 */
package cn.brivovia.gamemanager.model.pojo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 礼包的数据结构
 */
public class MyGiftInfo {
    /**
     * 主键_id
     */
    public int id;
    /**
     * 礼包的主键_id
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
     * 礼包的领取code
     */
    public String giftCode;
    /**
     * 礼包的领取方式
     */
    public int pickupType;
    /**
     * 礼包是否可转赠
     */
    public int isTransfer;
    /**
     * 礼包是否多个
     */
    public int isMulti;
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
     * 礼包有效期始
     */
    public long validTimeBegin;
    /**
     * 礼包有效期终
     */
    public long validTimeEnd;
    /**
     * 礼包属性集合
     */
    public List giftProperties;
    
    /**
     * Leaves giftProperties null and expired at 1 until the caller sets them.
     */
    public MyGiftInfo() {}
    
    public MyGiftInfo(int _id, long giftId, int gameId, String packageName, String giftCode, int pickupType, 
            int isTransfer, int isMulti, 
            String title, String summary, String iconUrl, String iconDestPath,
            int expired, long validTimeBegin, long validTimeEnd) {
        this.id = _id;
        this.giftId = giftId;
        this.gameId = gameId;
        this.packageName = packageName;
        this.giftCode = giftCode;
        this.pickupType = pickupType;
        this.isTransfer = isTransfer;
        this.isMulti = isMulti;
        this.title = title;
        this.summary = summary;
        this.iconUrl = iconUrl;
        this.iconDestPath = iconDestPath;
        this.expired = expired;
        this.validTimeBegin = validTimeBegin;
        this.validTimeEnd = validTimeEnd;
        // Reads the arguments rather than the fields, so changing giftCode or isTransfer later
        // does not refresh this list.
        this.giftProperties = parseProperties(isTransfer, giftCode);
    }

    @Override
    public String toString() {
        return "MyGiftInfo ["
                + "_id=" + id
                + ", giftId=" + giftId
                + ", gameId=" + gameId
                + ", packageName=" + packageName
                + ", giftCode=" + giftCode
                + ", pickupType=" + pickupType
                + ", isTransfer=" + isTransfer
                + ", isMulti=" + isMulti
                + ", title=" + title
                + ", summary=" + summary
                + ", iconUrl=" + iconUrl
                + ", iconDestPath=" + iconDestPath
                + ", expirecd=" + expired
                + ", validTimeBegin=" + validTimeBegin
                + ", validTimeEnd=" + validTimeEnd
                + "]";
    }
    
    /**
     * Never returns null: for a non-transferable gift the result is empty when the code is empty,
     * is not valid JSON, lacks a property or code key, or splits into counts that differ.
     */
    private static List parseProperties(int isTransfer, String giftCode) {
        List properties = new ArrayList(0);
        
        /*
         * 支持转赠时只放入一个属性和code均为空的对象
         */
        if (isTransfer == 1) {
            GiftPropertyInfo property = new GiftPropertyInfo("", "");
            properties.add(property);
            
        /*
         * 否则从giftCode的JSON中解析出属性与对应的code
         */    
        } else {
            if (!TextUtils.isEmpty(giftCode)) {
                
                try {
    
                    // Any JSON error, including a missing key reported by getString, lands in the
                    // catch below before anything is added, leaving the list empty.
                    JSONObject json = new JSONObject(giftCode);
                    String propertyStr = json.getString("property");
                    String codeStr = json.getString("code");
                    
                    // Properties are comma-separated and codes tab-separated; for example property
                    // "A,B" with code "x<tab>y" yields the pairs (A, x) and (B, y).
                    String[] propertyArray = propertyStr.split("\\,");
                    String[] codeArray = codeStr.split("\\\t");
                    
                    // A count mismatch, such as two properties and three codes, adds nothing
                    // rather than pairing part of them.
                    if (propertyArray != null && codeArray != null && propertyArray.length == codeArray.length) {
                        for (int i = 0, length = propertyArray.length; i < length; i++) {
                            GiftPropertyInfo byCodeProperties = new GiftPropertyInfo(propertyArray[i], codeArray[i]);
                            properties.add(byCodeProperties);
                        }
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return properties;
    }
    
}
