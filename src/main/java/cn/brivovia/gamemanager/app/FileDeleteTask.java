/*
 * A Runnable that deletes the given file through JsonUtils.delete with the flag set to true, so
 * the deletion can run on another thread.
 */
package cn.brivovia.gamemanager.app;

import java.io.File;

import cn.brivovia.gamemanager.lib.util.JsonUtils;

class FileDeleteTask implements Runnable {
    final BrivoViaClientApplication app;
    final File file;

    FileDeleteTask(BrivoViaClientApplication app, File file) {
        this.app = app;
        this.file = file;
    }

    @Override
    public void run() {
        JsonUtils.delete(this.file, true);
    }

}
