/*
 * Runs the launch screen, which either hands off at once or shows a splash, then optional guide
 * pages, then MainActivity. If MainActivity is already ready, onCreate only queues
 * UserGuideDelayTask. Otherwise it builds the layout, shows a splash image whose stored time
 * window is current, starts UserGuideInitTask, and queues ShortcutCheckTask for two seconds later.
 * enterAfterSplash pads the splash to about 300 ms. It then shows guide images from the newest
 * versioned folder under files/html when that version is newer than the one saved in preferences,
 * and otherwise starts MainActivity. Helper classes in the package reach back through the
 * package-private fields and the static access methods.
 */
package cn.brivovia.gamemanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.slidingmenu.SlideShowPageIndicator;
import cn.brivovia.gamemanager.biz.stat.StatService;
import cn.brivovia.gamemanager.biz.util.NativeUtil;
import cn.brivovia.gamemanager.biz.util.ShortcutUtil;
import cn.brivovia.gamemanager.biz.util.SystemUiHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.BitmapLoader;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 启动界面的Activity<br/>
 * 显示闪屏图片，有新版本的引导图片时显示引导页，然后进入主界面<br/>
 */
public class UserGuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        View.OnTouchListener {

    /**
     * Holds the pager, page indicator and go button, and is made visible only by showGuidePages.
     */
    View guideFrame;

    private ViewPager guidePager;

    SlideShowPageIndicator pageIndicator;

    private View splashView;

    private ImageView splashImage;

    ImageButton goButton;

    /**
     * One inflated page per guide image, in sorted file-name order; it stays null until
     * showGuidePages runs.
     */
    List<View> guideItems;

    /**
     * Set only when onCreate builds the full layout; it stays null on the MainActivity.mainReady
     * path.
     */
    BrivoViaClientApplication app;

    /**
     * Root folder that holds the versioned tiro_guide_images-N folders.
     */
    private String htmlDir;

    /**
     * X position of the last ACTION_DOWN on the pager, used to measure how far a swipe has moved
     * left.
     */
    private int touchStartX = 0;

    /**
     * Set by finishToMain so that later ACTION_MOVE events on the last page do not trigger another
     * skip.
     */
    private boolean finishing = false;

    // 供同一包内的辅助类调用私有方法
    static void accessFinishToMain(UserGuideActivity activity, Intent intent, boolean report) {
        activity.finishToMain(intent, report);
    }

    static void accessShowGuidePages(UserGuideActivity activity, String path, String[] imageNames) {
        activity.showGuidePages(path, imageNames);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUiHelper.hideNavigationBar(getWindow().getDecorView());
        // On this path no layout is set, so every view field and app stay null.
        if (MainActivity.mainReady) {
            TaskExecutor.execute(new UserGuideDelayTask(this));
        } else {
            setContentView(R.layout.user_guide);
            app = (BrivoViaClientApplication) getApplication();
            guideFrame = findViewById(R.id.user_guide_frame);
            pageIndicator = (SlideShowPageIndicator) guideFrame.findViewById(R.id.pageIndicator);
            goButton = (ImageButton) guideFrame.findViewById(R.id.btnGo);
            goButton.setOnClickListener(this);
            splashView = findViewById(R.id.splash);
            splashImage = (ImageView) findViewById(R.id.splash_image);
            // Touches on the splash go to TouchConsumeListener, which is attached before any image
            // loads.
            splashView.setOnTouchListener(new TouchConsumeListener(this));
            htmlDir = getFilesDir().getAbsolutePath() + "/html";
            loadSplashImages();
            TaskExecutor.execute(new UserGuideInitTask(this, savedInstanceState));
            scheduleAutoSkip();
        }
    }

    private void scheduleAutoSkip() {
        // 2秒后执行
        TaskExecutor.executeDelayed(2000L, new ShortcutCheckTask(this));
    }

