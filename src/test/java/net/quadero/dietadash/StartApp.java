/*
 * Launches the app the way the platform does and records what each main screen shows: the splash
 * runs, the activity it starts is built from the captured intent, and each bottom-navigation item
 * is selected in turn. For every screen, shot prints the visible texts found by collect and draws
 * the view tree into a PNG under target/screens. It does not use AppTestBase; it sets its own
 * runner, native graphics so drawing produces real pixels, and a fixed 360x640 dp xhdpi screen so
 * every image has the same size.
 */
package net.quadero.dietadash;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): launches the app as Android does, from SplashScreen into MainActivity, opens
 * each bottom-navigation item, prints the texts on screen and writes target/screens/*.png.
 * Run with: mvn -B test -Dtest=StartApp (the normal test run skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shot("0_splash", splash.getWindow().getDecorView());
        // Moving the main looper 1500 ms ahead lets the splash's delayed start happen; the
        // captured intent then builds MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashScreen finished: " + splash.isFinishing() + ", started " + next.getComponent().getShortClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // As a user would answer the permission prompt of the reminders screen.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_inicio, R.id.nav_progreso, R.id.nav_notificaciones, R.id.nav_mas};
        String[] names = {"1_inicio", "2_progreso", "3_notificaciones", "4_mas"};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            shadowOf(Looper.getMainLooper()).idle();
            // The nav_mas item opens a dialog instead of a fragment, so its picture comes from the
            // dialog's window.
            View screen = items[i] == R.id.nav_mas
                    ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : main.getWindow().getDecorView();
            shot(names[i], screen);
        }
    }

    /**
     * The root must already be laid out: its width and height size the bitmap, and
     * Bitmap.createBitmap throws on a zero size.
     */
    private static void shot(String name, View root) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " ==" + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE together with all its
     * children, so texts of hidden panels and empty TextViews are not printed.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
