/*
 * Dialog page for logging in with a stored ticket tied to a phone number. Construction wires the
 * click listeners, fills the phone field with the most recent history account and shows the
 * history arrow only when there are at least two history accounts. Submitting looks up the ticket
 * for the entered phone. With a ticket it starts a ticket login whose result LoginResultHandler
 * handles; without one it sends the user to SMS code login. The history list is built on demand by
 * toggleHistory and edited through HistoryItemActionHandler and removeHistoryItem, which share
 * historyItems, historyAdapter, messageDialog and the static historyExpanded flag with this class.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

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
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountActions;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.AccountUtils;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.login.LoginPageBase;
import cn.brivovia.gamemanager.biz.account.loginhistory.LoginHistoryAdapter;
import cn.brivovia.gamemanager.biz.account.login.view.LoginTypeBinder;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.sdk.FlagStore;
import cn.brivovia.gamemanager.biz.account.sdk.RequestParams;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.database.SingletonProvider;
import cn.brivovia.gamemanager.biz.account.sync.store.AccountHistoryDao;
import cn.brivovia.gamemanager.biz.account.core.model.AccountRecord;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.base.webview.PageType;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TicketLoginDialog extends LoginPageBase implements View.OnClickListener {

    /**
     * Tapping it toggles the history list; it stays hidden unless at least two history accounts
     * exist.
     */
    ImageView arrowIcon = null;
    /**
     * Static, so the expanded state is shared by every instance. Each new dialog resets it.
     */
    static boolean historyExpanded = false;
    ListView historyList = null;
    /**
     * Phone text captured when the list opens; the matching row is marked as selected.
     */
    private String lastPhone = "";
    EditText phoneEdit = null;
    private LoginHistoryAdapter historyAdapter = null;
    /**
     * Cached AccountRecords from storage; set to null after a selection or deletion so that the
     * next expand reloads them.
     */
    ArrayList historyItems = null;
    /**
     * Hidden at start and shown by CaptchaPromptTask; its visibility decides whether submitLogin
     * requires a captcha.
     */
    LinearLayout captchaLayout;
    private EditText captchaEdit;
    private static final int[] adapterViewTypes = new int[]{0, 1};
    /**
     * Created lazily by HistoryItemActionHandler for delete confirmation and reused afterwards.
     */
    MessageBox messageDialog;

    /**
     * Marks the page as a dialog before initViews sets up the views and history state.
     */
    public TicketLoginDialog(Context context) {
        super(context, R.layout.account_ticket_login_dialog_page);
        pageType = PageType.TYPE_DIALOG;
        initViews();
    }

    private void initViews() {
        // While a login is in progress, the title and info labels are filled from the current
        // LoginFacade request parameters.
        if (LoginFacade.isLoginStarted()) {
            RequestParams params = LoginFacade.getCurrentParams();
            if (params != null) {
                ((TextView) findViewById2(R.id.account_dialog_title)).setText(params.getCaptcha());
                ((TextView) findViewById2(R.id.account_login_info)).setText(params.getSmsCode());
            }
        }
        findViewById2(R.id.account_dialog_close).setOnClickListener(this);
        findViewById2(R.id.btn_signup).setOnClickListener(this);
        findViewById2(R.id.account_ticketlogin_login_button).setOnClickListener(this);
        findViewById2(R.id.account_ticket_login_linearlayout).setOnClickListener(this);
        arrowIcon = (ImageView) findViewById2(R.id.account_ticketlogin_historylist_imageView);
        arrowIcon.setOnClickListener(this);
        arrowIcon.setVisibility(View.GONE);
        phoneEdit = (EditText) findViewById2(R.id.account_ticketlogin_phonenum_edittext);
        historyList = (ListView) findViewById2(R.id.account_ticket_login_history_listview);
        // The static flag is reset so that the list starts collapsed, even if an earlier dialog
        // left it expanded.
        historyExpanded = false;
        historyItems = loadHistoryItems();
        // With one history account the field is filled and the arrow stays hidden. With two
        // accounts the arrow shows and the list shrinks to two thirds of its layout height by
        // integer math, so 300 becomes 200. With three or more accounts the arrow shows and the
        // list keeps its full height.
        if (historyItems != null && historyItems.size() > 0) {
            lastPhone = ((AccountRecord) historyItems.get(0)).getAccount();
            phoneEdit.setText(lastPhone);
            if (historyItems.size() != 1) {
                if (historyItems.size() == 2) {
                    arrowIcon.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = historyList.getLayoutParams();
                    params.height = params.height * 2 / 3;
                    historyList.setLayoutParams(params);
                } else {
                    arrowIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        phoneEdit.setOnKeyListener(new EnterKeyListener2(this));
        captchaLayout = (LinearLayout) findViewById2(R.id.account_section_captcha_linearlayout);
        // The captcha section starts hidden, so submitLogin demands a captcha only after a server
        // reply has shown it.
        captchaLayout.setVisibility(View.GONE);
        captchaEdit = (EditText) findViewById2(R.id.account_captcha_edittext);
        initSmartLogin();
    }

    private void initSmartLogin() {
        TextView smartTextView = (TextView) findViewById2(R.id.account_smarticonlogin_textview);
        new LoginTypeBinder(smartTextView).bindUcLogin(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing pops the page and reports UNLOGINED only when no session is logged in, the
            // same as onBackPressed.
            case R.id.account_dialog_close:
                AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
                if (!SessionState.loggedIn) {
                    AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
                }
                break;
            case R.id.btn_signup:
                // The register page is opened through the event bus with arg1 3, the same value
                // used for the SMS code switch.
                eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER_DIALOG, null),
                        3);
                AccountComponent.getInstance().reportStat("btn_signup```");
                break;
            // A tap on the main layout collapses an open history list.
            case R.id.account_ticket_login_linearlayout:
                collapseHistory();
                break;
            case R.id.account_ticketlogin_historylist_imageView:
                toggleHistory(v);
                break;
            case R.id.account_ticketlogin_login_button:
                // Falls through into default, which only returns.
                submitLogin();

            default:
                return;
        }
    }

    /**
     * Reached from the login button and from the Enter key listener on the phone field.
     */
    final void submitLogin() {
        String phone = phoneEdit.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            SystemUtil.showToast("请输入账号");
            return;
        }
        if (!AccountUtils.isValidPhone(phone)) {
            SystemUtil.showToast("手机号码不正确");
            return;
        }
        // A stored ticket for this phone decides the path: ticket login when present, the SMS code
        // page otherwise.
        String ticket = SingletonProvider.getAppState().getTicketByAccount(phone);
        if (StringUtils.isNotEmpty(ticket)) {
            // ticket 登录
            String captcha = "";
            if (captchaEdit != null) {
                captcha = captchaEdit.getText().toString();
            }
            // A captcha is required only while the captcha section is on screen; isShown also
            // requires every ancestor view to be visible.
            if (captchaLayout.isShown() && StringUtils.isEmpty(captcha)) {
                SystemUtil.showToast("请输入图形验证码！");
                return;
            }
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setPhoneNumber(phone);
            loginInfo.setLoginType(3);
            loginInfo.setAutoLogin(true);
            loginInfo.setTicket(ticket);
            loginInfo.setNeedCaptcha(true);
            loginInfo.setCaptcha(captcha);
            loginInfo.setRetryCount(0);
            loginInfo.setSkipCaptcha(false);
            // createLoginDialog builds the loading dialog and the LoginResultHandler that receives
            // the outcome.
            AccountActions.loginAccount(loginInfo, createLoginDialog());
        } else {
            // Without a ticket, the disableSmsCode flag blocks the SMS fallback, as it does in
            // LoginResultHandler.
            if (FlagStore.getFlag("disableSmsCode")) {
                SystemUtil.showToast("很抱歉，手机号登录暂不可用");
            } else {
                eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND_DIALOG, phone),
                        3);
            }
        }
    }

    private AccountCallback createLoginDialog() {
        Dialog loadingDialog = UiUtils.createLoadingDialog(context2, "正在轻松登录...");
        return new LoginResultHandler(this, loadingDialog);
    }

    private void toggleHistory(final View v) {
        // Each branch needs the flag and the real visibility to agree. If they disagree, neither
        // branch runs, but the flag still flips at the end: with the flag true and the list gone,
        // it becomes false, so the next tap opens the list.
        if (historyExpanded && historyList.getVisibility() == View.VISIBLE) {
            setArrowState(ArrowState.DOWN);
            historyList.setVisibility(View.GONE);
        } else if (!historyExpanded && historyList.getVisibility() == View.GONE) {
            setArrowState(ArrowState.UP);
            historyList.setVisibility(View.VISIBLE);
            // The current phone text is kept so that the matching row can be marked as selected.
            lastPhone = phoneEdit.getText().toString();
            ArrayList itemMaps = new ArrayList();
            List historyEntries = new ArrayList();
            {
                // Reloads from storage when a selection or deletion has cleared the cache.
                if (historyItems == null || historyItems.size() == 0) {
                    historyItems = loadHistoryItems();
                }
                for (Object record : historyItems) {
                    HashMap itemAttribMap = new HashMap();
                    AccountRecord accountRecord = (AccountRecord) record;
                    final String account = accountRecord.getAccount();
                    if (StringUtils.isNotEmpty(account)) {
                        // Accounts containing '#' are skipped, and empty accounts get no row, so
                        // historyEntries and itemMaps always gain entries together and keep the
                        // same indexes.
                        if (!account.contains("#")) {
                            historyEntries.add(accountRecord);
                            // Row map keys: 1 is the account, 2 is its extra text, 3 is whether it
                            // equals lastPhone.
                            itemAttribMap.put(1, accountRecord.getAccount());
                            itemAttribMap.put(2, accountRecord.getExtra());
                        } else {
                            continue;
                        }
                        if (lastPhone != null && lastPhone.equals(account)) {
                            itemAttribMap.put(3, Boolean.valueOf(true));
                        } else {
                            itemAttribMap.put(3, Boolean.valueOf(false));
                        }
                        itemMaps.add(itemAttribMap);
                    }
                }
                // A new adapter and handler are built on every expand, bound to the freshly built
                // lists.
                historyAdapter = new LoginHistoryAdapter(context2, adapterViewTypes, itemMaps, new HistoryItemActionHandler(this, itemMaps,
                        historyEntries));
                historyList.setAdapter(historyAdapter);
            }
        }
        historyExpanded = !historyExpanded;
    }

    /**
     * Called by DeleteConfirmHandler with a row position. The row leaves the list only when
     * storage reports at least one record marked deleted. It is then removed from both parallel
     * lists by position, the cache is cleared and the adapter is redrawn.
     */
    void removeHistoryItem(ArrayList itemMaps, int position, List historyEntries) {
        String key = ((HashMap) itemMaps.get(position)).get(Integer.valueOf(1)).toString();
        if (isSavedPhone(key)) {
            itemMaps.remove(position);
            AccountRecord accountRecord = (AccountRecord) historyEntries.remove(position);
            historyItems = null;
            String account = accountRecord.getAccount();
            int itemCount = itemMaps.size();
            historyAdapter.setItems(itemMaps);
            historyAdapter.notifyDataSetChanged();
            if (itemCount <= 0 || itemCount >= 5) {
                
            }
            boolean b = SessionState.lastLoginAccount.equals(account);
            if (b) {
                
            }
        }
    }

    private ArrayList loadHistoryItems() {
        return SingletonProvider.getAppState().listRecentAccounts();
    }

    /**
     * Asks the DAO to mark the account deleted and returns true when markDeleted reports a
     * positive count.
     */
    private boolean isSavedPhone(String key) {
        AccountHistoryDao dao = SingletonProvider.getAppState();
        AccountRecord accountRecord = new AccountRecord();
        accountRecord.setAccount(key);
        return dao.markDeleted(accountRecord) > 0;
    }

    @Override
    public boolean onBackPressed() {
        // Back does the same as the close button.
        AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
        if (!SessionState.loggedIn) {
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
        }
        return true;
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    /**
     * Only changes the icon; callers change the list visibility and historyExpanded themselves.
     */
    private void setArrowState(ArrowState state) {
        if (state == ArrowState.UP) {
            arrowIcon.setImageDrawable(context2.getResources().getDrawable(R.drawable.account_img_arrow_up));
        } else if (state == ArrowState.DOWN) {
            arrowIcon.setImageDrawable(context2.getResources().getDrawable(R.drawable.account_img_arrow_down));
        }
    }

    /**
     * Hides the list and clears historyExpanded, so the next arrow tap opens it again.
     */
    private void collapseHistory() {
        if (historyExpanded) {
            setArrowState(ArrowState.DOWN);
            historyList.setVisibility(View.GONE);
            historyExpanded = false;
        }
    }
}
