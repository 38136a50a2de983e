/*
 * Shows every shopping list stored in the lista_principal database, newest first, with an item
 * count taken from the separate lista_compra database, and lets the user add a list or open one.
 * onCreateView reads the rows into FragmentListaCompraEntidad objects, hands them to
 * FragmentListaCompraAdaptador and puts a header view above them. The add dialog inserts a row and
 * then swaps in a fresh instance of this fragment so the queries run again. onPause and onResume
 * use the same replacement to rebuild the screen when the user returns to it.
 */
package net.quadero.dietadash;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FragmentListaCompra extends Fragment {

    /**
     * Set on a pause and consumed on the next resume. It starts false, so a newly created instance
     * is not replaced on its first resume; otherwise each replacement would trigger another.
     */
    private boolean allowRefresh = false;

    @Override
    public void onResume() {
        super.onResume();

        // Putting a new instance into R.id.nav_host_fragment reruns onCreateView, so lists or item
        // counts changed while this screen was paused are read again.
        if (allowRefresh){
            FragmentListaCompra listaCompra = new FragmentListaCompra();
            getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, listaCompra).commit();
            allowRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first

        // Any pause arms the refresh, including the one caused by starting ListaCompra from the
        // item click handler.
        if (allowRefresh == false){
            allowRefresh = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    View fragmento = inflater.inflate(R.layout.fragment_listacompra, container, false);
    ListView listaPrincipal = fragmento.findViewById(R.id.fragment_listaCompra_lv);
    FloatingActionButton nuevaLista = fragmento.findViewById(R.id.fragment_listaCompra_fab);
    // This helper is closed when the block ends, after the lists are read; the save handler runs
    // later and opens its own helper.
    try (AdminSQL admin = new AdminSQL(getActivity(), "lista_principal", null, 1)) {
    SQLiteDatabase bd = admin.getWritableDatabase();
    ArrayList<FragmentListaCompraEntidad> listas = new ArrayList<>();

    nuevaLista.setOnClickListener(listener ->
            {
            if(getActivity() != null) {
                AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                View vista2 = getActivity().getLayoutInflater().inflate(R.layout.fragment_listacompra_add, null);
                EditText nombre = vista2.findViewById(R.id.fragmento_listaCompra_addRegistroEt);
                ImageView okBtn = vista2.findViewById(R.id.fragmento_listaCompra_addRegistroBtnOk);
                okBtn.setOnClickListener(guardar ->
                {
                    // Empty input inserts nothing and shows the error toast; in both cases the
                    // dialog is dismissed below.
                    if (!(nombre.getText().toString().isEmpty()))
                    {
                        try (AdminSQL admin1 = new AdminSQL(getActivity(), "lista_principal", null, 1)) {
                        SQLiteDatabase bd1 = admin1.getWritableDatabase();
                        // The date is stored as text in the form day/month/year, a spaced dash,
                        // then hours:minutes. The id column is not set here.
                        SimpleDateFormat fecha = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault());
                        String fechaStr = fecha.format(new Date());
                        ContentValues insert = new ContentValues();
                        insert.put("titulo", nombre.getText().toString());
                        insert.put("fecha", fechaStr);
                        bd1.insert("lista_principal", null, insert);

                        // After the reload the new list appears at the top, because the query
                        // orders by id descending.
                        FragmentListaCompra listaCompra = new FragmentListaCompra();
                        getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, listaCompra).commit();
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), "Error: Datos no correctos", Toast.LENGTH_SHORT).show();
                    }

                        alert.dismiss();
                    });

                alert.setView(vista2);
                alert.show();
            }
            }

        );


    // Inflated with the ListView as parent for layout parameters but not attached; it is added as
    // a header further down.
    View cabeceraListaCompra = getLayoutInflater().inflate(R.layout.fragment_listacompra_header, listaPrincipal, false);
    Cursor datos = bd.rawQuery("select id,titulo,fecha from lista_principal order by id desc", null);

        if (datos.moveToFirst())
        {
            // The item counts live in another database, lista_compra, opened once for the whole
            // loop rather than once per list.
            try (AdminSQL admin1 = new AdminSQL(getActivity(), "lista_compra", null, 1)) {
            SQLiteDatabase bd1 = admin1.getReadableDatabase();
            do
            {
            int idBD = datos.getInt(0);
            String titulo = datos.getString(1);
            String fecha = datos.getString(2);

            // count(*) with no grouping returns exactly one row, so moveToFirst needs no check; a
            // list with no items gives 0.
            Cursor valores = bd1.rawQuery("select count(*) from lista_compra where id_principal="+idBD, null);
            valores.moveToFirst();
            int elementos = valores.getInt(0);
            valores.close();

            FragmentListaCompraEntidad entidad = new FragmentListaCompraEntidad(idBD,elementos,titulo,fecha);
            listas.add(entidad);

            }
            while(datos.moveToNext());
            }
        }
        datos.close();


        FragmentListaCompraAdaptador adaptador = new FragmentListaCompraAdaptador(getActivity(), listas);

    // The header occupies ListView position 0, so every list row sits one position below its index
    // in listas.
    listaPrincipal.addHeaderView(cabeceraListaCompra);
    listaPrincipal.setAdapter(adaptador);

    listaPrincipal.setOnItemClickListener((parent, view, position, id) ->
    {
        // Position 0 is the header and is ignored; position 1 maps to listas index 0, the newest
        // list.
        if (position != 0)
            {
            int posicionLista = position-1;
            FragmentListaCompraEntidad listaSeleccionada = listas.get(posicionLista);
            // ListaCompra receives the list's row id under "idDb" and its title under
            // "tituloLista".
            Intent listaCompra = new Intent(getActivity(), ListaCompra.class);
            listaCompra.putExtra("idDb", listaSeleccionada.getDBID());
            listaCompra.putExtra("tituloLista", listaSeleccionada.getTitulo());
            startActivity(listaCompra);
            }
    });
    }

    return fragmento;
    }
}
