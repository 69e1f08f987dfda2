package cn.brivovia.gamemanager.account;

import android.widget.TextView;
import org.junit.Test;
import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.MainActivity;

public class ProbeTest extends AppTest {
    @Test
    public void probe() throws Exception {
        MainActivity main = startMain();
        TextView t = main.findViewById(R.id.account_slidingmenu_account_textview);
        System.out.println("PROBE header0=" + t.getText());
        app.getAccountComponent().initAndAutoLogin();
        run(5000);
        System.out.println("PROBE header1=" + t.getText());
        main.findViewById(R.id.account_manager_lv).performClick();
        run(1500);
        System.out.println("PROBE page=" + main.getCurrentPage().getClass().getSimpleName());
        for (String p : new String[]{"packet_manager_lv","feedback_lv","about_lv","bottom_setting"}) {
            int id = app.getResources().getIdentifier(p, "id", app.getPackageName());
            main.findViewById(id).performClick();
            run(1500);
            System.out.println("PROBE " + p + " page=" + main.getCurrentPage().getClass().getSimpleName());
        }
    }
}
