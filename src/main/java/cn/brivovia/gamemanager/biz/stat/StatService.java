package cn.brivovia.gamemanager.biz.stat;

import cn.brivovia.gamemanager.biz.n.StatReporter;

/**
 * The statistics reporter under the name the guide screen uses; events go to StatReporter.
 */
public final class StatService {

    private StatService() {
    }

    public static StatReporter getInstance() {
        return StatReporter.getInstance();
    }
}
