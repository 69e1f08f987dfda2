/*
 * Posts the device info only while pref_posted_device_specs is false or unset, first making sure a
 * UUID exists so the post can include it.
 */
package cn.brivovia.gamemanager.app;

class DeviceSpecsTask implements Runnable {

    final BrivoViaClientApplication app;

    DeviceSpecsTask(BrivoViaClientApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        if (!app.getPreferences().getBoolean("pref_posted_device_specs", false)) {
            app.getOrCreateUuid();
            app.postDeviceInfo();
        }
    }
}
