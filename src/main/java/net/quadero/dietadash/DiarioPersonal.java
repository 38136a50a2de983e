/*
 * Shows one diary entry chosen in FragmentDiario and lets the user edit its title and content or
 * delete it. onCreate reads the row id and short date from the intent extras and loads the
 * matching mi_diario row through AdminSQL. It then fills the views and sets click listeners that
 * open edit dialogs or a delete confirmation; each listener opens its own AdminSQL helper and
 * writes straight to the table. The stored fecha is split to build a long date with a localized
 * month name. The back gesture, the back icon and a confirmed delete all end in finish(), after
 * which FragmentDiario reloads its list on resume.
 */
package net.quadero.dietadash;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class DiarioPersonal extends AppCompatActivity {

    /**
     * Extras of the launching intent; when the activity starts without extras this is null and
     * onCreate finishes at once.
     */
    Bundle getDataIntent;

    /**
     * Enabled callback, so the system back gesture goes through onBackButton, the same path as the
     * back icon.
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

        // Registered with the activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        setContentView(R.layout.diario_personal_act);

        getDataIntent = getIntent().getExtras();

        if(getDataIntent != null) {

            // idDbRegistro is the row id as a string and fechaRegistro is the dd/MM/yyyy part of
            // the stored date; FragmentDiario's item click listener puts both.
            String idDbRegistro = getDataIntent.getString("idDbRegistro"),
                   fechaRegistro = getDataIntent.getString("fechaRegistro");

            // The banner loads only while VGlobal.removeAds is false; otherwise the AdView is
            // removed from its container and the container is set to GONE, so it takes no space.
            if(!VGlobal.removeAds) {
                AdView adView;
                AdRequest adRequest;
                adView = findViewById(R.id.adView);
                adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else { // Ocultar Banner Ads
                LinearLayout linearLayout = findViewById(R.id.diario_personal_banner_ads);
                AdView adView = findViewById(R.id.adView);
                linearLayout.removeView(adView);
                linearLayout.setVisibility(View.GONE);
            }

            //SQLITE
            try (AdminSQL adminSQL = new AdminSQL(this, "mi_diario", null, 1)) {

                // The helper is closed when this try block ends, so the query and cursor work
                // below must finish inside it; the dialog listeners open their own helpers later.
                SQLiteDatabase bd = adminSQL.getWritableDatabase();

                // The id filter with limit 1 yields zero or one row; zero rows, for example for an
                // entry already deleted, leads to finish() in the else branch.
                Cursor consulta = bd.rawQuery("select id,titulo,fecha,contenido from mi_diario where id=? limit 1", new String[]{String.valueOf(idDbRegistro)});

                if (consulta.getCount() != 0) {

                    consulta.moveToFirst();

                    // dbId, the id read back from the row, is the key the title and content
                    // updates use.
                    int dbId = consulta.getInt(0);

                    String  dbTitulo = consulta.getString(1),
                            dbFecha = consulta.getString(2),
                            dbContenido = consulta.getString(3);

                    // Null columns become empty strings so the equals and split calls below work;
                    // FragmentDiario inserts only titulo and fecha, so contenido may be null for
                    // an entry never edited.
                    if (dbTitulo == null) {
                        dbTitulo = "";
                    }

                    if (dbFecha == null) {
                        dbFecha = "";
                    }

                    if (dbContenido == null) {
                        dbContenido = "";
                    }

                    String stringMes = "";
                    TextView miDiarioPersonal_fecha1 = findViewById(R.id.miDiarioPersonal_fecha1),
                            miDiarioPersonal_fecha2 = findViewById(R.id.miDiarioPersonal_fecha2),
                            miDiarioPersonal_titulo = findViewById(R.id.miDiarioPersonal_titulo),
                            miDiarioPersonal_contenido = findViewById(R.id.miDiarioPersonal_contenido),
                            diarioPersonal_tvTitulo = findViewById(R.id.diario_personal_tvTitulo);
                    ImageView diarioPersonal_btnBack = findViewById(R.id.diario_personal_btnBack),
                              diarioPersonal_btnDelete = findViewById(R.id.diario_personal_btnDelete);

                    // The toolbar shows the date passed in the intent, not the title from the row.
                    diarioPersonal_tvTitulo.setText(fechaRegistro);

                    diarioPersonal_btnBack.setOnClickListener(v -> onBackButton());

                    // Delete asks for confirmation in a non-cancelable dialog, so only its two
                    // buttons close it; the negative button does nothing else.
                    diarioPersonal_btnDelete.setOnClickListener(v -> {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        // Encadenar varios métodos setter para ajustar las características del diálogo
                        alertDialogBuilder.setTitle(R.string.miDiarioPersonal_delete_titulo);
                        alertDialogBuilder.setMessage(R.string.miDiarioPersonal_delete_msg);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setNegativeButton(R.string.miDiarioPersonal_delete_no, (dialog, id) -> {
                        });
                        alertDialogBuilder.setPositiveButton(R.string.miDiarioPersonal_delete_si, (dialog, id) -> {
                            // The delete uses idDbRegistro from the intent, which matches the row
                            // loaded above; afterwards onBackButton closes the screen, and
                            // FragmentDiario's refresh on resume drops the entry from the list.
                            try (AdminSQL adminSql = new AdminSQL(getApplicationContext(), "mi_diario", null, 1)) {
                                SQLiteDatabase bddDelete = adminSql.getWritableDatabase();
                                bddDelete.execSQL("DELETE FROM mi_diario where id=?", new Object[]{idDbRegistro});
                                onBackButton();
                            }
                        });
                        // Mostrar el dialog por pantalla
                        alertDialogBuilder.show();
                    });

                    // An empty title or content leaves whatever text the layout gives these views.
                    if(!dbTitulo.equals("")) {
                        miDiarioPersonal_titulo.setText(dbTitulo);
                    }

                    if(!dbContenido.equals("")) {
                        miDiarioPersonal_contenido.setText(dbContenido);
                    }

                    // Parses the "dd/MM/yyyy - HH:mm" form that FragmentDiario writes. Splitting
                    // on " - " keeps the date, and splitting that on "/" gives day, month and
                    // year; a month part "03" parses to 3 and selects R.string.marzo.
                    String[] partesFecha = dbFecha.split(" - ");
                    String[] partesFecha2 = partesFecha[0].split("/");
                    int numeroMes = Integer.parseInt(partesFecha2[1]);
                    // A month outside 1 to 12 matches no branch and leaves stringMes empty.
                    if(numeroMes == 1){
                        stringMes = getResources().getString(R.string.enero);
                    }else if(numeroMes == 2){
                        stringMes = getResources().getString(R.string.febrero);
                    }else if(numeroMes == 3){
                        stringMes = getResources().getString(R.string.marzo);
                    }else if(numeroMes == 4){
                        stringMes = getResources().getString(R.string.abril);
                    }else if(numeroMes == 5){
                        stringMes = getResources().getString(R.string.mayo);
                    }else if(numeroMes == 6){
                        stringMes = getResources().getString(R.string.junio);
                    }else if(numeroMes == 7){
                        stringMes = getResources().getString(R.string.julio);
                    }else if(numeroMes == 8){
                        stringMes = getResources().getString(R.string.agosto);
                    }else if(numeroMes == 9){
                        stringMes = getResources().getString(R.string.septiembre);
                    }else if(numeroMes == 10){
                        stringMes = getResources().getString(R.string.octubre);
                    }else if(numeroMes == 11){
                        stringMes = getResources().getString(R.string.noviembre);
                    }else if(numeroMes == 12){
                        stringMes = getResources().getString(R.string.diciembre);
                    }

                    // Day, month name and year joined by spaces, for example parts "07", "03" and
                    // a year give "07 <marzo text> <year>"; the second view shows the raw stored
                    // date.
                    miDiarioPersonal_fecha1.setText(partesFecha2[0] + " " + stringMes + " " + partesFecha2[2]);
                    miDiarioPersonal_fecha2.setText(dbFecha);

                    // Tapping the title opens the shared edit layout, prefilled with the current
                    // title text.
                    miDiarioPersonal_titulo.setOnClickListener(v -> {

                        AlertDialog popupRegistro = new AlertDialog.Builder(this).create();
                        View viewLayoutInflater = getLayoutInflater().inflate(R.layout.diario_personal_edit_data, null);

                        TextView diarioPersonal_editData_titulo = viewLayoutInflater.findViewById(R.id.diarioPersonal_editData_titulo);
                        ImageView diarioPersonal_editData_btnOk = viewLayoutInflater.findViewById(R.id.diarioPersonal_editData_btnOk);
                        EditText diarioPersonal_editData_et = viewLayoutInflater.findViewById(R.id.diarioPersonal_editData_et);

                        diarioPersonal_editData_titulo.setText(getResources().getString(R.string.miDiarioPersonal_editData_titulo));

                        String currentTitulo = miDiarioPersonal_titulo.getText().toString();
                        if(!currentTitulo.equals("")) {
                            diarioPersonal_editData_et.setText(currentTitulo);
                        } else {
                            diarioPersonal_editData_et.setText("");
                        }

                        diarioPersonal_editData_btnOk.setOnClickListener(v2 -> {

                            String newTitulo = diarioPersonal_editData_et.getText().toString();
                            // Empty input is refused with a toast and the dialog stays open.
                            // Otherwise the column is updated by dbId and the view is set to the
                            // new text before the dialog closes, so the screen matches the table
                            // without a reload.
                            if(!newTitulo.equals("")) {

                                try (AdminSQL adminSqlUpdate = new AdminSQL(this, "mi_diario", null, 1)) {

                                    SQLiteDatabase bddUpdate = adminSqlUpdate.getWritableDatabase();

                                    ContentValues valoresUpdate = new ContentValues();
                                    valoresUpdate.put("titulo", newTitulo);

                                    // The where clause is built from the integer dbId, so no
                                    // selection arguments are passed.
                                    bddUpdate.update("mi_diario", valoresUpdate, "id=" + dbId, null);

                                    miDiarioPersonal_titulo.setText(newTitulo);
                                    popupRegistro.dismiss();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.miDiarioPersonal_editData_error), Toast.LENGTH_SHORT).show();
                            }
                        });

                        popupRegistro.setView(viewLayoutInflater);
                        popupRegistro.show();
                    });

                    // Same flow as the title editor, but it writes the contenido column.
                    miDiarioPersonal_contenido.setOnClickListener(v -> {

                        AlertDialog popupRegistro = new AlertDialog.Builder(this).create();
                        View viewLayoutInflater = getLayoutInflater().inflate(R.layout.diario_personal_edit_data, null);

                        TextView diarioPersonal_editData_titulo = viewLayoutInflater.findViewById(R.id.diarioPersonal_editData_titulo);
                        ImageView diarioPersonal_editData_btnOk = viewLayoutInflater.findViewById(R.id.diarioPersonal_editData_btnOk);
                        EditText diarioPersonal_editData_et = viewLayoutInflater.findViewById(R.id.diarioPersonal_editData_et);

                        diarioPersonal_editData_titulo.setText(getResources().getString(R.string.miDiarioPersonal_editData_contenido));

                        String currentContenido = miDiarioPersonal_contenido.getText().toString();
                        // When the view still shows the miDiarioPersonal_registroContenido text,
                        // the edit box starts empty, so that text is not offered as existing
                        // content.
                        if(!currentContenido.equals("") &&
                           !currentContenido.equals(getResources().getString(R.string.miDiarioPersonal_registroContenido))) {
                            diarioPersonal_editData_et.setText(currentContenido);
                        } else {
                            diarioPersonal_editData_et.setText("");
                        }

                        diarioPersonal_editData_btnOk.setOnClickListener(v2 -> {

                            String newContenido = diarioPersonal_editData_et.getText().toString();
                            if(!newContenido.equals("")) {
                                try (AdminSQL adminSqlUpdate = new AdminSQL(this, "mi_diario", null, 1)) {

                                    SQLiteDatabase bddUpdate = adminSqlUpdate.getWritableDatabase();

                                    ContentValues valoresUpdate = new ContentValues();
                                    valoresUpdate.put("contenido", newContenido);

                                    bddUpdate.update("mi_diario", valoresUpdate, "id=" + dbId, null);

                                    miDiarioPersonal_contenido.setText(newContenido);
                                    popupRegistro.dismiss();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.miDiarioPersonal_editData_error), Toast.LENGTH_SHORT).show();
                            }
                        });

                        popupRegistro.setView(viewLayoutInflater);
                        popupRegistro.show();

                    });

                } else {
                    // No row for this id, so the screen closes without showing anything.
                    finish();
                }

                // The cursor is closed for both branches, before try-with-resources closes the
                // helper.
                consulta.close();
            }

        } else {
            finish();
        }
    }

    /**
     * Single exit path shared by the back callback, the back icon and the delete confirmation.
     */
    private void onBackButton() {
        finish();
    }
}
