/*
 * Lists the diary entries stored in the mi_diario table, newest first, and adds new ones.
 * onCreateView reads every row through AdminSQL into FragmentDiarioEntidad items for
 * FragmentDiarioAdaptador, under a header view, and opens DiarioPersonal for a tapped entry. New
 * entries come from a dialog behind the floating button. After an insert, and whenever the
 * fragment resumes after a pause, it replaces itself with a new instance in nav_host_fragment, so
 * the list is read again from the table.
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

public class FragmentDiario extends Fragment {

    /**
     * Set true on pause; a new instance starts false, so the reload on resume happens on returning
     * to this screen but not on first display.
     */
    private boolean allowRefresh = false;

    public void onResume() {
        super.onResume();

        // A new instance reruns onCreateView and picks up edits and deletions made in
        // DiarioPersonal.
        if(allowRefresh) {
            FragmentDiario nextFrag = new FragmentDiario();
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.nav_host_fragment, nextFrag)
                    .commit();
            allowRefresh = false;
        }

    }

    public void onPause(){
        super.onPause();

        if(!allowRefresh){
            allowRefresh = true;
        }

    }

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View root = inflater.inflate(R.layout.fragment_diario, container, false);

        if (getActivity() != null) {

            //SQLITE.
            try (AdminSQL adminSQL = new AdminSQL(getActivity(), "mi_diario", null, 1)) {

                // The helper stays open for the list query below and is closed when the try block
                // ends.
                SQLiteDatabase bd = adminSQL.getWritableDatabase();

                ListView listView = root.findViewById(R.id.fragment_diario_lv);
                ArrayList<FragmentDiarioEntidad> datos = new ArrayList<>();
                FloatingActionButton fragment_diario_fab = root.findViewById(R.id.fragment_diario_fab);

                fragment_diario_fab.setOnClickListener(v -> {

                    AlertDialog popupNuevoRegistro = new AlertDialog.Builder(getActivity()).create();
                    View viewLayoutInflater = getActivity().getLayoutInflater().inflate(R.layout.fragment_diario_add, null);

                    EditText fragmento_diarioPersonal_addRegistroEt = viewLayoutInflater.findViewById(R.id.fragmento_diarioPersonal_addRegistroEt);
                    ImageView fragmento_diarioPersonal_addRegistroBtnOk = viewLayoutInflater.findViewById(R.id.fragmento_diarioPersonal_addRegistroBtnOk);

                    fragmento_diarioPersonal_addRegistroBtnOk.setOnClickListener(v2 -> {

                        String tituloRegistro = fragmento_diarioPersonal_addRegistroEt.getText().toString();
                        // An empty title is refused with a toast, and the dialog stays open.
                        if(!tituloRegistro.equals("")) {

                            try (AdminSQL adminSqlNewRegistro = new AdminSQL(getActivity(), "mi_diario", null, 1)) {

                                SQLiteDatabase bddNewRegistro = adminSqlNewRegistro.getWritableDatabase();

                                // This format sets the layout that DiarioPersonal splits: the
                                // date, then " - ", then the time.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault());
                                String currentTime = sdf.format(new Date());

                                ContentValues valoresRegistro = new ContentValues();
                                valoresRegistro.put("titulo", tituloRegistro);
                                valoresRegistro.put("fecha", currentTime);

                                // Only titulo and fecha are written; contenido is left for
                                // DiarioPersonal to fill in.
                                bddNewRegistro.insert("mi_diario", null, valoresRegistro);
                                bddNewRegistro.close();

                                popupNuevoRegistro.dismiss();

                                // Replacing this fragment reloads the list, so the new entry
                                // appears at the top.
                                FragmentDiario nextFrag = new FragmentDiario();

                                // detach fragment
                                // assign next fragment
                                getParentFragmentManager().beginTransaction()
                                        .replace(R.id.nav_host_fragment, nextFrag)
                                        .commit();

                            }

                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.fragmento_diarioPersonal_popupNuevoRegistro_tituloNoValido), Toast.LENGTH_SHORT).show();
                        }
                    });

                    popupNuevoRegistro.setView(viewLayoutInflater);
                    popupNuevoRegistro.show();

                });

                //Custom Item.
                View header = getLayoutInflater().inflate(R.layout.fragment_diario_header, listView,false);
                // Ordering by id descending puts the most recent insert first.
                Cursor consulta = bd.rawQuery("select id,titulo,fecha from mi_diario order by id desc", null);

                // An empty table skips the loop, and the list shows only the header.
                if(consulta.moveToFirst()) {

                    do {

                        int dbId = consulta.getInt(0);

                        String  dbTitulo = consulta.getString(1),
                                dbFecha = consulta.getString(2);

                        datos.add(new FragmentDiarioEntidad(dbId, dbTitulo, dbFecha));

                    } while (consulta.moveToNext());
                }

                consulta.close();

                //Añadir Custom Item.
                listView.addHeaderView(header);

                //Propiedades.
                listView.setAdapter(new FragmentDiarioAdaptador(getActivity(), datos));

                listView.setOnItemClickListener((parent, view1, position, id) -> {

                    // The header takes position 0, so taps on it are ignored and every other
                    // position shifts by one: position 1 maps to datos[0], the newest entry.
                    if(position != 0) {

                        int realPosition = position - 1;

                        String idDbRegistro = String.valueOf(datos.get(realPosition).getdbID());
                        // Only the date before " - " is sent as fechaRegistro, for
                        // DiarioPersonal's title; the id is sent as a string.
                        String[] stringFecha = datos.get(realPosition).getFechaRegistro().split(" - ");

                        Intent intent = new Intent(getActivity(), DiarioPersonal.class);
                        intent.putExtra("idDbRegistro", idDbRegistro);
                        intent.putExtra("fechaRegistro", stringFecha[0]);
                        startActivity(intent);
                    }

                });

            }

        } else {
            // With no activity no list is built; the fragment is replaced by a new instance
            // instead.
            FragmentDiario nextFrag = new FragmentDiario();

            // detach fragment
            // assign next fragment
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.nav_host_fragment, nextFrag)
                    .commit();
        }

        return root;
    }
}
