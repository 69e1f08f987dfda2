/*
 * Callback the ad layout invokes once a layout pass detects changed ad bindings.
 */
package cn.brivovia.gamemanager.biz.main.common;

public interface DataChangedListener {
    void onDataChanged();
}
