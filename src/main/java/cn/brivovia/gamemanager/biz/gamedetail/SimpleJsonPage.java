/*
 * Shows the RemotePage with its second header bar hidden. A JSONObject argument is unwrapped to
 * its "obj" string, which is empty when the key is absent, and any other argument is passed
 * through unchanged.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.content.Context;
import android.view.View;

import cn.brivovia.gameb.R;

import org.json.JSONObject;

public class SimpleJsonPage extends RemotePage implements View.OnClickListener {
    public SimpleJsonPage(Context context) {
        super(context);
        findViewById2(R.id.header_nav_bar_linearlayout2).setVisibility(View.GONE);
    }

    @Override
    public void onShow(Object args) {
        if (args instanceof JSONObject) {
            JSONObject jo = (JSONObject) args;
            super.onShow((Object) jo.optString("obj").toString());
        } else {
            super.onShow(args);
        }
    }

}
