/*
 * Runnable that AccountComponent.autoLogin hands to TaskExecutor; running it starts LoginFacade's
 * auto login.
 */
package cn.brivovia.gamemanager.biz.account;

import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;

/**
 * 登录任务
 */
class AccountLoginTask implements Runnable {
	final AccountComponent account;

	AccountLoginTask(AccountComponent account){
		this.account = account;
	}

	@Override
	public void run() {
		LoginFacade.autoLogin();	
	}
}
