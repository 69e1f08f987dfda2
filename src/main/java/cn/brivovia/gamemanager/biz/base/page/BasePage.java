package cn.brivovia.gamemanager.biz.base.page;

/**
 * Root of every page MainActivity stacks. The activity forwards its own start, resume, pause, stop
 * and destroy (as release) to each page on the stack; the hooks default to no-ops.
 */
public abstract class BasePage {

    public void onStart() {
    }

    public void onStop() {
    }

    public void release() {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
