/*
 * Owns the local quick-download HTTP handler on port 9998: start creates and starts it, printing a
 * startup failure, and stop shuts it down, so stop needs an earlier start.
 */
package cn.brivovia.gamemanager.biz.quickdown;

import android.content.Context;

import java.io.IOException;

public class QuickDownloadServer {

    private HttpServer server;

    /**
     * The handler checks these short parameter names before the long forms.
     */
    public static String ACTION_PARAM = "ac";
    public static String GAME_ID_PARAM = "gi";
    public static String CHANNEL_PARAM = "ch";

    private Context context;

    public QuickDownloadServer(Context context){
        this.context = context;
    }

    public void start(){
        server = new QuickDownloadRequestHandler(this,9998);
        try {
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop(){
        server.stop();
    }
}
