/*
 * A visibility pass queued through postToWorker. It shifts each cached panel bound by a scroll
 * offset and compares it with the viewport. It then posts show, hide, load, refresh or reload
 * callbacks to the panel's scroll handler and toggles per-region ad flags. The loop count comes
 * from the cached areas, not the live child count. Flags on the items change here, before the
 * posted callbacks run.
 */
package cn.brivovia.gamemanager.biz.main.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class VisibilityUpdater implements Runnable {

    final PanelScrollView panel;

    int scrollOffset;

    public VisibilityUpdater(PanelScrollView panel, int lastScrollY) {
        this.panel = panel;
        this.scrollOffset = lastScrollY;
    }

    @Override
    public void run() {
        int[][] panelAreas = panel.getPanelAreas();
        int childCount = panelAreas != null ? panelAreas.length : 0;
        for (int i = 0; i < childCount; i++) {
            AdContainerLayout item = (AdContainerLayout) panel.getContainerView().getChildAt(i);
            // A pending refresh copies the panel's ad positions into the shared map before its
            // regions are checked.
            boolean needResetAds = item.isRefreshPending();
            if (needResetAds) {
                ArrayList adverPositions = item.getAdverPositions();
                panel.putAdList(i, adverPositions);
            }
            // Example: area {1200, 1800} at offset 1000 gives 200 to 800, which is visible in a
            // viewport of {0, 900}.
            final int panelTop = panelAreas[i][0] - scrollOffset;
            final int panelBottom = panelAreas[i][1] - scrollOffset;
            boolean panelVisible = updateVisibility(panelTop, panelBottom, item);
            updateAdverts(panelTop, panelBottom, item, i, panelVisible);
            // Runs after updateVisibility because it reads the visibility flag that was just set.
            updateLoadState(item);
        }
    }

    private void updateLoadState(AdContainerLayout item) {
        final int loadState = item.getDataLoadState();
        // States 0, 3 and 5 become 1 with a load, and 4 becomes 2 with a refresh, both only while
        // idle; a hidden panel in state 1 drops to 3 at any time.
        if (panel.scrollIdle && item.isPanelVisible()) {
            if (loadState == 0
                    || loadState == 3
                    || loadState == 5) {
                item.setDataLoadState(1, false);
                panel.scrollHandler.post(new LoadItemRunnable(this, item));
            } else if (loadState == 4) {
                item.setDataLoadState(2, false);
                panel.scrollHandler.post(new RefreshItemRunnable(this, item));
            }
        } else if (!item.isPanelVisible() && loadState == 1) {
            item.setDataLoadState(3, false);
            panel.scrollHandler.post(new ReloadItemRunnable(this, item));
        }
    }

    private boolean updateVisibility(int panelTop, int panelBottom, AdContainerLayout item) {
        // Strict bounds: a panel whose bottom equals the viewport top counts as hidden.
        boolean panelVisible = panelTop < panel.visibleRange[1] && panelBottom > panel.visibleRange[0];
        if (panelVisible && !item.isPanelVisible()) {
            item.setPanelVisibility(true);
            panel.scrollHandler.post(new ShowPanelRunnable(this, item));
        } else if (!panelVisible && item.isPanelVisible()) {
            item.setPanelVisibility(false);
            panel.scrollHandler.post(new HidePanelRunnable(this, item));
        }
        return panelVisible;
    }

    private void updateAdverts(int panelTop, int panelBottom, AdContainerLayout item,
            int itemIndex, boolean panelVisible) {
        List adList = panel.getAdList(itemIndex);
        int count = adList != null ? adList.size() : 0;
        if (count == 0) /* no ad */{
            return;
        }
        if (panelVisible) {
            Iterator iterator = adList.iterator();
            for (;;) {
                if (iterator.hasNext()) {
                } else {
                    break;
                }
                Integer region[] = (Integer[]) iterator.next();
                // Region offsets are relative to the panel top; for example, {100, 300} with
                // panelTop 700 gives 800 to 1000, which is visible in {0, 900}.
                boolean regionTop = region[0] + panelTop < panel.visibleRange[1];
                boolean regionBottom = region[1] + panelTop > panel.visibleRange[0];
                boolean regionVisible = regionTop && regionBottom;
                boolean itemRegionVisible = item.isRegionFlagged(region[0], region[1]);
                // Each flag changes before its callback, so a region fires once on entry and once
                // on exit.
                if (regionVisible && !itemRegionVisible) {
                    item.setRegionFlag(region[0], region[1], true);
                    item.onRegionVisible(region[0], region[1], scrollOffset);
                    continue;
                }
                if (!regionVisible && itemRegionVisible) {
                    item.setRegionFlag(region[0], region[1], false);
                    item.onRegionInvisible(region[0], region[1], scrollOffset);
                }
            }
        } else /* ad_Gone */{
            // Once the whole panel is hidden, every flagged region is reported invisible.
            Iterator iterator = adList.iterator();
            while (iterator.hasNext()) {
                Integer region[] = (Integer[]) iterator.next();
                boolean innerVisible = item.isRegionFlagged(region[0], region[1]);
                if (!innerVisible) {
                    continue;
                }
                item.setRegionFlag(region[0], region[1], false);
                item.onRegionInvisible(region[0], region[1], scrollOffset);
            }
        }
    }
}
