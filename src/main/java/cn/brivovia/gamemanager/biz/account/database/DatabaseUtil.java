package cn.brivovia.gamemanager.biz.account.database;

/**
 * 数据库工具类
 */
public class DatabaseUtil {

}
