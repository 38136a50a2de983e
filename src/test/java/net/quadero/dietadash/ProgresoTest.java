/*
 * Drives the weight-progress screen under Robolectric: it opens the screen from the bottom
 * navigation, seeds rows into the peso_estadisticas table or adds them through the add dialog, and
 * then compares the stored rows with the list rows, the chart and the no-record-today notice. The
 * chart and the notice live in the view at adapter position 0, which the helpers build by calling
 * getView with no recycled view; the rows helper yields only the record rows, so that header is
 * not one of them. Rows inserted before openProgreso are what the screen loads at start, while
 * adding or deleting a weight replaces the shown fragment before the checks run.
 */
package net.quadero.dietadash;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/** Adding and deleting weights on FragmentProgreso. */
public class ProgresoTest extends AppTestBase {
    /**
     * Used both as the database name passed to execute and query and as the table name inside the
     * SQL.
     */
    private static final String DB = "peso_estadisticas";

    /**
     * Selecting the navigation item only queues the fragment change, so the looper is idled before
     * any finder runs against the new screen.
     */
    private static MainActivity openProgreso() {
        MainActivity main = startMain().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_progreso);
        idle();
        return main;
    }

    private static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.fragmento_progreso_lista);
    }

    /**
     * Returns the visibility of the no-record-today banner in the header at position 0, which
     * exists even when the table is empty.
     */
    private static int notice(MainActivity main) {
        return list(main).getAdapter().getView(0, null, list(main)).findViewById(R.id.fragment_progreso_ln_noRegistroHoy).getVisibility();
    }

    private static List<PointValue> points(MainActivity main) {
        View header = list(main).getAdapter().getView(0, null, list(main));
        return ((LineChartView) header.findViewById(R.id.fragment_progreso_chart)).getLineChartData().getLines().get(0).getValues();
    }

    /**
     * The weight goes in as text, as the dialog would store it, so the screen's own parsing and
     * formatting are what the tests check.
     */
    private static void insert(String fecha, String peso) {
        execute(DB, "insert into peso_estadisticas(fecha, peso) values(?, ?)", fecha, peso);
    }

    /**
     * Opens the dialog with the floating button, types the weight and presses OK; lastDialog is
     * fetched again at each step so the clicks reach the dialog that is open at that moment.
     */
    private static void add(MainActivity main, String peso) {
        click(main.findViewById(R.id.fab));
        ((EditText) lastDialog().findViewById(R.id.fragmento_progreso_addRegistroEt)).setText(peso);
        click(lastDialog().findViewById(R.id.fragmento_progreso_addRegistroBtnOk));
    }

    @Test
    public void addWeightIsStoredListedChartedAndClearsTodayNotice() {
        MainActivity main = openProgreso();
        Fragment before = screen(main);
        assertEquals(View.VISIBLE, notice(main));

        // Three decimals show how the value is kept apart from its display: storage and chart get
        // 72.459, while the row shows 72.45, cut rather than rounded to 72.46.
        add(main, "72.459");

        List<List<String>> stored = query(DB, "select fecha, peso from peso_estadisticas");
        assertEquals(1, stored.size());
        // The stored date has the form dd/MM/yyyy - HH:mm; the time is matched by pattern because
        // the clock can pass a minute during the test.
        assertTrue(stored.get(0).get(0).matches(today("dd/MM/yyyy - ") + "\\d\\d:\\d\\d"));
        assertEquals("72.459", stored.get(0).get(1));
        // Adding replaces the fragment with a new FragmentProgreso, so the later lookups read the
        // rebuilt screen.
        assertTrue(screen(main) != before && screen(main) instanceof FragmentProgreso);

        View row = rows(list(main)).get(0);
        int[] months = {R.string.enero, R.string.febrero, R.string.marzo, R.string.abril, R.string.mayo, R.string.junio,
                R.string.julio, R.string.agosto, R.string.septiembre, R.string.octubre, R.string.noviembre, R.string.diciembre};
        // MM gives a one-based month, so for "03" the parse yields 3 and index 2 picks
        // R.string.marzo.
        String month = context().getString(months[Integer.parseInt(today("MM")) - 1]);
        assertEquals(today("dd") + " " + month + " " + today("yyyy"), text(row, R.id.fragment_progreso_fecha1));
        assertEquals(stored.get(0).get(0), text(row, R.id.fragment_progreso_fecha2));
        assertEquals("72.45 Kg", text(row, R.id.fragment_progreso_peso));
        assertEquals(View.GONE, notice(main));
        List<PointValue> points = points(main);
        assertEquals(1, points.size());
        assertEquals(72.459f, points.get(0).getY(), 0.0001f);
    }

    @Test
    public void emptyOrNonNumericWeightIsRefusedAndACommaIsStoredAsAPoint() {
        MainActivity main = openProgreso();
        add(main, "");
        add(main, ".");
        // Both the empty text and a lone point are refused, each with its own toast, and nothing
        // reaches the table or the list.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(context().getString(R.string.fragment_progreso_noValidos), ShadowToast.getTextOfLatestToast());
        assertTrue(query(DB, "select id from peso_estadisticas").isEmpty());
        assertTrue(rows(list(main)).isEmpty());

        // A comma decimal separator is turned into a point before saving, so "72,5" is stored as
        // "72.5" and shown as "72.50 Kg".
        add(main, "72,5");
        assertEquals(List.of(List.of("72.5")), query(DB, "select peso from peso_estadisticas"));
        assertEquals("72.50 Kg", text(rows(list(main)).get(0), R.id.fragment_progreso_peso));
    }

    @Test
    public void listIsNewestFirstTruncatedChartHoldsLastThirtyAndNoticeFollowsNewest() {
        // Ids 1 to 31 get weights 61 to 91 on one shared date; ids 32 and 33 follow with later
        // dates.
        for (int i = 1; i <= 31; i++) insert("01/02/2024 - 08:00", String.valueOf(60 + i));
        insert("15/03/2024 - 09:30", "72.5");
        insert("16/12/2024 - 09:30", "72.46");
        MainActivity main = openProgreso();

        List<View> rows = rows(list(main));
        // The list shows all 33 records, while the chart below is capped at 30.
        assertEquals(33, rows.size());
        assertEquals("16 " + context().getString(R.string.diciembre) + " 2024", text(rows.get(0), R.id.fragment_progreso_fecha1));
        assertEquals("72.46 Kg", text(rows.get(0), R.id.fragment_progreso_peso));
        assertEquals("15 " + context().getString(R.string.marzo) + " 2024", text(rows.get(1), R.id.fragment_progreso_fecha1));
        assertEquals("72.50 Kg", text(rows.get(1), R.id.fragment_progreso_peso));
        // The third row is 91, the last of the 31 rows inserted with the same date, so among equal
        // dates the later insert comes first.
        assertEquals("91.00 Kg", text(rows.get(2), R.id.fragment_progreso_peso));
        // Newest record is not today's: the notice stays.
        assertEquals(View.VISIBLE, notice(main));

        List<PointValue> points = points(main);
        // The chart keeps the last 30 ids in ascending order: index 0 is id 4 (64), index 27 is id
        // 31 (91) and index 29 is id 33 (72.46).
        assertEquals(30, points.size());
        assertEquals(64f, points.get(0).getY(), 0.0001f); // ids 4..33: ids 1..3 are cut
        assertEquals(91f, points.get(27).getY(), 0.0001f);
        assertEquals(72.46f, points.get(29).getY(), 0.0001f);
    }

    @Test
    public void deleteWeightNeedsConfirmation() {
        insert("10/01/2024 - 08:00", "80");
        insert("11/01/2024 - 08:00", "79");
        MainActivity main = openProgreso();

        // Row 0 is the newest record, the 79 of 11/01, so that is the one the delete icon targets.
        click(rows(list(main)).get(0).findViewById(R.id.fragment_progreso_deleteIcon));
        // Cancelling the confirmation leaves both the table and the list untouched.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, query(DB, "select id from peso_estadisticas").size());
        assertEquals(2, rows(list(main)).size());

        Fragment before = screen(main);
        click(rows(list(main)).get(0).findViewById(R.id.fragment_progreso_deleteIcon));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(List.of("80")), query(DB, "select peso from peso_estadisticas"));
        // A confirmed delete replaces the fragment, and only the 80 record is left.
        assertNotSame(before, screen(main));
        List<View> rows = rows(list(main));
        assertEquals(1, rows.size());
        assertEquals("80.00 Kg", text(rows.get(0), R.id.fragment_progreso_peso));
    }
}
