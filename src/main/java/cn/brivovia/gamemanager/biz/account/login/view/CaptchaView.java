/*
 * Drives a captcha widget inside a given layout, finding its entry field, image-holding text view
 * and spinner image view by id. A refresh sets refreshing to true and posts the loading UI, then
 * queues a background task that calls fetchCaptcha. fetchCaptcha sends an auth.getCaptcha JSON
 * request and turns the decoded img field into a BitmapDrawable. showCaptcha clears refreshing and
 * posts the result UI one second later. The loading and result runnables reach the package-private
 * widget fields directly.
 */
package cn.brivovia.gamemanager.biz.account.login.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.sdk.DeviceInfo;
import cn.brivovia.gamemanager.biz.account.sdk.LoginType;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.core.http.SdkHttpWorker;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.AesCipher;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.DecodeException;
import cn.brivovia.gamemanager.biz.account.model.LoginCallback;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import org.json.JSONObject;

public class CaptchaView {

    private LoginType loginType;

    private LinearLayout container;
    EditText captchaEdit;
    TextView captchaText;
    ImageView captchaImage;

    private String account;

    /**
     * Set to true when a refresh starts and to false when the fetched image is handed back.
     * CaptchaClickListener reads it to skip taps during a refresh.
     */
    Boolean refreshing;

    public CaptchaView(LinearLayout container, String account, LoginType loginType) {
        this.loginType = loginType;
        this.account = account;
        this.container = container;

        captchaEdit = container.findViewById(R.id.account_captcha_edittext);
        captchaText = container.findViewById(R.id.account_captcha_textview);
        captchaImage = container.findViewById(R.id.account_captcha_imageview);

        // The listener keeps the account given here, so a tap always refreshes for this account.
        this.container.setOnClickListener(new CaptchaClickListener(this, this.account));
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
        refreshCaptcha(account, null);
        captchaEdit.requestFocus();
        UiUtils.showKeyboardDelayed();
    }

    public LoginType getLoginType() {
        return this.loginType;
    }

    public void setRefreshing(Boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Does nothing when container is null. Otherwise the loading state is set and posted before
     * the fetch is queued, so the spinner appears before any result.
     */
    public void refreshCaptcha(String account, LoginCallback callback) {
        AccountLog.debug("AccountCaptchaGarnisher", "refreshCaptcha", "refresh captcha");
        if (container != null) {
            showLoading();
            TaskExecutor.runInBackground(new CaptchaLoadTask(this, account));
        }
    }

    @SuppressLint("NewApi")
    private void showLoading() {
        // refreshing is set on the calling thread, not inside the posted task, so a second tap is
        // blocked even before the UI changes.
        setRefreshing(true);

        TaskExecutor.runOnUiThread(new CaptchaLoadingTask(this));
    }

    void showCaptcha(Drawable drawable) {
        setRefreshing(false);
        // refreshing is cleared at once, but the widgets change only after the 1000 ms delay, so a
        // tap during that second can start another refresh.
        TaskExecutor.runOnUiThreadDelayed(1000L, new CaptchaResultTask(this, drawable));
    }

    /**
     * synchronized on this view, so overlapping background fetches run one at a time. The action
     * type is the LoginType constant name lowercased with Locale.US; for example, SendSmsCode
     * becomes sendsmscode.
     */
    public synchronized Drawable fetchCaptcha(String account) {
        AccountLog.debug("AccountCaptchaGarnisher", "getCaptcha", "get Captcha");

        if (container != null) {
            return requestCaptcha(account, getLoginType().name().toLowerCase(Locale.US), null);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private Drawable requestCaptcha(String uid, String type, String sizeType) {
        JSONObject request = new JSONObject();
        try {
            request.put("userName", uid);
            request.put("actionType", type);
            if (StringUtils.isNotEmpty(sizeType)) {
                request.put("sizeType", sizeType);
            }
        } catch (Exception e) {
            AccountLog.warn("AccountCaptchaGarnisher", "toJsonObject", "", e);
        }

        SdkResponse captchaResp = SdkHttpWorker.sendJson(null, "auth.getCaptcha", request.toString(), DeviceInfo.appVersion);
        Drawable captcha = null;

        if (captchaResp.isSuccess()) {
            String encodedImg = captchaResp.getDataObject().optString("img");
            try {
                // The "img" field is Base64-decoded into raw image bytes before the drawable is
                // built.
                captcha = new BitmapDrawable(SessionState.appContext.getResources(), new ByteArrayInputStream(AesCipher.decode(encodedImg)));
            } catch (DecodeException e) {
                captcha = null;
                e.printStackTrace();
            } catch (Exception e) {
                captcha = null;
                e.printStackTrace();
            }
        }
        return captcha;
    }
}
