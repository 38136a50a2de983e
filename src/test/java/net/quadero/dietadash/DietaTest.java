/*
 * Tests the 30-day diet. On first start the app seeds 30 day rows whose menu ids cycle through 1
 * to 25, and the home list highlights the current day and shows a trophy on finished ones.
 * SeguimientoDieta shows one day, where each of the five meals can be edited or reloaded to the
 * next menu; the current day can be completed, and bad ids close the screen. The list header
 * offers a diet reset and a notice that points to the progress tab when no weight was logged
 * today. State is shared through the dias_menus_dietas table and the seguimiento_dieta and
 * dbAjustes preferences.
 */
package net.quadero.dietadash;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The diet's day list, its reset and no-progress notice, and the day detail. */
public class DietaTest extends AppTestBase {
    private static final String DB = "dias_menus_dietas";
    /**
     * Meal column prefixes in day order. MEALS, TEXT, EDIT and RELOAD are indexed by the same meal
     * number, so MEALS[m] + "_editado" is the column behind TEXT[m].
     */
    private static final String[] MEALS = {"desayuno", "media_manana", "comida", "merienda", "cena"};
    private static final int[] TEXT = {R.id.seguimientoDieta_desayuno_contenido, R.id.seguimientoDieta_mediaManana_contenido,
            R.id.seguimientoDieta_comida_contenido, R.id.seguimientoDieta_merienda_contenido, R.id.seguimientoDieta_cena_contenido};
    private static final int[] EDIT = {R.id.seguimientoDieta_desayuno_editar, R.id.seguimientoDieta_mediaManana_editar,
            R.id.seguimientoDieta_comida_editar, R.id.seguimientoDieta_merienda_editar, R.id.seguimientoDieta_cena_editar};
    private static final int[] RELOAD = {R.id.seguimientoDieta_desayuno_reload, R.id.seguimientoDieta_mediaManana_reload,
            R.id.seguimientoDieta_comida_reload, R.id.seguimientoDieta_merienda_reload, R.id.seguimientoDieta_cena_reload};

    private static ListView list(Activity main) {
        return main.findViewById(R.id.fragment_inicio_principal_lista_dias);
    }

    private static View header(Activity main) {
        // Adapter position 0 is the header that holds the duration, start date, reset button and
        // no-progress notice.
        return list(main).getAdapter().getView(0, null, list(main));
    }

    /** Taps the row of day n on the home list and builds the screen the app starts. */
    private static SeguimientoDieta openDay(Activity main, int day) {
        // Day n sits at list position n, right after the header, so the day number is passed as
        // the position; no row view is needed.
        list(main).performItemClick(null, day, 0);
        return start(shadowOf(main).getNextStartedActivity());
    }

