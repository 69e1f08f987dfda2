/*
 * Run through the panel's BackgroundWorker to record each child panel's top and bottom in content
 * coordinates, store them on the panel, and then store the new content height.
 */
package cn.brivovia.gamemanager.biz.main.common;

class PanelAreaUpdater implements Runnable {

    final PanelScrollView panel;

    final int height;

    PanelAreaUpdater(PanelScrollView panel, int currentContentHeight) {
        this.panel = panel;
        this.height = currentContentHeight;
    }

    @Override
    public void run() {
        int childCount = panel.getContainerView().getChildCount();
        int[][] areas = new int[childCount][2];
        for (int i = 0; i < childCount; i++) {
            AdContainerLayout item = (AdContainerLayout) panel.getContainerView().getChildAt(i);
            areas[i][0] = item.getTop();
            areas[i][1] = item.getBottom();
        }
        panel.setPanelAreas(areas);

        // A zero cached height marks the first pass or a reset, so a visibility pass is queued
        // only after the new areas are stored.
        if (panel.contentHeight == 0) {
            VisibilityUpdater task = new VisibilityUpdater(panel, panel.lastScrollY);
            panel.postToWorker(task);
        }
        panel.contentHeight = height;
    }

}
