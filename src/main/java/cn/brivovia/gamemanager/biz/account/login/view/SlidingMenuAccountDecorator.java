/*
 * Shows account and initialisation state in the sliding menu header. The label, avatar, progress
 * bar and account list container are looked up once. Each show method then sets five things
 * together: label text, avatar image, progress visibility, list clickability and list background.
 * Busy states (initialising, logging in) show the progress bar, use the disabled avatar and make
 * the list unclickable on a plain background. Settled states hide the progress bar and make the
 * list clickable again with the item selector.
 */
package cn.brivovia.gamemanager.biz.account.login.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.slidingmenu.SlidingMenu;

public class SlidingMenuAccountDecorator {

    private ImageView avatar;
    private TextView accountText;
    private ProgressBar progress;

    private LinearLayout listContainer;
    private SlidingMenu slidingMenu;

    public SlidingMenuAccountDecorator(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
        accountText = (TextView) this.slidingMenu.findViewById(R.id.account_slidingmenu_account_textview);
        avatar = (ImageView) this.slidingMenu.findViewById(R.id.account_slidingmenu_sidephoto_imageview);
        progress = (ProgressBar) this.slidingMenu.findViewById(R.id.account_slidingmenu_logining_progressbar);

        // The casts assume each id resolves to the named widget type in the sliding menu layout.
        // An id that is not found leaves its field null, and every show method dereferences all
        // four fields.
        listContainer = (LinearLayout) this.slidingMenu.findViewById(R.id.account_manager_lv);
    }

    /**
     * Uses the enabled avatar like showLoginSuccess, but with a fixed label instead of the user
     * name.
     */
    public void showInitSuccess() {
        AccountLog.debug("AccountSlindingPhotoDecorator", "addInitSuccBehaver", "初始化成功");

        accountText.setText("初始化成功！");
        avatar.setImageResource(R.drawable.account_img_slidingmenu_photo);
        progress.setVisibility(View.GONE);
        listContainer.setClickable(true);
        listContainer.setBackgroundResource(R.drawable.side_listview_item_selector);
    }

    public void showIniting() {
        AccountLog.debug("AccountSlindingPhotoDecorator", "addInitingBehaver", "初始化中");

        accountText.setText("初始化中...");
        avatar.setImageResource(R.drawable.account_img_slidingmenu_photo_dis);
        progress.setVisibility(View.VISIBLE);
        listContainer.setClickable(false);
        listContainer.setBackgroundResource(R.drawable.side_bg);
    }

    /**
     * Sets the same label and widget states as showUnLogin, so the two look identical on screen.
     */
    public void showUnInit() {
        AccountLog.debug("AccountSlindingPhotoDecorator", "addUnInitBehaver", "未初始化");

        accountText.setText("未登录");
        avatar.setImageResource(R.drawable.account_img_slidingmenu_photo_dis);

        progress.setVisibility(View.GONE);
        listContainer.setClickable(true);
        listContainer.setBackgroundResource(R.drawable.side_listview_item_selector);
    }

    public void showLoginSuccess() {
        AccountLog.debug("AccountSlindingPhotoDecorator", "addLoginSuccBehaver", "已经登录");

        // Reads SessionState.userName at call time, so the name must already be set when this
        // runs.
        accountText.setText(SessionState.userName);

        avatar.setImageResource(R.drawable.account_img_slidingmenu_photo);
        progress.setVisibility(View.GONE);
        listContainer.setClickable(true);
        listContainer.setBackgroundResource(R.drawable.side_listview_item_selector);
    }

    public void showLoggingIn() {
        AccountLog.debug("AccountSlindingPhotoDecorator", "addLoginingBehaver", "努力登录中...");

        accountText.setText("努力登录中...");
        avatar.setImageResource(R.drawable.account_img_slidingmenu_photo_dis);
        progress.setVisibility(View.VISIBLE);
        listContainer.setClickable(false);
        listContainer.setBackgroundResource(R.drawable.side_bg);
    }

    public void showUnLogin() {
        AccountLog.debug("AccountSlindingPhotoDecorator", "addUnLoginBehaver", "未登录");

        accountText.setText("未登录");
        avatar.setImageResource(R.drawable.account_img_slidingmenu_photo_dis);
        progress.setVisibility(View.GONE);
        listContainer.setClickable(true);
        listContainer.setBackgroundResource(R.drawable.side_listview_item_selector);
    }
}
