/*
 * Runs on the UI thread after a deletion throws. It closes the progress dialog and shows a retry
 * toast, and leaves the list unchanged.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

class DeleteFailedTask implements Runnable {

    final DeletePacketTask deleteTask;

    DeleteFailedTask(DeletePacketTask deleteTask) {
        this.deleteTask = deleteTask;
    }

    @Override
    public void run() {
        deleteTask.callback.page.progressDialog.dismissIfShowing();
        deleteTask.callback.page.app.showAnimationsToast("删除失败,请重试", null, 0, 0);
    }
}
