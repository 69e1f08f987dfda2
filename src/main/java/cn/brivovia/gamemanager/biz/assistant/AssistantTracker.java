/*
 * A tracker whose report methods do nothing and which shows, moves or removes the assistant's
 * floating button held on the manager, following the manager's enabled flag.
 */
package cn.brivovia.gamemanager.biz.assistant;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.timer.Tracker;

/**
 * 战略助手模块的跟踪器
 *
 */
public class AssistantTracker extends Tracker {

    final AssistantManager manager;

    public AssistantTracker(AssistantManager manager) {
        this.manager = manager;
    }

    @Override
    public void reportText(String action, String text, String ext) {
    }

    @Override
    public void reportDuration(String action, long start, long end) {
    }

    public void showButton(String packageName) {
        // When disabled, nothing is created and an existing button is left where it is.
        if (manager.assistantEnabled == 0) {
            return;
        }
        if (manager.floatingButton == null) {
            // The first show creates the overlay; later ones only record the new package and move
            // it to the position saved for the current orientation.
            manager.floatingButton = new FloatingButton(BrivoViaClientApplication.instance(), packageName);
        } else {
            manager.floatingButton.update(packageName);
        }
    }

    public void hideButton() {
        // Does nothing while disabled unless a button shown before disabling is still on screen.
        if (manager.assistantEnabled == 0 && manager.floatingButton == null) {
            return;
        }
        if (manager.floatingButton != null) {
            manager.floatingButton.remove();
            // Cleared so that the next showButton builds a fresh overlay.
            manager.floatingButton = null;
        }
    }
}
