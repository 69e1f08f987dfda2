package cn.brivovia.gamemanager.biz.base.page;

/**
 * Root of every page MainActivity stacks. The activity forwards its own resume and pause to each
 * page on the stack; both hooks default to no-ops.
 */
public abstract class BasePage {

    public void onResume() {
    }

    public void onPause() {
    }
}
