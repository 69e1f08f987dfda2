package cn.brivovia.gamemanager.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.core.model.UserRecord;
import cn.brivovia.gamemanager.biz.account.database.SingletonProvider;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.base.browser.AppWebChromeClient;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.base.browser.UrlRouterWebViewClient;
import cn.brivovia.gamemanager.constant.PageId;

/**
 * The account pages, their local parts: the account server's messages need the key tables that
 * the first commit left blank (HashUtils), so no request to it can succeed; these tests cover what
 * the app does on its own side.
 */
public class AccountTest extends AppTest {
    private MainActivity main;

    private String page() {
        return main.getCurrentPage().getClass().getSimpleName();
    }

    private static String texts(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /**
     * Init and auto login as the app starts them, shown in the menu header. The launch's
     * own init meets Robolectric's StatFs (no free space) and stops at its space check, before the
     * main screen listens; here the storage has space and the init runs again.
     */
    @Test
    public void initEndsLoggedOut() throws Exception {
        main = startMain();
        TextView header = main.findViewById(R.id.account_slidingmenu_account_textview);
        ShadowStatFs.registerStats(app.getFilesDir(), 25600, 25600, 25600);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 25600, 25600, 25600);
        app.getAccountComponent().initAndAutoLogin();
        run(3000);
        assertTrue(app.getAccountComponent().isAccountReady());
        assertEquals("未登录", header.getText().toString());
    }

    /** The menu's account entry, logged out with no history, opens the phone login page. */
    @Test
    public void menuOpensLogin() throws Exception {
        main = startMain();
        run(2000);
        main.findViewById(R.id.account_manager_lv).performClick();
        run(1500);
        assertEquals("SmsCodeSendPage", page());
    }

    /** Each login type opens its page. */
    @Test
    public void loginTypesOpenTheirPages() throws Exception {
        main = startMain();
        LoginFacade.loginByType(6);
        run(1000);
        assertEquals("UcidLoginPage", page());
        LoginFacade.loginByType(3);
        run(1000);
        assertEquals("TicketLoginPage", page());
        LoginFacade.loginByType(4);
        run(1000);
        assertEquals("RegisterPage", page());
    }

    /** A wrong phone number is refused before any SMS code is asked for. */
    @Test
    public void smsCodeNeedsPhoneNumber() throws Exception {
        main = startMain();
        run(2000);
        main.findViewById(R.id.account_manager_lv).performClick();
        run(1500);
        View root = main.getCurrentPage().getRootView();
        ((EditText) root.findViewById(R.id.account_smscodesend_phonenum_edittext)).setText("12345");
        root.findViewById(R.id.account_smscode_submit_button).performClick();
        run(500);
        assertTrue(lastToast().contains("请输入正确的手机号码"));
    }

    /** The password login page refuses a too-short password before any request. */
    @Test
    public void passwordLoginChecksInput() throws Exception {
        main = startMain();
        LoginFacade.loginByType(6);
        run(1000);
        View root = main.getCurrentPage().getRootView();
        ((EditText) root.findViewById(R.id.account_ucidlogin_account_edittext)).setText("raider01");
        ((EditText) root.findViewById(R.id.account_ucidlogin_passowrd_edittext)).setText("123");
        root.findViewById(R.id.account_ucidlogin_login_button).performClick();
        run(500);
        assertTrue(lastToast().contains("密码要求6~20位之间"));
    }

    /**
     * Change password checks the two new passwords; valid input gets the page's own
     * message that the request could not be built (its key data is blank in the first commit).
     */
    @Test
    public void changePasswordChecksAndFailsToBuild() throws Exception {
        main = startMain();
        AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_UCID_CHANGE_PASSWORD, null);
        run(1000);
        View root = main.getCurrentPage().getRootView();
        ((EditText) root.findViewById(R.id.account_ucidchangepassword_currentpassword_edittext)).setText("secret99");
        ((EditText) root.findViewById(R.id.account_ucidchangepassword_newpassword_edittext)).setText("secret77");
        ((EditText) root.findViewById(R.id.account_ucidchangepassword_confirmpassword_edittext)).setText("secret78");
        root.findViewById(R.id.account_ucidchangepassword_submit_button).performClick();
        run(500);
        assertTrue(lastToast().contains("新密码两次输入不一致"));
        ((EditText) root.findViewById(R.id.account_ucidchangepassword_confirmpassword_edittext)).setText("secret77");
        root.findViewById(R.id.account_ucidchangepassword_submit_button).performClick();
        run(3000);
        assertTrue(lastToast().contains("构造修改密码请求参数出现异常"));
    }

    private static String lastToast() {
        return ShadowToast.getLatestToast() == null ? "" : texts(ShadowToast.getLatestToast().getView());
    }

    /** "forgot password" on the password login page opens the web page. */
    @Test
    public void forgotPasswordOpensWebPage() throws Exception {
        main = startMain();
        LoginFacade.loginByType(6);
        run(1000);
        main.getCurrentPage().getRootView().findViewById(R.id.account_ucidlogin_forgetpassword_textview).performClick();
        run(1000);
        assertEquals("WebBrowserPage", page());
    }

    /** The page's JS login opens the login page of its type; getAccountInfo has no data logged out. */
    @Test
    public void webLoginFromPage() throws Exception {
        main = startMain();
        BrowserTab tab = new BrowserTab(main, new UrlRouterWebViewClient(), AppWebChromeClient.getInstance());
        js(tab, "login", "{\"callbackId\":\"7\",\"loginInfo\":{\"accountType\":\"uc\"}}");
        run(1000);
        assertEquals("UcidLoginPage", page());
        assertTrue(js(tab, "getAccountInfo", null), js(tab, "getAccountInfo", null).contains("\"data\":{}"));
    }

    /** A saved account deleted from the password page's history list is marked deleted. */
    @Test
    public void historyEntryDeleted() throws Exception {
        main = startMain();
        UserRecord rec = new UserRecord();
        rec.setNickname("raider01");
        rec.setLastLoginTime(System.currentTimeMillis());
        SingletonProvider.getSdkConfig().insertAccountDefault(rec); // as a login leaves it
        LoginFacade.loginByType(6);
        run(1000);
        View root = main.getCurrentPage().getRootView();
        root.findViewById(R.id.account_ucidlogin_login_history_imageView).performClick();
        ListView list = root.findViewById(R.id.account_ucidlogin_history_listview);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.account_login_history_clear_imageview_layout).performClick();
        run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxBtn2).performClick();
        run(300);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(SingletonProvider.getSdkConfig().listAllAccounts().isEmpty());
    }

    /** The page's JSBridge.callNative('BrivoViaClient', method, args): returns prompt()'s value. */
    private static String js(BrowserTab tab, String method, String args) {
        String[] out = new String[1];
        JsPromptResult result = new JsPromptResult(r -> out[0] = ((JsPromptResult) r).getStringResult());
        String msg = "{\"clz\":\"BrivoViaClient\",\"method\":\"" + method + "\"" + (args == null ? "" : ",\"args\":" + args) + "}";
        AppWebChromeClient.getInstance().onJsPrompt(tab, tab.getUrl(), msg, "", result);
        return out[0];
    }
}
