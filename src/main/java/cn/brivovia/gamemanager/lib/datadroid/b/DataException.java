package cn.brivovia.gamemanager.lib.datadroid.b;

/**
 * Thrown by an operation when the server's answer can't be used; the listener gets an error.
 */
public class DataException extends Exception {

    public DataException() {
        super();
    }

    public DataException(String message) {
        super(message);
    }
}
