/*
 * Holds fields common to notifications, namely title, content, link, status, valid and show
 * windows and a record id; subclasses add more.
 */
package cn.brivovia.gamemanager.model.pojo;

public class BaseNotificationInfo {

    public String title;
    
    public String content;
    
    public String url;
    
    public int status;
    
    public long validStart;
    
    public long validEnd;
    
    public String showStart;
    
    public String showEnd;
    
    public int recordId;

}
