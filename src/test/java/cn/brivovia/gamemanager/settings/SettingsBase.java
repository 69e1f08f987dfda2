package cn.brivovia.gamemanager.settings;

import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.MainActivity;

/** Opens side-menu pages and reads the app's animated toasts. */
abstract class SettingsBase extends AppTest {
    MainActivity main;

    /** Starts the app and clicks the side-menu entry; returns the page's root view. */
    View open(int menuId) throws Exception {
        main = startMain();
        main.findViewById(menuId).performClick();
        run(1500);
        return main.getCurrentPage().getRootView();
    }

    String page() {
        return main.getCurrentPage().getClass().getSimpleName();
    }

    /** The text of the last toast shown, or "". */
    static String toast() {
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return "";
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.title1)).getText().toString();
    }

    /** Clicks the button with the text in the topmost showing dialog that has one. */
    static void clickInDialog(String text) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View b = shown.get(i).isShowing() ? withText(shown.get(i).getWindow().getDecorView(), text) : null;
            if (b != null) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no dialog button " + text);
    }

    /** The first shown view under v with exactly the text, or null. */
    static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
