package cn.brivovia.gamemanager.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.constant.PageId;

public class ProbeTest extends AppTest {
    static String texts(View v) {
        if (v == null) return "null";
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }
    static String toasts() {
        String s = "";
        for (int i = 0; i < ShadowToast.shownToastCount(); i++) {} if (ShadowToast.getLatestToast() != null) s += texts(ShadowToast.getLatestToast().getView()) + "#" + ShadowToast.shownToastCount();
        return s;
    }
    @Test
    public void probe() throws Exception {
        MainActivity main = startMain();
        try {
            cn.brivovia.gamemanager.biz.account.model.LoginInfo li = new cn.brivovia.gamemanager.biz.account.model.LoginInfo();
            li.setPhoneNumber("raider01"); li.setLoginType(0); li.setAccount("secret99");
            Object r = cn.brivovia.gamemanager.biz.account.control.LoginManager.login(li);
            System.out.println("PROBE direct=" + r);
        } catch (Throwable t) { System.out.println("PROBE direct threw"); t.printStackTrace(System.out); }
        LoginFacade.loginByType(6);
        run(1000);
        View root = main.getCurrentPage().getRootView();
        ((EditText) root.findViewById(R.id.account_ucidlogin_account_edittext)).setText("raider01");
        ((EditText) root.findViewById(R.id.account_ucidlogin_passowrd_edittext)).setText("secret99");
        root.findViewById(R.id.account_ucidlogin_login_button).performClick();
        run(5000);
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String st = java.util.Arrays.toString(e.getValue());
            if (st.contains("cn.brivovia")) System.out.println("PROBE thread " + e.getKey().getName() + " " + st.substring(0, Math.min(1500, st.length())));
        }
        System.out.println("PROBE dialogs=" + org.robolectric.shadows.ShadowDialog.getShownDialogs().size() + " " + (org.robolectric.shadows.ShadowDialog.getLatestDialog() == null ? "" : org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        System.out.println("PROBE login page=" + main.getCurrentPage().getClass().getSimpleName() + " toasts=" + toasts());
        AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_UCID_CHANGE_PASSWORD, null);
        run(1000);
        root = main.getCurrentPage().getRootView();
        System.out.println("PROBE page=" + main.getCurrentPage().getClass().getSimpleName());
        ((EditText) root.findViewById(R.id.account_ucidchangepassword_currentpassword_edittext)).setText("secret99");
        ((EditText) root.findViewById(R.id.account_ucidchangepassword_newpassword_edittext)).setText("secret77");
        ((EditText) root.findViewById(R.id.account_ucidchangepassword_confirmpassword_edittext)).setText("secret77");
        root.findViewById(R.id.account_ucidchangepassword_submit_button).performClick();
        run(5000);
        System.out.println("PROBE chpw toasts=" + toasts());
        LoginFacade.loginByType(1);
        run(1000);
        root = main.getCurrentPage().getRootView();
        ((EditText) root.findViewById(R.id.account_smscodesend_phonenum_edittext)).setText("13800138000");
        root.findViewById(R.id.account_smscode_submit_button).performClick();
        run(5000);
        System.out.println("PROBE sms page=" + main.getCurrentPage().getClass().getSimpleName() + " toasts=" + toasts());
    }
}
