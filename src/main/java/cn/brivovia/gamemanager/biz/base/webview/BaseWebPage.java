/*
 * An abstract page that holds a root view, either inflated from a layout id or supplied
 * ready-made, together with the creating Context. Both constructors then fetch the application
 * singleton and its message pump, so subclasses can use them as soon as super() returns. Flags
 * only accumulate through bitwise OR. The lifecycle hooks do nothing by default, and onBackPressed
 * returns false, which leaves the back press unhandled.
 */
package cn.brivovia.gamemanager.biz.base.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.page.BasePage;
import cn.brivovia.gamemanager.module.message.MessagePump;

public abstract class BaseWebPage extends BasePage {
    public BrivoViaClientApplication app;
    public Context context2;
    public MessagePump eventBus;
    private int flags;
    protected View rootView;
    protected PageType pageType = PageType.TYPE_NORMAL;

    public BaseWebPage(Context context, int layoutId) {
        this.context2 = context;
        this.rootView = LayoutInflater.from(context).inflate(layoutId, null);
        // This must run last in both constructors: WebPageController registers its listeners on
        // eventBus right after super() returns, and would fail if eventBus were still null.
        initDependencies();
    }

    public BaseWebPage(Context context, View rootView) {
        this.context2 = context;
        this.rootView = rootView;
        initDependencies();
    }

    private void initDependencies() {
        this.app = BrivoViaClientApplication.instance();
        this.eventBus = this.app.getMessagePump();
    }

    public void addFlags(int flags) {
        // Bits are only ever added. Nothing here clears them, so calling it with 0x1 and then 0x4
        // leaves getFlags() at 0x5.
        this.flags |= flags;
    }

    public int getFlags() {
        return this.flags;
    }

    public View getRootView() {
        return this.rootView;
    }

    public PageType getPageType() {
        return this.pageType;
    }

    public View findViewById2(int resId) {
        return this.rootView.findViewById(resId);
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onShow(Object data) {
    }

    public void onHide() {
    }

    public void onPause2() {
    }

    public void onReshow(Object data) {
    }

    public void resetScroll() {
    }
}
