/*
 * Reports a finished cache clear on the UI side, showing the freed size formatted by
 * JsonUtils.formatFileSize only while the app is in the foreground.
 */
package cn.brivovia.gamemanager.biz.settings2;

import cn.brivovia.gamemanager.lib.util.JsonUtils;

class ClearCacheResultTask implements Runnable
{
  final ClearCacheTask task;
  final long cacheSize;

  ClearCacheResultTask(ClearCacheTask paramClearCacheTask, long paramLong)
  {
    this.task = paramClearCacheTask;
    this.cacheSize = paramLong;
  }

  @Override
  public void run() {
	  if (JsonUtils.isAppInForeground(task.page.context2, task.page.context2.getPackageName()))
	      task.page.app.showAnimationsToast(
	    		  "清除缓存完成,释放了" + JsonUtils.formatFileSize(cacheSize) + "空间",null,0,0);
	    // Runs whether or not the toast was shown, so the button disabled in SettingsPage.onClick
	    // is always turned back on.
	    task.page.clearCacheButton.setEnabled(true);
  }
}
