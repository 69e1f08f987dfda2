/*
 * Runnable that the progress client posts when a load reaches full width; it shrinks the progress
 * bar back to zero width and requests a new layout.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

class ResetProgressTask implements Runnable {
    final TitleProgressChromeClient owner;

    ResetProgressTask(TitleProgressChromeClient paramTitleProgressChromeClient) {
        this.owner = paramTitleProgressChromeClient;
    }

    @Override
    public void run() {
        this.owner.progressBar.getLayoutParams().width = 0;
        this.owner.progressBar.requestLayout();
    }
}
