/*
 * Runnable that calls the sliding menu controller's checkForUpadte with true, where the polling
 * task passes false.
 */
package cn.brivovia.gamemanager.activity;

/**
 * Enable to check for new version
 */
class NewVersionCheckEnabler implements Runnable {

    final MainActivity activity;

    NewVersionCheckEnabler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.slidingMenuController.checkForUpadte(true);
    }
}
