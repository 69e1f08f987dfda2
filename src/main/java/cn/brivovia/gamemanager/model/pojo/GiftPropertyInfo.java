/*
 * Pairs a gift property label with its code, both set by the constructor.
 */
package cn.brivovia.gamemanager.model.pojo;

public class GiftPropertyInfo {

    public String property;
    
    public String code;
    
    public GiftPropertyInfo(String property, String code) {
        this.property = property;
        this.code = code;
    }
    
}
