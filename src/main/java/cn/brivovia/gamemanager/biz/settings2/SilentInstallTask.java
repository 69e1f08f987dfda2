/*
 * Checks root access off the UI thread once the silent-install toggle is switched on. Without root
 * it posts RootDeniedTask to undo the toggle and counts the denied stat. With root it commits
 * silent_install as true and counts the granted stat.
 */
package cn.brivovia.gamemanager.biz.settings2;

import android.widget.CompoundButton;

import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.InstallEnvironment;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;

class SilentInstallTask implements Runnable
{
  final SettingsPage page;
  final CompoundButton checkBox;

  SilentInstallTask(SettingsPage paramSettingsPage, CompoundButton paramCompoundButton)
  {
    this.page = paramSettingsPage;
    this.checkBox = paramCompoundButton;
  }

  @Override
  public void run() {
	  // The preference is written only on success, so a denied attempt leaves the stored value
	  // unchanged while RootDeniedTask brings the button back in line with it.
	  if (!InstallEnvironment.hasRootPermission()) {
		  RootDeniedTask runnable = new RootDeniedTask(this);
		  TaskExecutor.runOnUiThread(runnable);
		  StatReporter.getInstance()
		  .countStat("btn_turnon`gd_sz_jmaz`n`");
	  } else {
		  // page and checkBox are set once in the constructor; only page is used on this path, and
		  // checkBox is used by RootDeniedTask.
		  page.app.getPreferences().edit().putBoolean("silent_install", true).commit();
		  StatReporter.getInstance()
		  .countStat("btn_turnon`gd_sz_jmaz`y`");
	  }
  }
}
