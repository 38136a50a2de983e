/*
 * Shows one shopping list, chosen by the "idDb" and "tituloLista" extras, and lets the user add
 * items, tick them or delete the whole list. Items are read from the lista_compra table into an
 * ArrayList that is shared with ListaCompraAdaptador. Additions made here and deletions made in
 * the adapter change that same list before notifyDataSetChanged redraws it. The ad banner follows
 * VGlobal.removeAds, which MainActivity sets when it loads or hides ads. Without extras the screen
 * closes at once.
 */
package net.quadero.dietadash;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ListaCompra extends AppCompatActivity {
    /**
     * Enabled from the start, so the system back gesture always runs onBackButton, the same as the
     * header back arrow.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            onBackButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Implementacion para hacer que el back ahora funcione.

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        setContentView(R.layout.lista_compra_act);

        Bundle bundle = getIntent().getExtras();

        if(bundle != null){

            // Instancia de componentes.

            int idDb = bundle.getInt("idDb");
            String titulo = bundle.getString("tituloLista");

            // VGlobal.removeAds is only read here. When it is true, the banner view is removed and
            // its container set to GONE so it takes no space.
            if (!VGlobal.removeAds) {
                AdView mAdView = findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } else {
                LinearLayout lnl = findViewById(R.id.lista_compra_banner_ads);
                lnl.removeView(findViewById(R.id.adView));
                lnl.setVisibility(View.GONE);
            }

            ImageView btnBack = findViewById(R.id.lista_compra_btnBack);
            TextView tvTitulo = findViewById(R.id.lista_compra_tvTitulo);
            ImageView btnEliminarLista = findViewById(R.id.lista_compra_btnDeleteLista);

            btnBack.setOnClickListener((view)->{
                onBackButton();
            });

            tvTitulo.setText(titulo);

            // Deleting the list asks first. The dialog is not cancelable, so only its two buttons
            // close it.
            btnEliminarLista.setOnClickListener((view)->{

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.fragment_lista_compra_eliminar_titulo));
                builder.setMessage(getResources().getString(R.string.fragment_lista_compra_eliminar_contenido));
                builder.setCancelable(false);
                builder.setNegativeButton(getResources().getString(R.string.fragment_lista_compra_eliminar_no), (DialogInterface dialog, int which) -> {
                    //Nada...
                });

                builder.setPositiveButton(getResources().getString(R.string.fragment_lista_compra_eliminar_si), (DialogInterface dialog, int which) -> {

                    // Two deletes run. The list's own row goes from lista_principal by its id,
                    // then every item whose id_principal points to it goes too, so no items of the
                    // deleted list stay behind. Both handles are closed before finish returns to
                    // the caller.
                    AdminSQL admin1 = new AdminSQL(ListaCompra.this, "lista_principal", null, 1);
                    SQLiteDatabase bd1 = admin1.getWritableDatabase();

                    AdminSQL admin = new AdminSQL(ListaCompra.this, "lista_compra", null, 1);
                    SQLiteDatabase bd = admin.getWritableDatabase();

                    bd1.execSQL("delete from lista_principal where id="+idDb);
                    bd.execSQL("delete from lista_compra where id_principal="+idDb);

                    bd1.close();
                    bd.close();

                    finish();
                });

                builder.show();

            });

            // Obtenemos el ListView de la actividad

            try(AdminSQL admin = new AdminSQL(ListaCompra.this, "lista_compra", null, 1)) {

                // The helper is opened in try-with-resources, so it closes when setup ends. The
                // add button below opens its own helper on each click instead of reusing this one.
                SQLiteDatabase bd = admin.getWritableDatabase();

                ListView listView = findViewById(R.id.lista_compra_lv);

                // Creamos una lista inicial vacia para manejar los datos del ListView.

                ArrayList<ListaCompraEntidad> listItems = new ArrayList<>();

                // Creamos el adaptador.

                ListaCompraAdaptador adaptador = new ListaCompraAdaptador(this, listItems);

                // Hacemos Inflate para tener las vistas del Header usando el LayoutInflater.

                View header = getLayoutInflater().inflate(R.layout.lista_compra_header, listView, false);

                // Obtenemos las vistas de nuestro header.

                EditText elemento = header.findViewById(R.id.lista_compra_header_nuevoElementoEt);

                ImageView btnOk = header.findViewById(R.id.lista_compra_header_nuevoElementoBtnOk);

                // Cargamos la funcionalidad.

                btnOk.setOnClickListener((view) -> {
                    String nombreElemento = elemento.getText().toString();
                    // Only an exactly empty field is skipped. Any other text becomes a new row
                    // with comp_check 0, which the adapter shows as unticked.
                    if (!nombreElemento.equals("")) {
                        try(AdminSQL admin2 = new AdminSQL(ListaCompra.this, "lista_compra", null, 1)) {
                            SQLiteDatabase bd2 = admin2.getWritableDatabase();
                            ContentValues reg = new ContentValues();
                            reg.put("id_principal", idDb);
                            reg.put("nombre_check", nombreElemento);
                            reg.put("comp_check", 0);
                            // insert returns the new row id, which is cast to int and becomes the
                            // entity's id; the adapter later uses it in its update and delete
                            // statements. The item is appended at the end, matching the
                            // ascending-id order used when loading.
                            int idElemento = (int) bd2.insert("lista_compra", null, reg);
                            listItems.add(new ListaCompraEntidad(idElemento, 0, nombreElemento));
                            adaptador.notifyDataSetChanged();
                        }
                    }
                });


                // Aqui cargamos los elementos guardados.

                Cursor fila = bd.rawQuery("select id,nombre_check,comp_check from lista_compra where id_principal=" + idDb + " order by id asc", null);

                // Condicionamos la consulta para evitar error.

                if (fila.moveToFirst()) {
                    // Columns are read in the order of the select list: 0 is the id, 1 the name
                    // and 2 the tick status. For example, a row (7, "pan", 1) becomes an entity
                    // shown as a ticked "pan".
                    do {
                        int dbIDElemento = fila.getInt(0);
                        String nombreElemento = fila.getString(1);
                        int statusCheck = fila.getInt(2);
                        listItems.add(new ListaCompraEntidad(dbIDElemento, statusCheck, nombreElemento));
                    } while (fila.moveToNext());
                }

                // The cursor is closed once every row is copied into listItems. The header is then
                // added before setAdapter, because on older platform versions ListView rejects a
                // header added after an adapter is set. The adapter still indexes only listItems,
                // not the header row.
                fila.close();

                // Agregamos el header al ListView.

                listView.addHeaderView(header);

                // Asociamos el adaptador al ListView.

                listView.setAdapter(adaptador);
            }

        }else onBackButton();

    }

    /**
     * Used by both the back arrow and the back callback. It only finishes the activity, returning
     * to whatever started it.
     */
    private void onBackButton(){
        finish();
    }
}
