/*
 * Continues the install flow with trySilentInstall once SilentPromptTask decides no dialog is
 * needed.
 */
package cn.brivovia.gamemanager.biz.install;

class SilentPromptDelegate implements Runnable {

    final SilentPromptTask parent;

    SilentPromptDelegate(SilentPromptTask parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.manager.trySilentInstall(parent.record);
    }
}