    private static SeguimientoDieta start(Intent intent) {
        SeguimientoDieta screen = Robolectric.buildActivity(SeguimientoDieta.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * listaComidas holds one array of string ids per meal, and the stored menu id is used directly
     * as the index. For example, menu(0, 24) is entry 24 of dietaDesayuno.
     */
    private static String menu(int meal, int id) {
        listaComidas l = new listaComidas();
        return context().getString(new int[][]{l.dietaDesayuno, l.dietaMediaManana, l.dietaComida, l.dietaMerienda, l.dietaCena}[meal][id]);
    }

    /**
     * Returns the day's [edited text, menu id] for one meal; an empty edited text means the listed
     * menu is shown.
     */
    private static List<String> stored(int meal, int day) {
        return query(DB, "select " + MEALS[meal] + "_editado, " + MEALS[meal] + "_id_lista from dias_menus_dietas where id = ?", "" + day).get(0);
    }

    /**
     * Returns the dialog so the caller can check whether OK closed it; empty input is expected to
     * keep it open.
     */
    private static Dialog type(Dialog dialog, String input) {
        ((EditText) dialog.findViewById(R.id.seguimientoDieta_modMenu_etContenido)).setText(input);
        click(dialog.findViewById(R.id.seguimientoDieta_modMenu_btnOk));
        return dialog;
    }

    private static void assertDay(View row, int day, boolean current, boolean trophy) {
        TextView label = row.findViewById(R.id.fragment_inicio_objetosLista_tvDia);
        assertEquals(context().getString(R.string.fragment_inicio_header_dia) + " " + day, label.getText().toString());
        // Only the current day has a background and a white label; a trophy shows only on finished
        // days.
        assertEquals(current, row.findViewById(R.id.fragment_inicio_objetosLista_lnl).getBackground() != null);
        assertEquals(current, label.getCurrentTextColor() == ContextCompat.getColor(context(), R.color.Blanco));
        assertEquals(trophy, row.findViewById(R.id.fragment_inicio_objetosLista_iconComplete).getVisibility() == View.VISIBLE);
    }

    private static void assertFreshDiet(Activity main) {
        List<List<String>> days = query(DB, "select id, desayuno_id_lista, media_manana_id_lista, comida_id_lista,"
                + " merienda_id_lista, cena_id_lista, desayuno_editado, dia_finalizado from dias_menus_dietas order by id");
        List<View> rows = rows(list(main));
        assertEquals(30, days.size());
        assertEquals(30, rows.size());
        for (int i = 0; i < 30; i++) {
            // Menu ids run i % 25 + 1, so day 26 (i = 25) starts again at 1 and day 30 has 5. No
            // meal is edited yet and no day is finished.
            String m = "" + (i % 25 + 1);
            assertEquals(List.of("" + (i + 1), m, m, m, m, m, "", "0"), days.get(i));
            assertDay(rows.get(i), i + 1, i == 0, false);
        }
        // Seeding sets the current day to 1 and stores today as the creation date shown in the
        // header.
        assertEquals(1, prefs("seguimiento_dieta").getInt("dia_actual", 0));
        assertEquals(today("dd/MM/yyyy"), prefs("seguimiento_dieta").getString("fecha_creacion", null));
        assertEquals("30 " + context().getString(R.string.fragment_inicio_header_duracionDiasDieta),
                text(header(main), R.id.fragment_inicio_tvDuracionDieta));
        assertEquals(today("dd/MM/yyyy"), text(header(main), R.id.fragment_inicio_tvFechaInicio));
    }

    @Test
    public void firstRunSeedsAndListsThirtyDays() {
        assertFreshDiet(startMain().get());
    }

    @Test
    public void dayShowsEditsAndReloadsItsMeals() {
        Activity main = startMain().get();
        SeguimientoDieta day = openDay(main, 24);
        View screen = day.getWindow().getDecorView();
        assertEquals(context().getString(R.string.seguimiento_dieta_header_dia_1) + " 24", text(screen, R.id.seguimientoDieta_diaActual));
        // Day 24 is not the current day (1), so it cannot be completed.
        assertEquals(View.INVISIBLE, day.findViewById(R.id.seguimientoDieta_btnComplete).getVisibility());
        for (int m = 0; m < 5; m++) {
            assertEquals(menu(m, 24), text(screen, TEXT[m]));
            click(day.findViewById(EDIT[m]));
            // Empty input leaves the dialog open and the stored row unchanged.
            assertTrue(type(lastDialog(), "").isShowing());
            assertEquals(List.of("", "24"), stored(m, 24));
            assertFalse(type(lastDialog(), "Mi menú " + m).isShowing());
            assertEquals("Mi menú " + m, text(screen, TEXT[m]));
            assertEquals(List.of("Mi menú " + m, "24"), stored(m, 24));
            // Each reload moves to the next menu id and clears the edited text: 24 goes to 25,
            // then 25 wraps to 1.
            for (int next : new int[]{25, 1}) { // the last menu wraps to the first
                click(day.findViewById(RELOAD[m]));
                assertEquals(menu(m, next), text(screen, TEXT[m]));
                assertEquals(List.of("", "" + next), stored(m, 24));
            }
            click(day.findViewById(EDIT[m]));
            type(lastDialog(), "Otro " + m);
        }
        // A fresh screen reads from the table, so it must show the last edits.
        View again = openDay(main, 24).getWindow().getDecorView();
        for (int m = 0; m < 5; m++) assertEquals("Otro " + m, text(again, TEXT[m]));
    }

    @Test
    public void completingTheCurrentDayMovesTheListOn() {
        ActivityController<MainActivity> main = startMain();
        // Two screens of day 1 are opened; the first stays open for the double-completion check
        // below.
        SeguimientoDieta stale = openDay(main.get(), 1);
        SeguimientoDieta day = openDay(main.get(), 1);
        click(day.findViewById(R.id.seguimientoDieta_btnComplete));
        answer(BUTTON_POSITIVE);
        // Confirming marks row 1 finished and advances dia_actual from 1 to 2.
        assertEquals("1", query(DB, "select dia_finalizado from dias_menus_dietas where id = 1").get(0).get(0));
        assertEquals(2, prefs("seguimiento_dieta").getInt("dia_actual", 0));
        assertTrue(day.isFinishing());
        // Resuming must reload the list: day 1 gets a trophy and day 2 becomes the highlighted
        // day.
        main.pause().resume();
        idle();
        List<View> rows = rows(list(main.get()));
        assertDay(rows.get(0), 1, false, true);
        assertDay(rows.get(1), 2, true, false);
        assertDay(rows.get(2), 3, false, false);
        // A screen of day 1 opened before it was completed cannot complete it twice.
        click(stale.findViewById(R.id.seguimientoDieta_btnComplete));
        // The stale screen's confirmation is refused with a toast, and dia_actual stays at 2.
        answer(BUTTON_POSITIVE);
        assertEquals(context().getString(R.string.seguimiento_dieta_dia_ya_completado), ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs("seguimiento_dieta").getInt("dia_actual", 0));
    }

    @Test
    public void dayScreenErrorsNoticeAndBack() {
        Activity main = startMain().get();
        Intent intent = new Intent(context(), SeguimientoDieta.class);
        // The same intent is reused and putExtra replaces idDB. Id 31 lies past the 30 days and
        // gives error_2; id 0 gives error_1. Both screens finish.
        assertTrue(start(intent.putExtra("idDB", 31)).isFinishing());
        assertEquals(context().getString(R.string.seguimiento_dieta_error_2), ShadowToast.getTextOfLatestToast());
        assertTrue(start(intent.putExtra("idDB", 0)).isFinishing());
        assertEquals(context().getString(R.string.seguimiento_dieta_error_1), ShadowToast.getTextOfLatestToast());

        SeguimientoDieta day = openDay(main, 1);
        // The diet notice shows until it is closed once; closing stores aviso_dieta = 1 and later
        // screens hide it.
        assertEquals(View.VISIBLE, day.findViewById(R.id.seguimientoDieta_lnlAviso).getVisibility());
        click(day.findViewById(R.id.seguimientoDieta_avisoBtnClose));
        assertEquals(View.GONE, day.findViewById(R.id.seguimientoDieta_lnlAviso).getVisibility());
        assertEquals(1, prefs("seguimiento_dieta").getInt("aviso_dieta", 0));
        SeguimientoDieta again = openDay(main, 1);
        assertEquals(View.GONE, again.findViewById(R.id.seguimientoDieta_lnlAviso).getVisibility());
        // Back goes through the OnBackPressedDispatcher and must finish the screen.
        again.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void resetStartsAFreshDiet() {
        Activity main = startMain().get();
        // Progress is faked first (day 1 finished with an edited breakfast, current day 2, an old
        // creation date), so the reset must undo all of it.
        execute(DB, "update dias_menus_dietas set dia_finalizado = 1, desayuno_editado = ? where id = 1", "Tostada");
        prefs("seguimiento_dieta").edit().putInt("dia_actual", 2).putString("fecha_creacion", "01/01/2020").commit();
        click(header(main).findViewById(R.id.fragment_inicio_lnl_reloadDieta));
        answer(BUTTON_POSITIVE);
        assertFreshDiet(main);
    }

    @Test
    public void noProgressNotice() {
        Activity main = startMain().get();
        // With no weight logged today the notice shows, and tapping it selects the progress tab
        // and its fragment.
        View notice = notice(main);
        assertEquals(View.VISIBLE, notice.getVisibility());
        click(notice);
        assertEquals(R.id.nav_progreso, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof FragmentProgreso);

        notice = notice(startMain().get());
        // Closing the notice stores today's date, which hides it on later starts that day.
        click(notice.findViewById(R.id.fragmento_inicio_ln_msg_aviso_progreso_closeLnl));
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(today("dd/MM/yyyy"), prefs("dbAjustes").getString("fechaAvisoNoProgreso", null));
        assertEquals(View.GONE, notice(startMain().get()).getVisibility());
        // An older dismissal date and an old weight bring the notice back; a weight dated today
        // hides it even though the dismissal date is old.
        prefs("dbAjustes").edit().putString("fechaAvisoNoProgreso", "01/01/2020").commit();
        execute("peso_estadisticas", "insert into peso_estadisticas (fecha, peso) values (?, ?)", "01/01/2020 - 08:00", "72.5");
        assertEquals(View.VISIBLE, notice(startMain().get()).getVisibility());
        execute("peso_estadisticas", "insert into peso_estadisticas (fecha, peso) values (?, ?)", today("dd/MM/yyyy - HH:mm"), "72.0");
        assertEquals(View.GONE, notice(startMain().get()).getVisibility());
    }

    private static View notice(Activity main) {
        // The notice lives in the header view, which is built anew from the adapter on each call.
        return header(main).findViewById(R.id.fragmento_inicio_ln_msg_aviso_progreso);
    }
}
