/*
 * Runnable that polls the activity's recommendClosed flag every two seconds and, once it is true,
 * asks the sliding menu controller to run checkForUpadte with false.
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.module.logging.Logger;

/**
 * check new version
 */
class CheckNewVersionTask implements Runnable {

    final MainActivity activity;

    CheckNewVersionTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger.debug("checkNewVersion>>>" + activity.recommendClosed);
        // Blocks the running thread until recommendClosed turns true; an interrupt only prints its
        // stack trace and polling continues.
        while (!activity.recommendClosed) {
            Logger.debug("checkNewVersion>>while>" + activity.recommendClosed);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        activity.slidingMenuController.checkForUpadte(false);
    }
}
