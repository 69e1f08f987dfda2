/*
 * Runs the gift bridge methods through a Js tab and checks their callbacks, found by callbackId
 * among the scripts the tab loaded. The first test takes a code for scene 7001 and reads it back
 * directly and in the gift list. It then registers scene 7003 and dredges scene 7002, after which
 * GiftDao2 holds 7002. The second test subscribes scene 7002, finds it in GiftDao and in the
 * subscription list, then unsubscribes it, after which GiftDao has no gift 7002.
 */
package cn.brivovia.gamemanager.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.model.db.GiftDao;
import cn.brivovia.gamemanager.model.db.GiftDao2;
import cn.brivovia.gamemanager.model.db.ServiceLocator;

public class GiftTest extends AppTest {

    /**
     * Builds one gift's bridge arguments; for example, gift(4, 7002) gives callbackId 4, sceneId
     * "7002" as a string, and always gameId 1001.
     */
    private static String gift(int id, long sceneId) {
        return "{\"callbackId\":" + id + ",\"giftInfo\":{\"sceneId\":\"" + sceneId + "\",\"gameId\":1001,\"name\":\"Pack\"}}";
    }

    /** A page takes, registers and dredges gift codes, then reads them back. */
    @Test
    public void getRegisterDredgeAndRead() {
        Js page = new Js(app);
        page.call("getGift", gift(1, 7001));
        run(1500);
        assertTrue(page.callback("1"), page.callback("1").contains("G7001-0001"));
        assertTrue(page.call("readGiftInfo", "{\"sceneId\":7001}").contains("G7001-0001"));
        page.call("getMyGiftInfos", "{\"callbackId\":2}");
        run(1000);
        assertTrue(page.callback("2"), page.callback("2").contains("7001"));
        // registerGift and dredgeGift are both sent before a single wait, so their callbacks 3 and
        // 4 are checked together.
        page.call("registerGift", "{\"callbackId\":3,\"content\":\"qq 123\",\"giftInfo\":{\"sceneId\":\"7003\"}}");
        page.call("dredgeGift", gift(4, 7002));
        run(1500);
        assertTrue(page.callback("3"), page.callback("3").contains("\"result\":true"));
        assertTrue(page.callback("4"), page.callback("4").contains("G7002-0001"));
        assertNotNull(ServiceLocator.getService(GiftDao2.class).getGiftByGiftId(7002));
    }

    /** Subscribing keeps a booked gift, unsubscribing drops it. */
    @Test
    public void subscribeAndUnsubscribe() {
        Js page = new Js(app);
        GiftDao dao = ServiceLocator.getService(GiftDao.class);
        page.call("subscribeGift", gift(1, 7002));
        run(1500);
        assertTrue(page.callback("1"), page.callback("1").contains("\"result\":true"));
        assertNotNull(dao.getGiftByGiftId(7002));
        page.call("getSubscribeInfos", "{\"callbackId\":2}");
        run(1000);
        assertTrue(page.callback("2"), page.callback("2").contains("7002"));
        page.call("unsubscribeGift", gift(3, 7002));
        run(1500);
        assertTrue(page.callback("3"), page.callback("3").contains("\"result\":true"));
        assertNull(dao.getGiftByGiftId(7002));
    }
}
