/*
 * Tests the personal diary. Entries are added through the list's add dialog and shown newest
 * first, with a stored date and time. Opening one starts DiarioPersonal, which shows its dates and
 * lets the title and content be edited through one dialog, or the entry be deleted. An entry id
 * absent from the table closes that screen at once. Results are checked both in the mi_diario
 * table and in row views built from the list's adapter.
 */
package net.quadero.dietadash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The personal diary list (FragmentDiario) and one entry (DiarioPersonal). */
public class DiarioTest extends AppTestBase {
    /**
     * The same name serves as the database file and as its table.
     */
    private static final String DB = "mi_diario";

    private static ActivityController<MainActivity> openDiario() {
        ActivityController<MainActivity> main = startMain();
        // The diary is a fragment inside MainActivity reached from the options dialog, so its list
        // and add button are looked up on the main activity.
        click(option(main.get(), R.id.masOpciones_lnl_diarioPersonal));
        return main;
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.fragment_diario_lv);
    }

    /**
     * Types the title into the latest dialog and confirms; an empty title is expected to be
     * refused with a toast.
     */
    private static void add(MainActivity main, String titulo) {
        click(main.findViewById(R.id.fragment_diario_fab));
        ((EditText) lastDialog().findViewById(R.id.fragmento_diarioPersonal_addRegistroEt)).setText(titulo);
        click(lastDialog().findViewById(R.id.fragmento_diarioPersonal_addRegistroBtnOk));
    }

    /**
     * Tapping a field of the entry opens one shared edit dialog; the same EditText and OK button
     * serve both the title and the content.
     */
    private static void edit(DiarioPersonal entry, int id, String value) {
        click(entry.findViewById(id));
        ((EditText) lastDialog().findViewById(R.id.diarioPersonal_editData_et)).setText(value);
        click(lastDialog().findViewById(R.id.diarioPersonal_editData_btnOk));
    }

    @Test
    public void addEntriesNewestFirstAndEmptyTitleRefused() {
        MainActivity main = openDiario().get();
        add(main, "");
        assertEquals(context().getString(R.string.fragmento_diarioPersonal_popupNuevoRegistro_tituloNoValido), ShadowToast.getTextOfLatestToast());
        // The refused title must not insert any row.
        assertTrue(query(DB, "select id from mi_diario").isEmpty());

        add(main, "Primero");
        add(main, "Segundo");
        List<List<String>> stored = query(DB, "select titulo, fecha, contenido from mi_diario order by id");
        assertEquals(2, stored.size());
        assertEquals("Primero", stored.get(0).get(0));
        // The stored date is "dd/MM/yyyy - HH:mm", for example "05/08/2024 - 21:15". Only the day
        // is fixed, and the time is matched by pattern because the minute can change during the
        // test.
        assertTrue(stored.get(1).get(1).matches(today("dd/MM/yyyy - ") + "\\d\\d:\\d\\d"));
        // A new entry has no content, so that column stays null.
        assertNull(stored.get(1).get(2));

        List<View> rows = rows(list(main));
        assertEquals(2, rows.size());
        // Segundo has the higher id, so it must come first in the list.
        assertEquals("Segundo", text(rows.get(0), R.id.fragment_diarioPersonal_objetosListo_titulo));
        assertEquals("Primero", text(rows.get(1), R.id.fragment_diarioPersonal_objetosListo_titulo));
        assertEquals(stored.get(1).get(1), text(rows.get(0), R.id.fragment_diarioPersonal_objetosListo_fecha2));
    }

    @Test
    public void entryShowsEditsAndDeletes() {
        execute(DB, "insert into mi_diario(titulo, fecha) values(?, ?)", "Viejo", "02/01/2024 - 07:00");
        execute(DB, "insert into mi_diario(titulo, fecha) values(?, ?)", "Lunes", "05/08/2024 - 21:15");
        ActivityController<MainActivity> mainController = openDiario();
        MainActivity main = mainController.get();
        ListView list = list(main);
        // This click must open Lunes, the entry with the higher id, which the list shows first.
        list.performItemClick(rows(list).get(0), 1, 0);
        idle();

        Intent intent = shadowOf(main).getNextStartedActivity();
        DiarioPersonal entry = Robolectric.buildActivity(DiarioPersonal.class, intent).setup().get();
        // The content root lets text() search the whole page.
        View page = entry.findViewById(android.R.id.content);
        idle();
        // The header shows only the date part of fecha. fecha1 spells the month from a string
        // resource, so 05/08/2024 becomes "05 <agosto> 2024".
        assertEquals("05/08/2024", text(page, R.id.diario_personal_tvTitulo));
        assertEquals("Lunes", text(page, R.id.miDiarioPersonal_titulo));
        assertEquals("05 " + context().getString(R.string.agosto) + " 2024", text(page, R.id.miDiarioPersonal_fecha1));
        assertEquals("05/08/2024 - 21:15", text(page, R.id.miDiarioPersonal_fecha2));
        assertEquals(context().getString(R.string.miDiarioPersonal_registroContenido), text(page, R.id.miDiarioPersonal_contenido));

        // An empty title is refused with a toast, but empty content is accepted; ifnull makes the
        // check hold whether the column is then null or empty.
        edit(entry, R.id.miDiarioPersonal_titulo, "");
        assertEquals(context().getString(R.string.miDiarioPersonal_editData_error), ShadowToast.getTextOfLatestToast());
        edit(entry, R.id.miDiarioPersonal_contenido, "");
        assertEquals(List.of(List.of("Lunes", "")), query(DB, "select titulo, ifnull(contenido, '') from mi_diario where id=2"));

        edit(entry, R.id.miDiarioPersonal_titulo, "Martes");
        edit(entry, R.id.miDiarioPersonal_contenido, "Hoy camine");
        assertEquals(List.of(List.of("Martes", "Hoy camine")), query(DB, "select titulo, contenido from mi_diario where id=2"));
        assertEquals("Martes", text(page, R.id.miDiarioPersonal_titulo));
        assertEquals("Hoy camine", text(page, R.id.miDiarioPersonal_contenido));
        // The edits must reach only row 2.
        assertEquals(List.of(List.of("Viejo")), query(DB, "select titulo from mi_diario where id=1"));

        click(entry.findViewById(R.id.diario_personal_btnDelete));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming the delete finishes the entry screen and leaves only row 1.
        assertTrue(entry.isFinishing());
        assertEquals(List.of(List.of("1")), query(DB, "select id from mi_diario"));

        // Pausing and resuming the main activity must reload the list from the table, so the
        // deleted entry disappears.
        mainController.pause().resume();
        idle();
        List<View> rows = rows(list(main));
        assertEquals(1, rows.size());
        assertEquals("Viejo", text(rows.get(0), R.id.fragment_diarioPersonal_objetosListo_titulo));
        // For this entry, 02/01/2024 becomes "02 <enero> 2024".
        assertEquals("02 " + context().getString(R.string.enero) + " 2024", text(rows.get(0), R.id.fragment_diarioPersonal_objetosListo_fecha1));
    }

    @Test
    public void unknownEntryFinishesAtOnce() {
        // No row has id 9, so the screen must finish during setup; the id is passed as a String
        // extra.
        Intent intent = new Intent(context(), DiarioPersonal.class).putExtra("idDbRegistro", "9").putExtra("fechaRegistro", "01/01/2024");
        assertTrue(Robolectric.buildActivity(DiarioPersonal.class, intent).setup().get().isFinishing());
    }
}
