package cn.brivovia.gamemanager.bridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import org.json.JSONObject;

public class T6bDbg2Test extends AppTest {
    @Test public void dataApi() throws Exception {
        ShadowLog.stream = System.out;
        Class<?> c = Class.forName("cn.brivovia.gamemanager.module.logging.LogLevelManager");
        Object inst = ReflectionHelpers.callStaticMethod(c, "getInstance");
        ReflectionHelpers.setField(inst, "printLevel", 2);
        BridgeTest.PageTab tab = new BridgeTest.PageTab(app);
        System.out.println("DBG call");
        BrivoViaClientJSBridge.DataApi(tab, new JSONObject("{\"callbackId\":13,\"service\":\"client.config.list\",\"data\":\"{}\"}"));
        host.run(5000);
        System.out.println("DBG scripts " + tab.scripts);
    }
}
