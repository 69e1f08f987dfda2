package cn.brivovia.gamemanager.lib.datadroid.d;

/**
 * HTTP method of a network connection.
 */
public enum Method {
    GET, POST, PUT, DELETE
}
