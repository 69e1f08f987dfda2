/*
 * Answers local HTTP requests that ask the app to start a quick download or report what it
 * supports. Each parameter is read by its short name first, then by its long name. Action 1 to 98
 * with a positive game id goes to enqueueQuickDownload, and action 101 reports that a channel can
 * be set. Every handled request returns a JSON callback with a header open to any origin.
 * Exceptions such as a non-numeric action are logged, and the base server's response is returned
 * instead.
 */
package cn.brivovia.gamemanager.biz.quickdown;

import android.text.TextUtils;

import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.io.IOException;

import org.json.JSONObject;

class QuickDownloadRequestHandler extends HttpServer {

    final QuickDownloadServer server;

    QuickDownloadRequestHandler(QuickDownloadServer server,int port){
        super(port);
        this.server = server;
    }

    @Override
    public void start() throws IOException {
        super.start();
    }

    @Override
    public HttpResponse2 serve(HttpRequest request) {
        try{
            boolean success = false;
            String msg = null;
            JSONObject data = null;
            String action = (String)request.getParams().get(QuickDownloadServer.ACTION_PARAM);
            if(TextUtils.isEmpty(action)){
                action = (String)request.getParams().get("action");
            }
            // A missing or non-numeric action throws here and ends in the catch below.
            int paramAction = Integer.parseInt(action);
            // Both bounds are exclusive, so types 1 to 98 are accepted; e.g. ac=1&gi=12345
            // enqueues game 12345 with type 1.
            if(paramAction > 0 && paramAction < 99){//1 -99 为高速下载类型
                QuickDownloadInfo params = new QuickDownloadInfo();
                params.sourceType = paramAction;
                String gameId =(String)request.getParams().get(QuickDownloadServer.GAME_ID_PARAM);
                if(TextUtils.isEmpty(gameId)){
                    gameId = (String)request.getParams().get("gameId");
                }
                if(!TextUtils.isEmpty(gameId)){
                    params.gameId = Integer.parseInt(gameId);
                }
                // A zero or negative id is answered with an error message rather than enqueued.
                if(params.gameId > 0){
                    params.setChannelId((String)request.getParams().get(QuickDownloadServer.CHANNEL_PARAM));
                    QuickDownloadManager.getInstance().enqueueQuickDownload(params);
                    success = true;
                }else{
                    msg = "传入的gameId无效";
                }
            }else if(paramAction == 101){
                data = new JSONObject();
                JsonUtils.put(data,"canSetCh",true);
                success = true;
            }
            // Any other action still gets a callback, with success false and no message.
            JSONObject result = BrivoViaClientJSBridge.genCallbackJson(success, msg, data);
            HttpResponse2 response = new HttpResponse2(result.toString());
            // Lets pages from any origin read the response.
            response.addHeader("Access-Control-Allow-Origin", "*");
            return response;
        }catch (Exception e){
            Logger.error("error during serve:"+e);
        }
        return super.serve(request);
    }
}
