/*
 * Phone-number quick login screen. The user types or picks a phone number; if a login ticket is
 * stored locally for that number, submitLogin sends a ticket login through AccountActions with a
 * TicketLoginCallback, and otherwise routes the user to the SMS code page. initViews wires the
 * views and key listeners and prefills the newest history account. toggleHistory rebuilds a
 * dropdown of past accounts from the account store, and removeHistoryItem deletes rows from the
 * store and from that list together. The static historyExpanded flag and the list's visibility
 * must agree for toggling to work. The callback reads captchaLayout and shows a captcha inside it
 * when the server asks for one.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.database.SingletonProvider;
import cn.brivovia.gamemanager.biz.account.sync.store.AccountHistoryDao;
import cn.brivovia.gamemanager.biz.account.core.model.AccountRecord;
import cn.brivovia.gamemanager.biz.account.sdk.FlagStore;
import cn.brivovia.gamemanager.biz.account.sdk.RequestParams;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.common.AccountActions;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.AccountUtils;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.LoginType;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.loginhistory.LoginHistoryAdapter;
import cn.brivovia.gamemanager.biz.account.login.view.SmartIconLoginView;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 手机号快捷登录页
 */
@SuppressLint("UseSparseArrays")
public class TicketLoginPage extends LoginPageBase implements View.OnClickListener {
    /**
     * Passed unchanged to every LoginHistoryAdapter that toggleHistory builds.
     */
    private static final int[] historyTypes = new int[]{0, 1};
    /**
     * Static, so it is shared by all instances; the constructor resets it so a new page always
     * starts collapsed.
     */
    static boolean historyExpanded = false;
    MessageBox dialogHolder;
    /**
     * Package-visible so TicketLoginCallback can check its visibility and draw the captcha into
     * it; submitLogin requires a captcha only while it is shown.
     */
    LinearLayout captchaLayout;
    ImageView arrowIcon = null;
    ListView historyList = null;
    private EditText captchaInput;
    /**
     * Holds the newest history account after init, then the input text at each expansion; the
     * matching row is flagged as selected.
     */
    private String lastPhone = "";
    EditText phoneInput = null;
    private LoginHistoryAdapter historyAdapter = null;
    /**
     * Raw list from the account store, read as AccountRecord items; reloaded on every expansion.
     */
    ArrayList historyItems = null;

    public TicketLoginPage(Context context) {
        super(context, R.layout.account_ticket_login_page);
        // Reset before initViews so the first arrow tap expands the list.
        historyExpanded = false;
        initViews();
    }

    private void initViews() {
    	((TextView)findViewById2(R.id.tvHeaderBarTitle)).setText("手机号登录");
        // The message line shows the current request's SMS code text, or is removed from the
        // layout when there is none.
        RequestParams requestParams = LoginFacade.getCurrentParams();
        if(requestParams != null && !StringUtils.isBlank(requestParams.getSmsCode())){
            ((TextView)findViewById2(R.id.account_ticketlogin_msg_textview)).setText(requestParams.getSmsCode());
        }else{
        	((TextView)findViewById2(R.id.account_ticketlogin_msg_textview)).setVisibility(View.GONE);
        }
        findViewById2(R.id.hideBtn).setVisibility(View.VISIBLE);
        findViewById2(R.id.hideBtn).setOnClickListener(this);
    	findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
    	findViewById2(R.id.account_ticketlogin_login_button).setOnClickListener(this);
    	findViewById2(R.id.account_smarticonlogin_linearlayout).setOnClickListener(this);
        findViewById2(R.id.account_ticket_login_linearlayout).setOnClickListener(this);
        arrowIcon = (ImageView) findViewById2(R.id.account_ticketlogin_historylist_imageView);
        arrowIcon.setOnClickListener(this);
        arrowIcon.setVisibility(View.GONE);
        phoneInput = (EditText) findViewById2(R.id.account_ticketlogin_phonenum_edittext);
        historyList = (ListView) findViewById2(R.id.account_ticket_login_history_listview);
        // 视历史记录的多少来决定是否显示箭头
        this.historyItems = loadHistory();
        // The first record is treated as the most recent account and prefills the phone field.
        if (this.historyItems != null && this.historyItems.size() > 0) {
            AccountRecord accountRecord = (AccountRecord) this.historyItems.get(0);
            this.lastPhone = accountRecord.getAccount();
            phoneInput.setText(lastPhone);
            // One record needs no dropdown; two shrink the list to two thirds of its layout height
            // (300 becomes 200, integer division); three or more keep the full height.
            if (this.historyItems.size() == 1) {
                // 不显示箭头
            } else if (this.historyItems.size() == 2) {
                // 显示箭头
                this.arrowIcon.setVisibility(View.VISIBLE);
                // 设置高度为2/3
                ViewGroup.LayoutParams params = this.historyList.getLayoutParams();
                int height = params.height;
                params.height = (height * 2) / 3;
                this.historyList.setLayoutParams(params);
            } else {
                // 显示箭头
                this.arrowIcon.setVisibility(View.VISIBLE);
            }
        }

        // Enter in either the phone or the captcha input submits, just like the login button.
        phoneInput.setOnKeyListener(new PhoneEnterKeyListener(this));
        this.captchaLayout = (LinearLayout) findViewById2(R.id.account_section_captcha_linearlayout);
        // Starts hidden; a captcha appears only after the server asks for one, which also makes
        // submitLogin require a value.
        this.captchaLayout.setVisibility(View.GONE);
        this.captchaInput = (EditText) findViewById2(R.id.account_captcha_edittext);
        this.captchaInput.setOnKeyListener(new CaptchaEnterKeyListener(this));
        initSmartLogin();
    }

