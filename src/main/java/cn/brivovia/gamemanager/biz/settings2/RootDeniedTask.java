/*
 * Unchecks the silent-install toggle carried by SilentInstallTask and shows a toast when root
 * access is missing.
 */
package cn.brivovia.gamemanager.biz.settings2;

class RootDeniedTask implements Runnable
{
  final SilentInstallTask task;

  RootDeniedTask(SilentInstallTask paramSilentInstallTask)
  {
    this.task= paramSilentInstallTask;
  }

  @Override
  public void run() {
    task.checkBox.setChecked(false);
    task.page.app.showAnimationsToast("手机未获得root权限",null,0,0);
  }
}
