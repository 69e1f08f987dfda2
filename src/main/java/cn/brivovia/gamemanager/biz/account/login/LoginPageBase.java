/*
 * Base web page for login screens that counts open login pages in AccountComponent's pending
 * counter: each show adds one and each hide removes one. When the count drops to zero during a
 * started login that was marked for manual intervention, the H5 login result is reported and the
 * login state is cleared. Subclasses that override onHide must call super.onHide so the counter
 * stays balanced.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.content.Context;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.sdk.RequestParams;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;

public class LoginPageBase extends BaseWebPage {

    /**
     * 构造器
     * @param context 上下文
     */
    public LoginPageBase(Context context, int pageId) {
        super(context,pageId);
        // Opening any login page while a login is running marks that login as needing manual
        // intervention, and that mark is what lets onHide report back to H5.
        if (LoginFacade.isLoginStarted()) {
            LoginFacade.setManualInterventionForced(true);
        }
    }

    @Override
    public void onShow(Object param) {
        super.onShow(param);
        AccountComponent.getInstance().incrementPending();
        RequestParams currentParams;
        if (LoginFacade.isLoginStarted()) {
            currentParams = LoginFacade.getCurrentParams();
            if(currentParams != null ){
            	// A started login whose password field holds "floatview" gets a translucent
            	// background, but only on its first page (pending count 1).
            	if(currentParams.getPassword().equals("floatview")){
            		if (AccountComponent.getInstance().getPendingRequests() == 1) {
                        initDependencies();
                        return;
                    }
            	}
            }

        }
    }

    @Override
    public void onHide() {
        UiUtils.hideKeyboard(getRootView());
        AccountComponent.getInstance().decrementPending();
        // Only the last login page to hide reports the result; with two pages stacked, the first
        // hide leaves the count at 1 and does nothing here.
        if (AccountComponent.getInstance().getPendingRequests() == 0) {
            if (LoginFacade.isLoginStarted() && LoginFacade.isManualInterventionForced()) {
                AccountLog.debug("H5 login state callback...");
                LoginFacade.callbackH5Login(SessionState.isH5Login);
                LoginFacade.clearLoginState();
            }
        }
        // Runs after the counter work, so the base class hides the page only once the H5 callback
        // has been handled.
        super.onHide();
    }

    private void initDependencies() {
    	if (rootView != null) {
			rootView.setBackgroundColor(context2.getResources().getColor(
			    R.color.transparent_35));
		}
    }
}
