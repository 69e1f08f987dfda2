package cn.brivovia.gamemanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.AccountServer;
import stubs.ApiServer;

/**
 * The README's start command: the app in its host, Robolectric. The manifest's Application starts,
 * then the launcher's activity, with the stand-in servers running; it prints the texts the screen
 * shows and saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void servers() throws Exception {
        ApiServer.start();
        AccountServer.start();
    }

    @AfterClass
    public static void stopServers() {
        ApiServer.stop();
        AccountServer.stop();
    }

    @Test
    public void start() throws Exception {
        // The Host is built before the launch, so its binder for the background process is
        // registered and the background process started before the activity binds.
        Host host = new Host(RuntimeEnvironment.getApplication());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        host.launch(launcher);
        // The system property start.millis overrides the default 15000 ms; Host.run keeps turning
        // services and the main looper until that much wall time has passed.
        host.run(Long.getLong("start.millis", 15000));
        Activity screen = host.activity;
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(root);
        // Measuring and laying out at exactly 480×800 gives the view tree the same size as the
        // bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/start-screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View v) {
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped whole; TextViews with empty text print nothing.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }
}
