/*
 * Shows a URL in a transparent web view, laid out as a sized and positioned box over a background
 * that closes it on click. The constructor reads the owner web view, URL, callback id and size
 * options from the argument map and lays the box out, and onShow loads the URL. When hidden, the
 * dialog returns confirmData to the owner through the JS bridge callback and then destroys its own
 * web view. Several controller hooks are left empty.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.base.browser.DialogWebView;
import cn.brivovia.gamemanager.biz.base.webview.PageType;
import cn.brivovia.gamemanager.biz.base.webview.WebPageController;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDialog extends WebPageController implements View.OnClickListener {

    private ViewGroup container;
    private ViewGroup background;
    private DialogWebView dialogWebView;
    private String url;
    /**
     * The web view that opened the dialog; onHide casts it to BrowserTab to deliver the callback.
     */
    private WebView ownerWebView;
    private String callbackId;
    /**
     * Starts as an empty JSON object, so the callback sends an empty object when setConfirmData
     * was never called.
     */
    private JSONObject confirmData = new JSONObject();

    /**
     * Geometry in pixels; -1 means no value was given, and after layoutDialog it marks a full-size
     * dimension or an unset offset.
     */
    private int width = -1;
    private int height = -1;
    private int left = -1;
    private int top = -1;

    private Animation animation;
    private boolean animating = false;

    public WebDialog(Context context, HashMap args) {
        super(context, R.layout.web_dialog);
        initFromParams(args);
    }

    private void initFromParams(HashMap args) {
        pageType = PageType.TYPE_DIALOG;
        dialogWebView = (DialogWebView)findViewById2(R.id.webview);
        // One device model gets its transparent background through a different color value than
        // Color.TRANSPARENT.
        if ("HTC Sensation XE with Beats Audio".equals(android.os.Build.MODEL)) {
            dialogWebView.setBackgroundColor(0x00ffffff);
        } else {
            dialogWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        container = (ViewGroup) findViewById2(R.id.web_container);
        background = (ViewGroup) findViewById2(R.id.web_dialog_background);
        background.setOnClickListener(this);

        if (args != null) {
            ownerWebView = (WebView) args.get("owner");
            url = (String) args.get("url");
            Logger.debug("webdialog url:" + url);


            callbackId = (String) args.get("callbackId");


            Logger.debug("callbackId:" + callbackId + "," + url);



            JSONObject options = (JSONObject) args.get("options");
            if (options != null) {
                // Each option is read separately, so a missing or non-integer key leaves only that
                // value at -1; values arrive in dp and are converted to pixels.
                try{
                    width = JsonUtils.dipToPx(context2, options.getInt("width"));
                }catch (JSONException e){}
                try{
                    height = JsonUtils.dipToPx(context2, options.getInt("height"));
                }catch (JSONException e){}
                try{
                    left = JsonUtils.dipToPx(context2, options.getInt("left"));
                }catch (JSONException e){}
                try{
                    top = JsonUtils.dipToPx(context2, options.getInt("top"));
                }catch (JSONException e){}

            }
        }

        // Runs even without args, giving a full-screen box that layoutDialog turns into a normal
        // page.
        layoutDialog(left, top, width, height, false);
    }

    /**
     * Example on a 720px-wide screen: a width of 600px at left 200px would end at 800, so left is
     * pulled back to 120. A -1 size is passed to LayoutParams as is, where it equals MATCH_PARENT.
     */
    private void layoutDialog(int l, int t, int w, int h, boolean animation) {
        // A size that is missing or larger than the screen falls back to full size (-1)
        boolean fullWidth;
        if (w > 0) {
            int screenWidth = JsonUtils.getScreenWidth(context2);
            if (w > screenWidth) {
                fullWidth = true;
                w = -1;
                l = 0;
            } else {
                fullWidth = false;
                if (w + l > screenWidth) {
                    l = screenWidth - w;
                }
            }
        } else {
            fullWidth = true;
            w = -1;
            l = 0;
        }
        boolean fullHeight;
        if (h > 0) {
            int screenHeight = JsonUtils.getScreenHeight(context2);
            if (h > screenHeight) {
                fullHeight = true;
                h = -1;
                t = 0;
            } else {
                fullHeight = false;
                if (h + t > screenHeight) {
                    t = screenHeight - h;
                }
            }
        } else {
            fullHeight = true;
            h = -1;
            t = 0;
        }

        this.left = l;
        this.top = t;
        this.height = h;
        this.width = w;
        Logger.debug("dialog width:" + width + " , height:" + height + " , left:" + left + " , top:" + top);

        // initFromParams passes false, so the page type is set from the first layout.
        if (!animation) {
            // A dialog that fills the screen in both directions acts as a normal page
            if (fullWidth && fullHeight) {
                pageType = PageType.TYPE_NORMAL;
            } else {
                pageType = PageType.TYPE_DIALOG;
            }
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // An offset still at -1 means none was given and the size fit, so the box is centered on
        // that axis. For example, a width-only option keeps left at -1 while top becomes 0, giving
        // CENTER_HORIZONTAL.
        if (left == -1 && top == -1) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (left == -1) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (top == -1) {
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        params.setMargins(left, top, 0, 0);
        container.setLayoutParams(params);
        container.requestLayout();
    }

    public void setConfirmData(Object data) {
        if (data != null) {
            try {
                // A non-JSONObject argument fails the cast and is only logged, keeping the
                // previous data.
                this.confirmData = (JSONObject)data;
            } catch (Exception e) {
                Logger.error("confirmDialog error : " + e);
            }
        }
    }

    @Override
    public void onShow(Object args) {
        if (url != null) {
            dialogWebView.openUrl(url);
        }

        playAnimation();

    }

    private void playAnimation() {
        if (animating) {
            if (animation == null) {
            }
            container.startAnimation(animation);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // The callback fires only when both the owner and callbackId came in the arguments, and
        // before this dialog's own web view is destroyed.
        if (ownerWebView != null && callbackId != null) {
            Logger.debug("id:" + callbackId + " , " + confirmData);
            JSBridgeCaller.callbackWithJson(((BrowserTab)ownerWebView), callbackId, confirmData);
        }

        // The isDestroyed check avoids destroying the view twice across repeated hides.
        if (dialogWebView != null && !dialogWebView.isDestroyed()) {
            ViewGroup parent = (ViewGroup) dialogWebView.getParent();
            if (parent != null) {
                parent.removeView(dialogWebView);
            }

            dialogWebView.destroy();
        }
    }

    @Override
    public void callBridge(int sequence, String namespace, String methodName, String argsJson) {

    }

    @Override
    public void onSettingsChanged(String key) {

    }

    @Override
    public void updateUserAgent(NetworkState networkState) {

    }

    @Override
    public void destroyWebView() {
        if (dialogWebView != null) {
            dialogWebView.destroy();
        }
    }

    @Override
    public void setTouchScrollEnabled(boolean enable) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_dialog_background:
                // Tapping the background around the box pops the dialog through a POP_PAGE
                // message.
                eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
                break;
        }
    }

    @Override
    public void onAccountStateChanged(String event, String data) {
        super.onAccountStateChanged(event, data);
        // Account events are also forwarded into the dialog's page through the JS bridge.
        JSBridgeCaller.callbackEvent(dialogWebView, event, data, false);
    }
}
