/*
 * Background half of the cache clear: removes the saved search history, deletes cached files
 * through SettingsPage.initDependencies, then hands the freed byte count to ClearCacheResultTask.
 */
package cn.brivovia.gamemanager.biz.settings2;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;

class ClearCacheTask implements Runnable
{
  final SettingsPage page;

  ClearCacheTask(SettingsPage paramSettingsPage)
  {
    this.page = paramSettingsPage;
  }

  @Override
  public void run() {
	  page.app.getPreferences().edit().remove("search_history").commit();
	  long l = page.initDependencies();
	  ClearCacheResultTask runnable = new ClearCacheResultTask(this,l);
	  TaskExecutor.runOnUiThread(runnable);
  }
}
