/*
 * Builds its controls in code inside a ScrollView: a numeric field for the interval stored under
 * setting_notifications_time, one text field per entry of HOST_KEYS, and buttons. The interval
 * button and each test or kill button go to separate listener classes given this page, while the
 * host save button is handled by onClick here; every field is pre-filled from the app preferences.
 */
package cn.brivovia.gamemanager.biz.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;

/**
 * Debug page: push pull interval, the list-view test pages, killing the process, and the hosts
 * that replace the API, page and account servers while debugging.
 */
public class TestSettingsPage extends BaseWebPage implements View.OnClickListener {

    /**
     * HOST_KEYS and HOST_LABELS are matched by index, so both arrays must keep the same length and
     * order.
     */
    private static final String[] HOST_KEYS = { "pref_setting_client_api_host",
            "pref_setting_client_h5_api_host", "pref_setting_client_account_api_host" };
    private static final String[] HOST_LABELS = { "API host", "H5 API host", "Account API host" };

    final SharedPreferences prefs;
    /**
     * One input per host key, filled in the constructor and read back in onClick.
     */
    private final EditText[] hostInputs = new EditText[HOST_KEYS.length];

    public TestSettingsPage(Context context) {
        super(context, new ScrollView(context));
        prefs = app.getPreferences();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        ((ScrollView) getRootView()).addView(content);

        EditText intervalInput = new EditText(context);
        intervalInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        intervalInput.setHint("消息推送拉取间隔");
        // A missing interval shows as 0.
        intervalInput.setText(String.valueOf(prefs.getLong("setting_notifications_time", 0)));
        content.addView(intervalInput);
        addButton(content, "保存间隔", new IntervalSaveListener(this, intervalInput));

        for (int i = 0; i < HOST_KEYS.length; i++) {
            TextView label = new TextView(context);
            label.setText(HOST_LABELS[i]);
            content.addView(label);
            hostInputs[i] = new EditText(context);
            hostInputs[i].setSingleLine();
            // A host never saved shows as an empty field.
            hostInputs[i].setText(prefs.getString(HOST_KEYS[i], ""));
            content.addView(hostInputs[i]);
        }
        addButton(content, "保存服务器地址", this);

        addButton(content, "ListView 测试", new ListViewTestListener(this));
        addButton(content, "ListView 详情测试", new ListViewInfoTestListener(this));
        addButton(content, "杀死进程", new ProcessKillListener(this));
    }

    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(context2);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    /** Saves the hosts; an empty field removes the override. */
    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < HOST_KEYS.length; i++) {
            // Trimming means a field holding only spaces counts as empty.
            String host = hostInputs[i].getText().toString().trim();
            if (host.length() == 0) {
                editor.remove(HOST_KEYS[i]);
            } else {
                editor.putString(HOST_KEYS[i], host);
            }
        }
        // commit stores all the host changes together and returns only once they are written,
        // before the toast appears.
        editor.commit();
        app.showAnimationsToast("服务器地址已保存", null, 0, 0);
    }
}