    /**
     * 更新快捷键
     */
    final void updateShortcuts() {
        // A query result of 0 is treated as a missing shortcut; the launch shortcut is then
        // replaced, while the my-game shortcut is created.
        int launchFlag = ShortcutUtil.queryShortcut(this, getResources().getString(R.string.launch_name),
                getPackageName());
        int mygameFlag = ShortcutUtil.queryShortcut(this, getString(R.string.mygame_name), getPackageName());
        if (launchFlag == 0) {
            ShortcutUtil.replaceShortcut(this, getResources().getString(R.string.launch_name), R.drawable.icon);
        }
        if (mygameFlag == 0) {
            ShortcutUtil.createShortcut(this, getResources().getString(R.string.mygame_name), R.drawable.icon_mygame);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent leaves for MainActivity at once, forwarding that intent's extras and
        // sending no guide statistic.
        finishToMain(intent, false);
    }

    final void hideSplash() {
        splashView.setVisibility(View.GONE);
    }

    /**
     * The bitmap is recycled only after it is detached from the ImageView. The cast assumes the
     * image, when present, is a BitmapDrawable.
     */
    private void releaseSplashImages() {
        if (splashView != null) {
            splashView.setBackgroundDrawable(null);
        }
        if (splashImage != null) {
            BitmapDrawable drawable = (BitmapDrawable) splashImage.getDrawable();
            Logger.debug("mSplashImage.setImageDrawable(null)");
            splashImage.setImageDrawable(null);
            if (drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
                Logger.debug("Recycle Bitmap");
                drawable.getBitmap().recycle();
            }
        }
    }

    /**
     * Because t is read just before the wait, the elapsed time measured there is near 0, so the
     * caller's thread sleeps about 300 ms.
     */
    final void enterAfterSplash() {
        long t = System.currentTimeMillis();
        waitMinimumSplashTime(t);
        if (!showTiroGuide()) {
            // 不需要显示引导页面，直接进入主UI
            finishToMain(null, true);
        }
    }

    /**
     * Returns true only after the guide update task is queued and the version is saved, for
     * example a stored 2 and a folder tiro_guide_images-3 giving htmlDir/tiro_guide_images-3/.
     * Saving the version here means the same set is not shown again on the next launch. An absent
     * folder, no images or a decode exception returns false, and enterAfterSplash then goes
     * straight to MainActivity.
     */
    private boolean showTiroGuide() {
        int latestGuideVersion = findLatestGuideVersion();
        if (latestGuideVersion != -1
                && latestGuideVersion > Integer.valueOf(app.getPreferences().getInt("tiro_guide_images", -1))) {
            String path = htmlDir + "/tiro_guide_images-" + latestGuideVersion + "/";
            String[] imageNames = listGuideImageNames(path);
            if (imageNames != null && imageNames.length > 0) {
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Equal source and target density stops BitmapFactory from scaling the guide
                    // assets.
                    opts.inTargetDensity = 240;
                    opts.inDensity = 240;
                    Bitmap b = BitmapFactory.decodeFile(path + "btn_start.png", opts);
                    String offFile = path + "page_indicator_off.png";
                    String onFile = path + "page_indicator_on.png";
                    // The page indicator images are optional; a missing file leaves that drawable
                    // null.
                    BitmapDrawable off = NativeUtil.fileExists(offFile) ? new BitmapDrawable(getResources(),
                            BitmapFactory.decodeFile(offFile, opts)) : null;
                    BitmapDrawable on = NativeUtil.fileExists(onFile) ? new BitmapDrawable(getResources(),
                            BitmapFactory.decodeFile(onFile, opts)) : null;
                    BitmapDrawable bg = new BitmapDrawable(getResources(),
                            BitmapFactory.decodeFile(path + "bg.png", opts));
                    bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    TaskExecutor.executeAsync(new GuidePageUpdateTask(this, b, bg, off, on, imageNames, path));
                    // 如果有新的引导页码版本，更新版本号
                    app.getPreferences().edit().putInt("tiro_guide_images", latestGuideVersion)
                            .commit();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private void waitMinimumSplashTime(long t) {
        // Remaining time of the 300 ms minimum; for example, 120 ms elapsed gives a 180 ms sleep,
        // and 300 ms or more gives no sleep.
        t = 300 - (int) (System.currentTimeMillis() - t);
        if (t > 0) {
            try {
                Thread.sleep(t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A splash image is used only while start <= now < expire. Both default to 0, so with nothing
     * stored no image is loaded and the layout's own splash stays. Both paths must be present. On
     * any failure the exception is printed and the layout default is kept; the finally block
     * closes whichever streams were opened on every path.
     */
    private void loadSplashImages() {
        getResources();
        String bgImagePath = null;
        String imagePath = null;
        SharedPreferences prefs = app.getPreferences();
        long startTime = prefs.getLong("pref_splash_img_start_time", 0L);
        long endTime = prefs.getLong("pref_splash_img_expire_time", 0L);
        long t = System.currentTimeMillis();
        if (startTime <= t && endTime > t) {
            imagePath = prefs.getString("pref_splash_img_path", null);
            bgImagePath = prefs.getString("pref_splash_img_bg_path", null);
            if (imagePath != null && bgImagePath != null) {
                InputStream in = null;
                InputStream bgIn = null;
                try {
                    in = new FileInputStream(imagePath);
                    bgIn = new FileInputStream(bgImagePath);
                    setSplashImages(in, bgIn);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        JsonUtils.closeQuietly((Closeable) in);
                    }
                    if (bgIn != null) {
                        JsonUtils.closeQuietly((Closeable) bgIn);
                    }
                }
            }
        }
    }

    /**
     * The background is tiled in both directions. The foreground is fitted by
     * BitmapLoader.fitToRect to the window's visible display frame.
     */
    private void setSplashImages(InputStream in, InputStream bgIn) {
        BitmapDrawable backgrageDrawable = new BitmapDrawable(BitmapFactory.decodeStream(bgIn));
        backgrageDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        splashView.setBackgroundDrawable(backgrageDrawable);
        Rect vRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(vRect);
        Bitmap fitBitmap = BitmapLoader.fitToRect(vRect, BitmapFactory.decodeStream(in), true, true);
        splashImage.setImageBitmap(fitBitmap);
        JsonUtils.closeQuietly((Closeable) in);
        JsonUtils.closeQuietly((Closeable) bgIn);
    }

    /**
     * Each page image is decoded at default options, unlike the density-fixed assets in
     * showTiroGuide. The adapter is attached only after guideItems is fully built.
     */
    private void showGuidePages(String path, String[] imageNames) {
        guideFrame.setVisibility(View.VISIBLE);
        guidePager = (ViewPager) guideFrame.findViewById(R.id.viewPager);
        guidePager.setOnPageChangeListener(this);
        guidePager.setOnTouchListener(this);
        LayoutInflater inflater = getLayoutInflater();
        guideItems = new ArrayList(imageNames.length);
        for (int i = 0; i < imageNames.length; i++) {
            View v = inflater.inflate(R.layout.user_guide_items, null);
            ((ImageView) v.findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(path + imageNames[i]));
            guideItems.add(v);
        }
        GuidePagerAdapter adapter = new GuidePagerAdapter(this);
        guidePager.setAdapter(adapter);
    }

    /**
     * Called when a view has been clicked.
     * 
     * @param v
     *            The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Only the go button is handled; it skips the guide and reports the page reached.
        switch (v.getId()) {
        case R.id.btnGo:
            skipGuide(null, true);
            break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The indicator is updated only when the pager settles, not on every scroll frame.
        if (state == ViewPager.SCROLL_STATE_IDLE) {

            pageIndicator.setCurrentItem(guidePager.getCurrentItem());
        }
    }

    /**
     * Swiping left more than 100 px while on the last page skips the guide; for example, a down at
     * x=600 and a move to x=450 give 150. Returning false lets the pager still handle the event.
     * Any exception, such as guideItems being null, is caught and printed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                ViewPager viewPager = (ViewPager) v;
                if (touchStartX - event.getX() > 100.0F && viewPager.getCurrentItem() == guideItems.size() - 1
                        && !finishing) {
                    skipGuide(null, true);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Every key, including Back, is consumed, so the user cannot leave this screen with keys.
        return true;
    }

    public int findLatestGuideVersion() {
        try {
            File htmlPackageDir = new File(htmlDir);
            // Returns the highest number after the last '-' among matching directory names. A null
            // listing or a suffix that is not a number ends in -1.
            String[] packages = htmlPackageDir.list();
            int latest = -1;
            // One name whose suffix is not a number, including a name with no '-' where
            // lastIndexOf gives -1 and the whole name is parsed, throws an exception and discards
            // versions already found. With folders -2 and -5 the loop returns 5.
            for (int i = 0; i < packages.length; i++) {
                String name = packages[i];
                if (name.startsWith("tiro_guide_images")
                        && new File(htmlPackageDir, name).isDirectory()) {
                    int index = name.lastIndexOf('-');
                    latest = Math.max(latest, Integer.parseInt(name.substring(index + 1)));
                }
            }
            return latest;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private String[] listGuideImageNames(String path) {
        File imageDir = new File(path);
        if (imageDir.exists() && imageDir.isDirectory()) {
            // The sort is lexicographic, so "10.png" comes before "2.png". A missing folder
            // returns null.
            String[] imageNames = imageDir.list(new GuideImageFilter(this));
            Arrays.sort(imageNames);
            return imageNames;
        }
        return null;
    }

    private void finishToMain(Intent intent, boolean report) {
        if (report && guidePager != null) {
            // The statistic is "guide`0``" when the user left from the last page and "guide`1``"
            // otherwise; for example, with 4 items and current index 3, 3+1 == 4 gives "0".
            StatService.getInstance().countStat(
                    "guide`" + (guidePager.getCurrentItem() + 1 == guideItems.size() ? "0" : "1") + "``");
        }
        Intent i = new Intent(this, MainActivity.class);
        if (intent == null) {
            intent = getIntent();
        }
        // Extras are not copied when the intent was relaunched from recent tasks.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            i.putExtras(intent);
        }
        startActivity(i);
        finishing = true;
        finish();
    }

    private void skipGuide(Intent i, boolean report) {
        // Queues GuideRecycleTask to run 5 seconds after leaving.
        TaskExecutor.executeDelayed(5000L, new GuideRecycleTask(this));
        finishToMain(i, report);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Splash bitmaps are freed once the window detaches.
        releaseSplashImages();
    }

    @Override
    protected void onStart() {
        Logger.debug("sanping UI is showing in UserGuideActivity.onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.debug("sanping UI is hiding in UserGuideActivity.onStop");
        super.onStop();
    }

}
