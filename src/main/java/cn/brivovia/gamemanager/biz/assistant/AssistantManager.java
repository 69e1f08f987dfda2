/*
 * Holds the strategy assistant's on/off flag and the floating button it shares with its tracker.
 * start creates the tracker once, reads the flag from flex params with a default of 1, listens for
 * flex parameter changes and registers the tracker with PushScheduler. When a change mentions the
 * flag, the fresh value is sent to the background process.
 */
package cn.brivovia.gamemanager.biz.assistant;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.timer.Tracker;
import cn.brivovia.gamemanager.module.flexparam.FlexParams;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;
import cn.brivovia.gamemanager.system.service.PushScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 战略助手模块
 *
 */
public class AssistantManager implements MessageListener {
    /**
     * Created and cleared by AssistantTracker; null while no button is on screen.
     */
    FloatingButton floatingButton;
    private Tracker tracker;
    /**
     * 0 means disabled; any other value lets the tracker show the button.
     */
    int assistantEnabled;

    public void start() {
        if (tracker == null) {
            tracker = new AssistantTracker(this);
            tracker.stop();
        }
        BrivoViaClientApplication instance = BrivoViaClientApplication.instance();
        assistantEnabled = FlexParams.getInt("strategy_assistant_enabled", 1);
        instance.getMessagePump().addListener(MessageType.FLEX_PARAM_CHANGES, this);
        PushScheduler.addTracker(tracker);
    }

    @Override
    public void onMessage(PooledMessage pm) {
        switch (pm.type) {
            case FLEX_PARAM_CHANGES:
                // Message text that is not a JSON object ends in a JSONException, which is only
                // logged.
                String params = String.valueOf(pm.obj);
                try {
                    JSONObject obj = new JSONObject(params);
                    if (obj.has("strategy_assistant_enabled")) {
                        // The value is read again from FlexParams; the message JSON is only
                        // checked for the key.
                        assistantEnabled = FlexParams.getInt("strategy_assistant_enabled", 1);
                        BackProcMessenger.sendInt(MessageType.OPEN_ASSISTANT_ENABEL_CHANGED.ordinal(), assistantEnabled);
                    }
                } catch (JSONException je) {
                    Logger.exception(je);
                }

                break;
        }
    }
}
