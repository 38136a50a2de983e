/*
 * Tests the shopping lists. The overview inside MainActivity, reached from the options dialog,
 * adds lists newest first with their item count and date, refuses an empty title and deletes a
 * list together with its items. ListaCompra shows one list: items are added through its header,
 * checked state is kept in comp_check, and items or the whole list can be deleted. The screen
 * finishes without extras and hides its banner when ads are removed. Lists live in lista_principal
 * and their items in lista_compra, linked by id_principal.
 */
package net.quadero.dietadash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.*;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shopping lists overview and one list. */
public class ListaCompraTest extends AppTestBase {

    /** Opens the overview through the "more options" dialog and returns its ListView. */
    private static ListView openOverview(Activity main) {
        // The overview is a fragment of MainActivity, so its list and add button are found on the
        // main activity.
        click(option(main, R.id.masOpciones_lnl_listaCompras));
        return main.findViewById(R.id.fragment_listaCompra_lv);
    }

    private static void addList(Activity main, String title) {
        click(main.findViewById(R.id.fragment_listaCompra_fab));
        ((EditText) lastDialog().findViewById(R.id.fragmento_listaCompra_addRegistroEt)).setText(title);
        click(lastDialog().findViewById(R.id.fragmento_listaCompra_addRegistroBtnOk));
    }

