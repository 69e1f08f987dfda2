/*
 * A timeout guard: if recommend resolution has not finished when this runs, it logs the timeout
 * and sets recommendFinished itself.
 */
package cn.brivovia.gamemanager.app;

import cn.brivovia.gamemanager.module.logging.Logger;

class RecommendTimeoutTask implements Runnable {
    final BrivoViaClientApplication app;

    RecommendTimeoutTask(BrivoViaClientApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        if (!app.recommendFinished) {
            Logger.debug("handle recommend data timeout");
            app.recommendFinished = true;
        }
    }
}
