/*
 * Handles a tap on a card button whose tag holds a package name: the first tap on a package
 * records it and restyles the button, and every tap opens that package's detail.
 */
package cn.brivovia.gamemanager.activity;

import android.view.View;
import android.widget.Button;

/**
 * 点击卡片列表后的响应
 */
class TagClickListener implements View.OnClickListener {

    final AssistantActivity activity;

    TagClickListener(AssistantActivity assistantActivity) {
        activity = assistantActivity;
    }

    @Override
    public void onClick(View v) {
        String pkgName = (String) v.getTag();
        // Null or empty tags are ignored; the view must be a Button and its tag a String, or the
        // casts throw.
        if (pkgName != null && !"".equals(pkgName)) {
            // Packages already in clickedObj skip the record and restyle but still open the
            // detail.
            if (!activity.clickedObj.has(pkgName)) {
                activity.recordClicked(pkgName);
                // 修改按钮背景和文字颜色
                Button button = (Button) v;
                button.setBackgroundResource(activity.clickedButtonSelector);
                button.setTextColor(activity.clickedTextColor);
            }
            activity.showDetail(pkgName, true);
        }
    }
}
