/*
 * Runs on a background executor and walks the sorted files in order. For each file it decodes the
 * source type and game id from the name, records the game as pending in preferences, and opens its
 * detail page through the manager. It then counts a stat, deletes the file and pauses half a
 * second before the next one.
 */
package cn.brivovia.gamemanager.biz.quickdown;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.n.StatReporter;

import java.io.File;
import java.util.Iterator;
import java.util.List;

class QuickDownloadFileTask implements Runnable{

    final QuickDownloadManager manager;
    final List files;

    QuickDownloadFileTask(QuickDownloadManager manager, List files){
        this.manager = manager;
        this.files = files;
    }

    @Override
    public void run() {
        try{
            Iterator iterator = files.iterator();
            while (iterator.hasNext()) {
                File file = (File) iterator.next();
                // The last two underscore-separated parts carry the ids; e.g.
                // "brivovia_x_1_12345.apk" strips to "brivovia_x_1_12345", giving sourceType 1 and
                // gameId 12345.
                String fileName = QuickDownloadManager.stripExtension(file.getName());
                String[] fileArray = fileName.split("_");
                QuickDownloadInfo info = new QuickDownloadInfo();
                info.sourceType = Integer.parseInt(fileArray[fileArray.length - 2]);
                info.gameId = Integer.parseInt(fileArray[fileArray.length - 1]);

                BrivoViaClientApplication application = BrivoViaClientApplication.instance();
                // Prepends the tag, so the game from the newest file ends at the front of the
                // pending string, which isBrowserPendingFirst checks.
                String quickPending = QuickDownloadManager.buildGameIdTag(info.gameId) + application.getPreferences().getString("pref_key_from_notifictions_browser", "");
                application.getPreferences().edit().putString("pref_key_from_notifictions_browser", quickPending).commit();
                manager.openGameDetail(info);

                StatReporter.getInstance().countStat("detail_game`xqy_gsxz`" + info.gameId + "`0");

                // Deleting keeps a later scan from finding the file again; any exception stops the
                // loop and leaves the remaining files untouched.
                file.delete();
                Thread.sleep(500l);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