    /**
     * Row texts in order: title, item count, date.
     */
    private static List<String> texts(View row) {
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.fragment_listacompra_objetos_titulo, R.id.fragment_listacompra_objetos_elementos,
                R.id.fragment_listacompra_objetos_fecha}) texts.add(text(row, id));
        return texts;
    }

    @Test
    public void overviewAddsListsNewestFirstWithCountsAndDeletesThem() {
        // A list with two items is seeded before the main screen starts, so the overview must show
        // its count as 2.
        execute("lista_principal", "insert into lista_principal(titulo,fecha) values(?,?)", "Vieja", "01/01/2024 - 10:00");
        String vieja = query("lista_principal", "select id from lista_principal").get(0).get(0);
        // One statement inserts both items, each pointing at the seeded list's id, both unchecked.
        execute("lista_compra", "insert into lista_compra(id_principal,nombre_check,comp_check) values(?,'a',0),(?,'b',0)", vieja, vieja);
        Activity main = startMain().get();
        openOverview(main);

        addList(main, "");
        // This toast text is checked as a literal, not as a resource.
        assertEquals("Error: Datos no correctos", ShadowToast.getTextOfLatestToast());
        assertEquals(1, query("lista_principal", "select id from lista_principal").size());

        addList(main, "Semana");
        ListView list = main.findViewById(R.id.fragment_listaCompra_lv);
        List<View> rows = rows(list);
        String elementos = " " + context().getString(R.string.fragment_lista_compra_elementos);
        String fecha = query("lista_principal", "select fecha from lista_principal where titulo='Semana'").get(0).get(0);
        assertTrue(fecha.startsWith(today("dd/MM/yyyy")));
        // The new list comes first. The count reads number, a space, then the resource text, for
        // example "0 <elementos>".
        assertEquals(Arrays.asList("Semana", "0" + elementos, fecha), texts(rows.get(0)));
        assertEquals(Arrays.asList("Vieja", "2" + elementos, "01/01/2024 - 10:00"), texts(rows.get(1)));

        // Confirming the delete button in the older list's row must remove that list and also its
        // items from lista_compra.
        click(rows.get(1).findViewById(R.id.fragment_listacompra_objetos_del));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(Arrays.asList("Semana")), query("lista_principal", "select titulo from lista_principal"));
        assertTrue(query("lista_compra", "select id from lista_compra where id_principal=?", vieja).isEmpty());
        assertEquals(1, rows(list).size());
        assertEquals("Semana", texts(rows(list).get(0)).get(0));
    }

    @Test
    public void oneListAddsChecksDeletesItemsAndTheList() {
        Activity main = startMain().get();
        openOverview(main);
        addList(main, "Mercado");
        ListView overview = main.findViewById(R.id.fragment_listaCompra_lv);
        // The intent must carry the list's id as the int extra idDb.
        overview.performItemClick(rows(overview).get(0), 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        String id = query("lista_principal", "select id from lista_principal").get(0).get(0);
        assertEquals(Integer.parseInt(id), intent.getIntExtra("idDb", -1));

        ListaCompra lista = Robolectric.buildActivity(ListaCompra.class, intent).setup().get();
        assertEquals("Mercado", ((TextView) lista.findViewById(R.id.lista_compra_tvTitulo)).getText().toString());
        ListView lv = lista.findViewById(R.id.lista_compra_lv);
        // Position 0 of this list's adapter is the header that holds the new-item input, and the
        // same header view is used for each added item.
        View header = lv.getAdapter().getView(0, null, lv);
        // The empty name in the middle must be skipped, leaving only Leche and Pan, both
        // unchecked.
        for (String item : new String[]{"Leche", "", "Pan"}) {
            ((EditText) header.findViewById(R.id.lista_compra_header_nuevoElementoEt)).setText(item);
            click(header.findViewById(R.id.lista_compra_header_nuevoElementoBtnOk));
        }
        String sql = "select nombre_check,comp_check from lista_compra where id_principal=? order by id";
        assertEquals(Arrays.asList(Arrays.asList("Leche", "0"), Arrays.asList("Pan", "0")), query("lista_compra", sql, id));
        CheckBox leche = rows(lv).get(0).findViewById(R.id.lista_compra_check);
        assertEquals("Leche", leche.getText().toString());
        assertFalse(leche.isChecked());
        // Ticking the box must store comp_check = 1 at once.
        click(leche);
        assertEquals("1", query("lista_compra", sql, id).get(0).get(1));
        ((EditText) header.findViewById(R.id.lista_compra_header_nuevoElementoEt)).setText("Huevos");
        click(header.findViewById(R.id.lista_compra_header_nuevoElementoBtnOk));
        // Adding Huevos must keep Leche ticked in the rebuilt rows.
        assertTrue(((CheckBox) rows(lv).get(0).findViewById(R.id.lista_compra_check)).isChecked());

        // A second screen for the same intent reads checked state from the table, and unticking
        // there stores 0.
        ListaCompra reopened = Robolectric.buildActivity(ListaCompra.class, intent).setup().get();
        ListView lv2 = reopened.findViewById(R.id.lista_compra_lv);
        leche = rows(lv2).get(0).findViewById(R.id.lista_compra_check);
        assertTrue(leche.isChecked());
        click(leche);
        assertEquals("0", query("lista_compra", sql, id).get(0).get(1));

        // Rows follow id order (Leche, Pan, Huevos), so the second row deleted here is Pan.
        click(rows(lv2).get(1).findViewById(R.id.lista_compra_del));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(Arrays.asList("Leche", "0"), Arrays.asList("Huevos", "0")), query("lista_compra", sql, id));
        assertEquals(2, rows(lv2).size());

        click(reopened.findViewById(R.id.lista_compra_btnDeleteLista));
        ((androidx.appcompat.app.AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(reopened.isFinishing());
        assertTrue(query("lista_principal", "select id from lista_principal").isEmpty());
        assertTrue(query("lista_compra", "select id from lista_compra").isEmpty());
    }

    @Test
    public void oneListWithoutExtrasFinishesAndHidesBannerWithoutAds() {
        // Without extras the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(ListaCompra.class).setup().get().isFinishing());

        // The flag is reset to false before every test, so only this test sees ads removed.
        VGlobal.removeAds = true;
        Intent intent = new Intent(context(), ListaCompra.class).putExtra("idDb", 1).putExtra("tituloLista", "X");
        ListaCompra lista = Robolectric.buildActivity(ListaCompra.class, intent).setup().get();
        assertFalse(lista.isFinishing());
        // With ads removed, the banner container is gone and no AdView is created.
        assertEquals(View.GONE, lista.findViewById(R.id.lista_compra_banner_ads).getVisibility());
        assertNull(lista.findViewById(R.id.adView));
    }
}
