/*
 * A Runnable that calls app.initBackground() on whichever thread executes it.
 */
package cn.brivovia.gamemanager.app;

class BackgroundInitTask implements Runnable {

    final BrivoViaClientApplication app;

    BackgroundInitTask(BrivoViaClientApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.initBackground();
    }
}
