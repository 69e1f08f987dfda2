/*
 * Callbacks from the assistant pages; DetailView's top bar buttons call onMenuClose and
 * onDetailDismissed.
 */
package cn.brivovia.gamemanager.biz.assistant;

public interface MenuCallback {
    public void onMenuClose();
    public void addOpenMenuItem(String packageName);
    public void removeOpenMenuItem(String packageName);
    public void onDetailDismissed();
}