    private void initSmartLogin() {
    	LinearLayout smartIconLoginLayout = (LinearLayout) findViewById2(R.id.account_smarticonlogin_linearlayout);
        new SmartIconLoginView(smartIconLoginLayout).showDefaultUcLogin();
	}

	/**
	 * Routes clicks to back, register, collapse, history toggle and submit; any other id does
	 * nothing.
	 */
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Pops all pending login pages; an H5 login is not reported as logged out here, since
            // LoginPageBase.onHide reports it.
            case R.id.btnHeaderBarBack:
               AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
               if(SessionState.isH5Login==false){
            	   AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
               }
               break;
             case R.id.hideBtn:
          	   // Switches to the register page through the event bus, then records a sign-up stat.
          	   eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(
          	       PageId.PAGE_ID_ACCOUNT_UCID_REGISTER, null), 3);
          	  AccountComponent.getInstance().reportStat("btn_signup```");
          	   break;  
            // Tapping the page body closes an open history list.
            case R.id.account_ticket_login_linearlayout:
            	collapseHistory();
                break;
            case R.id.account_ticketlogin_historylist_imageView:
                toggleHistory(v);
                break;
            case R.id.account_ticketlogin_login_button:
                submitLogin();
                break;
            default:
            break;
        }
    }

    /**
     * Validates the phone number, then logs in with a stored ticket or routes to SMS code login.
     * Package-visible because both Enter key listeners call it.
     */
    final void submitLogin() {
    	//上报统计
    	if(!captchaLayout.isShown()) {    		
    		// The sign-in stat is reported only on a first attempt (no captcha shown), while
    		// logged out, with the default login type.
    		if(!AccountComponent.getInstance().isLoggedIn()
    				&& AccountComponent.getInstance().getLoginType()==LoginType.DEFAULT_LOGIN) {
    			AccountComponent.getInstance().reportStat("btn_signin`gd``");
    		}
    	}
        // Trimmed, so a number typed with surrounding spaces still validates.
        String phoneNumber = phoneInput.getText().toString().trim();
        if (StringUtils.isEmpty(phoneNumber)) {
            SystemUtil.showToast("请输入账号");
            return;
        } else if (!AccountUtils.isValidPhone(phoneNumber)) {
            SystemUtil.showToast("手机号码不正确");
            return;
        } else {
            // A ticket stored for this exact account decides between ticket login and SMS login.
            String ticket = SingletonProvider.getAppState().getTicketByAccount(phoneNumber);
            if (StringUtils.isNotEmpty(ticket)) {
                // Falls back to an empty captcha when the input is missing, which is then rejected
                // only if the captcha section is shown.
                String captcha = (this.captchaInput == null) ? "" : this.captchaInput.getText().toString();
                if (this.captchaLayout.isShown() && StringUtils.isEmpty(captcha)) {
                    SystemUtil.showToast("请输入图形验证码！");
                } else {                
                    // A fresh LoginInfo per submit; the callback gets it back as its params, along
                    // with the server response.
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.setPhoneNumber(phoneNumber);
                    loginInfo.setLoginType(3);
                    loginInfo.setAutoLogin(true);
                    loginInfo.setTicket(ticket);
                    loginInfo.setNeedCaptcha(true);
                    loginInfo.setCaptcha(captcha);
                    loginInfo.setRetryCount(0);
                    loginInfo.setSkipCaptcha(false);
                    // A new callback per submit, so each attempt gets its own loading dialog.
                    AccountCallback callback = createLoginCallback();
                    AccountActions.loginAccount(loginInfo, callback);
                }
            } else {
                // Without a stored ticket, the user goes to the SMS code page with the phone
                // number, unless the disableSmsCode flag is set.
                boolean forbidden = FlagStore.getFlag("disableSmsCode");
                if (forbidden) {
                    SystemUtil.showToast("很抱歉，手机号登录暂不可用");
                } else if (forbidden) {
                    eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(
                        PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND_DIALOG, phoneNumber), 3);
                } else {
                    eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(
                        PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND, phoneNumber), 3);
                }
            }
        }
    }

    /**
     * 创建登录回调对象
     */
    private AccountCallback createLoginCallback() {
        // The dialog is only created here; the callback shows and dismisses it through showLoading
        // and hideLoading.
        Dialog loadingDialog = UiUtils.createLoadingDialog(context2, "正在轻松登录...");
        return new TicketLoginCallback(this, loadingDialog);
    }

    /** 切换账号历史列表的显示/隐藏状态 */
    private void toggleHistory(View anchor) {
        // Collapses only when the flag says expanded and the list is visible, and expands only
        // when both say closed.
        if (historyExpanded && historyList.getVisibility() == View.VISIBLE) {
            this.updateArrowIcon(ArrowDirection.DOWN);
            this.historyList.setVisibility(View.GONE);
        } else if (!historyExpanded && this.historyList.getVisibility() == View.GONE) {
            updateArrowIcon(ArrowDirection.UP);
            this.historyList.setVisibility(View.VISIBLE);
            // Captured before the rebuild, so the row matching the typed number is marked as
            // selected.
            lastPhone = phoneInput.getText().toString();
            ArrayList items = new ArrayList<>();
            List<AccountRecord> userlist = new ArrayList<>();
            // Re-read on each expansion, so deletions and new logins since the last open appear.
            historyItems = loadHistory();
            Iterator iterator = this.historyItems.iterator();
            HashMap hashMap;
            AccountRecord accountRecord;
            String s;
            while (iterator.hasNext()) {
                hashMap = new HashMap<>();
                accountRecord = (AccountRecord) iterator.next();
                s = accountRecord.getAccount();
                // Empty accounts and accounts containing "#" are skipped. items and userlist grow
                // together, so the same index always names the same account: records [a, "x#y", b]
                // give both lists [a, b].
                if (StringUtils.isNotEmpty(s) && !s.contains("#")) {
                	userlist.add(accountRecord);
                    hashMap.put(1, accountRecord.getAccount());
                    hashMap.put(2, accountRecord.getExtra());
                    // Row keys: 1 is the account, 2 its extra text, 3 whether it equals lastPhone.
                    if (lastPhone != null && lastPhone.equals(s)) {
                        hashMap.put(3, true);
                    } else {
                        hashMap.put(3, false);
                    }
                    items.add(hashMap);
                }
            }
            // The listener gets both index-aligned lists so a row action can find its
            // AccountRecord by position.
            historyAdapter = new LoginHistoryAdapter(context2, historyTypes, items, new HistoryActionListener(this, items, userlist));
            this.historyList.setAdapter(historyAdapter);
        }
        // Flips on every call, even when neither branch matched the list's visibility.
        historyExpanded = !historyExpanded;
    }

    /**
     * 从视图中移除指定的历史记录条目
     */
    void removeHistoryItem(ArrayList historyItems, int position,
        List<AccountRecord> userList) {
        // Deletes from the store first, using the account under key 1; the view lists change only
        // if that succeeds.
        if (this.deleteHistory(((HashMap) historyItems.get(position)).get(1).toString())) {
            // Removing the same position from both lists keeps them index-aligned for later
            // deletions.
            historyItems.remove(position);
            AccountRecord rec = userList.remove(position);
            String accountName = rec.getAccount();
            // The adapter gets the shrunken list and is told to redraw.
            this.historyAdapter.setItems(historyItems);
            this.historyAdapter.notifyDataSetChanged();
            if (historyItems.size() <= 0 || historyItems.size() >= 5) {
            }
            if (SessionState.lastLoginAccount.equals(accountName)) {
            }
        }
    }

    private ArrayList loadHistory() {
    	return SingletonProvider.getAppState().listRecentAccounts();
    }

    /**
     * 删除指定的历史记录
     */
    private boolean deleteHistory(String account) {
    	// A record with only the account set is enough to mark it deleted; success means
    	// markDeleted returned a positive number.
    	AccountHistoryDao accountHistoryDao = SingletonProvider.getAppState();
    	AccountRecord accountRecord = new AccountRecord();    	
    	accountRecord.setAccount(account);
    	return  accountHistoryDao.markDeleted(accountRecord) > 0;
    }
    
  
	/**
	 * Behaves like the header back button and returns true, so the system does not handle the
	 * press again.
	 */
	@Override
	public boolean onBackPressed() {
		   AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
		   if(SessionState.isH5Login==false){
        	   AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
           }
           return true;
		
	}

    @Override
    public void onHide() {
        super.onHide();
    }

    /**
     * UP and DOWN pick the matching arrow drawable; any other value leaves the icon unchanged.
     */
    private void updateArrowIcon(final ArrowDirection arrowDirection) {
        if (arrowDirection ==ArrowDirection.UP) {
        	arrowIcon.setImageDrawable(context2.getResources().getDrawable(R.drawable.account_img_arrow_up));
        } else if (arrowDirection== ArrowDirection.DOWN) {
        	arrowIcon.setImageDrawable(context2.getResources().getDrawable(R.drawable.account_img_arrow_down));
        }
    }
    
    private void collapseHistory(){
    	// Hides the list and resets historyExpanded, so the next toggleHistory call opens the list.
    	if (historyExpanded) {
    		updateArrowIcon(ArrowDirection.DOWN);
    		this.historyList.setVisibility(View.GONE);
    		historyExpanded = false;
		}
    }
}
