package net.quadero.dietadash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** What the app's tests share: starting screens, idling, dialogs, preferences and tables. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void resetProcessState() {
        // Static fields outlive a test in Robolectric's sandbox; a new process starts with ads on.
        VGlobal.removeAds = false;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, giving background threads (billing, coroutines) time, until done. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        do {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Opens "more options" from the bottom navigation and returns one of its entries. */
    static View option(Activity main, int id) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_mas);
        idle();
        return lastDialog().findViewById(id);
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE) of the latest android.app.AlertDialog. */
    static void answer(int which) {
        ((AlertDialog) lastDialog()).getButton(which).performClick();
        idle();
    }

    /** The row views of a ListView's adapter (header excluded), built as the list builds them. */
    static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        int headers = list.getHeaderViewsCount();
        for (int i = headers; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }

    static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /** Rows of a query on one of the app's database files, each column as text. */
    static List<List<String>> query(String database, String sql, String... args) {
        List<List<String>> result = new ArrayList<>();
        try (AdminSQL admin = new AdminSQL(context(), database, null, 1)) {
            SQLiteDatabase db = admin.getWritableDatabase();
            try (Cursor c = db.rawQuery(sql, args)) {
                while (c.moveToNext()) {
                    List<String> row = new ArrayList<>();
                    for (int i = 0; i < c.getColumnCount(); i++) row.add(c.getString(i));
                    result.add(row);
                }
            }
        }
        return result;
    }

    static void execute(String database, String sql, Object... args) {
        try (AdminSQL admin = new AdminSQL(context(), database, null, 1)) {
            admin.getWritableDatabase().execSQL(sql, args);
        }
    }
}
