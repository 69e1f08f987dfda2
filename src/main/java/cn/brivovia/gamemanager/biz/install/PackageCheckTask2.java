/*
 * Runs InstallEnvironment.install for one APK path on the install worker and reports whether it
 * succeeded.
 */
package cn.brivovia.gamemanager.biz.install;

import cn.brivovia.gamemanager.biz.sync.ResultCallback;
import cn.brivovia.gamemanager.biz.util.InstallEnvironment;

class PackageCheckTask2 implements Runnable {

    final InstallManager manager;
    final String path;
    final ResultCallback callback;

    PackageCheckTask2(InstallManager manager, String path, ResultCallback callback) {
        super();
        this.manager = manager;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean ok = false;
        try {
            ok = InstallEnvironment.install(this.path);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The callback always gets a result; an exception is printed and reported as false.
            this.callback.onResult(ok);
        }
    }
}
