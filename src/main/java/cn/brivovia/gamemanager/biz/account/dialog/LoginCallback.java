/*
 * Handles the result of the login started by UcidRegisterSuccDialog.submitLogin. It shows the
 * supplied loading dialog while the request runs and dismisses it afterwards. On success it shows
 * a success toast, turns off auto-login through LoginFacade, pops the dialog page and broadcasts
 * LOGINED. On any failure, including a null response, it shows a toast and broadcasts UNLOGINED.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.app.Dialog;

import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.sdk.ToastStatus;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;

class LoginCallback implements AccountCallback {

	final UcidRegisterSuccDialog owner;
    final Dialog loginDialog;
    
    LoginCallback(UcidRegisterSuccDialog owner, Dialog loginDialog) {
        this.owner = owner;
        this.loginDialog = loginDialog;
    }
       
    @Override
    public void onResult(Object response, Object loginInfo) {
        // Casts the untyped arguments, so anything other than an SdkResponse and a LoginInfo
        // throws ClassCastException here.
        this.onLoginResult((SdkResponse) response, (LoginInfo) loginInfo);
    }

    @Override
    public void showLoading() {
        UiUtils.showDialog(this.loginDialog);
    }

    @Override
    public void hideLoading() {
        UiUtils.dismissDialog(this.loginDialog);
    }

    
    public void onLoginResult(SdkResponse response, LoginInfo loginInfo) {
        if (response != null && response.isSuccess()) {
            SystemUtil.showToast("登录成功",ToastStatus.SUCCESS);
            // Auto-login is cleared only on success; a failed login leaves the flag as it was.
            LoginFacade.setAutoLoginAllowed(false); 
            AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.LOGINED);
        } else {
        	// This branch is also reached when response is null, so each test checks for null.
        	// Codes 13 and 12 show the server message, code 101 shows a fixed retype-password
        	// text, and a null response falls through to the fixed failure text.
        	if(response != null && response.getCode() == 13){
        		SystemUtil.showToast(response.getMessage());
        	}else if(response != null && response.getCode() == 12){
        		SystemUtil.showToast(response.getMessage());
        	}else if (response != null && response.getCode() == 101) {
                SystemUtil.showToast("密码错误，请重新输入");
        	}else{
        	    SystemUtil.showToast((response != null ? response.getMessage() : "登录调用失败!"));
        	}
            // 出错后，立即将登录状态置回
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
        }
    }
}
