package cn.brivovia.gamemanager.lib.datadroid.b;

/**
 * Thrown by an operation when the server's answer can't be used; the listener gets an error.
 */
public class c extends Exception {

    public c() {
        super();
    }

    public c(String message) {
        super(message);
    }
}
