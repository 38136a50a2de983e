/*
 * Shows one day of a diet plan as five meals (breakfast, mid-morning, lunch, afternoon snack and
 * dinner), each read from one row of the dias_menus_dietas table that is picked by the "idDB"
 * intent extra. onCreate checks the extra and the saved current day, loads the row, optionally
 * loads a banner and an interstitial ad, and attaches click handlers. Those handlers write changes
 * straight back to the same row: a custom text for a meal, the next catalogue entry for a meal, or
 * marking the day finished. The "seguimiento_dieta" preferences hold the current day and whether
 * the notice panel was dismissed. Every exit path goes through onBackButton, which shows the
 * interstitial first when one has loaded.
 */
package net.quadero.dietadash;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The activity keeps only ad state in fields; everything else is local to onCreate and captured by
 * the listener lambdas, so the values read there (the day id, the current day and the preferences
 * object) stay fixed for the life of this instance.
 */
public class SeguimientoDieta extends AppCompatActivity {

    /**
     * Becomes true only inside onAdLoaded and false again on a load failure. onBackButton reads it
     * to decide whether mInterstitialAd can be shown or the activity should just finish.
     */
    private Boolean checkAds = false;
    /**
     * Set by the load callback; onBackButton touches it only when checkAds is true, which is set
     * in the same callback right after this field.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onRestart() {
        // The lifecycle chain must run before recreate() below.
        super. onRestart();
        // Rebuilding the activity on every return from the background runs onCreate again. The row
        // and the preferences are re-read, so the day's content and the state of the complete
        // button reflect changes made on other screens, and the ads are requested again.
        recreate();
    }

    /**
     * Created enabled (true) so that the system back gesture or key is always intercepted and sent
     * through onBackButton, giving it the same ad-then-finish behaviour as the on-screen back
     * arrow.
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

        // Registering with this activity as lifecycle owner ties the callback to the activity's
        // lifecycle, so it needs no manual removal.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        setContentView(R.layout.seguimiento_dieta_act);

        // Without extras there is no day to show, and the outer else finishes at once.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            SharedPreferences preferencias = getSharedPreferences("seguimiento_dieta", Context.MODE_PRIVATE);
            // The current day of the plan defaults to 1 when it has never been saved; it is
            // advanced only by the complete-day dialog below.
            int diaActual = preferencias.getInt("dia_actual", 1);
            // getInt returns 0 when "idDB" is missing, which the check below treats as invalid.
            int dayId = extras.getInt("idDB");
            // 1 means the user has closed the notice panel; 0 (the default) keeps it visible.
            int avisoDieta = preferencias.getInt("aviso_dieta", 0);

            // A zero in either value ends the screen with the first error message and no database
            // access. A positive day that differs from the current day is still shown, but in
            // read-only mode for completion.
            if (diaActual != 0 && dayId != 0) {
                // The try-with-resources block closes this helper when onCreate leaves it. The
                // listeners below never use it; each opens its own helper when clicked.
                try (AdminSQL admin = new AdminSQL(this, "dias_menus_dietas", null, 1)) {
                    SQLiteDatabase BD = admin.getWritableDatabase();

                    // The row is fetched with select *, so the reads further down depend on the
                    // table's column order rather than on column names.
                    Cursor cAvisoDia = BD.rawQuery("select * from dias_menus_dietas where id='" + dayId + "' limit 1", null);

                    // An unknown id shows the second error and finishes. The else branch is
                    // skipped, so no views are wired and the cursor is still closed at the end of
                    // the try block.
                    if (cAvisoDia.getCount() == 0) {
                        Toast toast = Toast.makeText(this, getResources().getString(R.string.seguimiento_dieta_error_2), Toast.LENGTH_SHORT);
                        toast.show();
                        finish();
                    } else {
                        // The same AdRequest is used for the banner and the interstitial; when ads
                        // are removed neither is requested and checkAds stays false.
                        if (!VGlobal.removeAds) {
                            AdView mAdView = findViewById(R.id.adView);

                            AdRequest adRequest = new AdRequest.Builder().build();
                            mAdView.loadAd(adRequest);

                            // Load an ad.

                            InterstitialAd.load(this, getResources().getString(R.string.admob_inter_app), adRequest,
                                    new InterstitialAdLoadCallback() {
                                        @Override
                                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                            // The callback runs asynchronously, so a back press
                                            // before it arrives finds checkAds false and finishes
                                            // without an ad.
                                            super.onAdLoaded(interstitialAd);
                                            mInterstitialAd = interstitialAd;
                                            checkAds = true;
                                            // The mInterstitialAd reference will be null until
                                            // an ad is loaded.

                                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                @Override
                                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                                    super.onAdFailedToShowFullScreenContent(adError);
                                                    // The activity is closed in both outcomes of showing
                                                    // the ad, because onBackButton leaves finishing to
                                                    // this callback once it has called show().
                                                    finish();
                                                }

                                                @Override
                                                public void onAdDismissedFullScreenContent() {
                                                    super.onAdDismissedFullScreenContent();
                                                    // This is the normal path after the user closes the
                                                    // interstitial that onBackButton opened.
                                                    finish();
                                                }
                                            });

                                        }

                                        @Override
                                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                            super.onAdFailedToLoad(loadAdError);
                                            // Without a loaded ad the screen never tries to show
                                            // one and simply finishes on back.
                                            checkAds = false;
                                        }
                                    });
                        } else {
                            // With ads removed, the banner view is taken out of its container and
                            // the container is collapsed, so it takes no space in the layout.
                            LinearLayout adsLayout = findViewById(R.id.seguimientoDieta_banner_ads);
                            AdView mAdView = findViewById(R.id.adView);
                            adsLayout.removeView(mAdView);
                            adsLayout.setVisibility(View.GONE);
                        }

                        ImageView btnBack = findViewById(R.id.seguimientoDieta_btnBack);
                        ImageView btnComplete = findViewById(R.id.seguimientoDieta_btnComplete);

                        btnBack.setOnClickListener(v -> onBackButton());

                        // Only the day equal to the saved current day can be completed; any other
                        // day gets an invisible (but still space-taking) complete button.
                        if (dayId == diaActual) {
                            btnComplete.setOnClickListener(v -> {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle(getResources().getString(R.string.seguimiento_dieta_completar_dia_titulo));
                                builder.setMessage(getResources().getString(R.string.seguimiento_dieta_completar_dia_contenido));
                                // The dialog can only be closed with one of its two buttons, not
                                // by tapping outside it.
                                builder.setCancelable(false);
                                // The negative button only dismisses the dialog; nothing is
                                // written.
                                builder.setNegativeButton(R.string.salir_de_app_no, (dialog, which) -> {});
                                builder.setPositiveButton(R.string.salir_de_app_si, (dialog, which) -> {
                                    try (AdminSQL admin2 = new AdminSQL(this, "dias_menus_dietas", null, 1)) {
                                        SQLiteDatabase BD2 = admin2.getWritableDatabase();

                                        // The query returns only the rows for this id whose
                                        // dia_finalizado is 1. A count of 1 means the day was
                                        // already completed, which blocks a second increment of
                                        // the current day if the dialog is confirmed twice before
                                        // the screen is rebuilt.
                                        Cursor cDietaDia = BD2.rawQuery("select id,dia_finalizado from dias_menus_dietas where id='" + dayId + "' and dia_finalizado='1'", null);

                                        // Only an exact count of 1 is treated as already done; 0
                                        // falls through to the update.
                                        if (cDietaDia.getCount() == 1) {
                                            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.seguimiento_dieta_dia_ya_completado), Toast.LENGTH_SHORT);
                                            toast.show();
                                        } else {
                                            // A second helper is opened while admin2 is still open
                                            // in the enclosing block; both are closed as their try
                                            // blocks end.
                                            try (AdminSQL admin3 = new AdminSQL(this, "dias_menus_dietas", null, 1)) {
                                                SQLiteDatabase BD3 = admin3.getWritableDatabase();

                                                ContentValues auxAvisoDia = new ContentValues();
                                                auxAvisoDia.put("dia_finalizado", 1);
                                                // The id is concatenated into the where clause and
                                                // no selection arguments are passed.
                                                BD3.update("dias_menus_dietas", auxAvisoDia, "id=" + dayId, null);

                                                SharedPreferences.Editor editor = preferencias.edit();
                                                // The increment uses diaActual as read in onCreate,
                                                // not a fresh read. Example: current day 3 gives 4,
                                                // after which day 4 becomes the only completable day
                                                // and day 3 shows no complete button.
                                                editor.putInt("dia_actual", diaActual + 1);
                                                editor.apply();

                                                // Leaving the screen right after completing lets the
                                                // interstitial show, if one has loaded, before
                                                // finish.
                                                onBackButton();
                                            }
                                        }
                                        // The cursor is closed on both branches, before admin2 is
                                        // closed.
                                        cDietaDia.close();
                                    }
                                });
                                builder.show();
                            });
                        } else {
                            // INVISIBLE rather than GONE keeps the header layout unchanged for
                            // non-current days.
                            btnComplete.setVisibility(View.INVISIBLE);
                        }

                        TextView diaActualTextView = findViewById(R.id.seguimientoDieta_diaActual);

                        ImageView desayunoEditar = findViewById(R.id.seguimientoDieta_desayuno_editar);
                        ImageView desayunoReload = findViewById(R.id.seguimientoDieta_desayuno_reload);
                        TextView desayunoContent = findViewById(R.id.seguimientoDieta_desayuno_contenido);

                        ImageView mediaMananaEditar = findViewById(R.id.seguimientoDieta_mediaManana_editar);
                        ImageView mediaMananaReload = findViewById(R.id.seguimientoDieta_mediaManana_reload);
                        TextView mediaMananaContent = findViewById(R.id.seguimientoDieta_mediaManana_contenido);

                        ImageView comidaEditar = findViewById(R.id.seguimientoDieta_comida_editar);
                        ImageView comidaReload = findViewById(R.id.seguimientoDieta_comida_reload);
                        TextView comidaContent = findViewById(R.id.seguimientoDieta_comida_contenido);

                        ImageView meriendaEditar = findViewById(R.id.seguimientoDieta_merienda_editar);
                        ImageView meriendaReload = findViewById(R.id.seguimientoDieta_merienda_reload);
                        TextView meriendaContent = findViewById(R.id.seguimientoDieta_merienda_contenido);

                        ImageView cenaEditar = findViewById(R.id.seguimientoDieta_cena_editar);
                        ImageView cenaReload = findViewById(R.id.seguimientoDieta_cena_reload);
                        TextView cenaContent = findViewById(R.id.seguimientoDieta_cena_contenido);

                        LinearLayout lnlAviso = findViewById(R.id.seguimientoDieta_lnlAviso);
                        ImageView avisoCerrar = findViewById(R.id.seguimientoDieta_avisoBtnClose);

                        // The notice panel starts visible and is hidden only once the dismissal
                        // has been saved.
                        if (avisoDieta == 1) {
                            lnlAviso.setVisibility(View.GONE);
                        }

                        // Closing the notice saves aviso_dieta = 1, so it stays hidden on this and
                        // every later day, including after the recreate() in onRestart.
                        avisoCerrar.setOnClickListener(v -> {
                            SharedPreferences.Editor editor = preferencias.edit();
                            editor.putInt("aviso_dieta", 1);
                            editor.apply();

                            lnlAviso.setVisibility(View.GONE);
                        });

                        // The header shows the label followed by the row id, e.g. the label then "
                        // 5" for day 5, not the saved current day.
                        diaActualTextView.setText(getResources().getString(R.string.seguimiento_dieta_header_dia_1) + " " + dayId);

                        // The earlier count check guarantees one row, so the cursor is positioned
                        // on it before the positional reads.
                        cAvisoDia.moveToFirst();

                        // The even columns 2 to 10 hold each meal's custom text; the update calls
                        // below write them as the *_editado columns. An empty string means no
                        // custom text.
                        String desayunoString = cAvisoDia.getString(2);
                        String mediaMananaString = cAvisoDia.getString(4);
                        String comidaString = cAvisoDia.getString(6);
                        String meriendaString = cAvisoDia.getString(8);
                        String cenaString = cAvisoDia.getString(10);

                        // The odd columns 3 to 11 hold each meal's index into the matching
                        // listaComidas array (the *_id_lista columns).
                        int desayunoIdLista = cAvisoDia.getInt(3);
                        int mediaMananaIdLista = cAvisoDia.getInt(5);
                        int comidaIdLista = cAvisoDia.getInt(7);
                        int meriendaIdLista = cAvisoDia.getInt(9);
                        int cenaIdLista = cAvisoDia.getInt(11);

                        // listaComidas provides five arrays of string resource ids, one per meal,
                        // which are indexed by the stored values read above.
                        listaComidas listaComidas = new listaComidas();

                        final int[] dietaDesayuno = listaComidas.dietaDesayuno;
                        final int[] dietaMediaManana = listaComidas.dietaMediaManana;
                        final int[] dietaComida = listaComidas.dietaComida;
                        final int[] dietaMerienda = listaComidas.dietaMerienda;
                        final int[] dietaCena = listaComidas.dietaCena;

                        // Custom text has priority; an empty value shows the catalogue entry at
                        // the stored index instead.
                        if (!desayunoString.equals("")) {
                            desayunoContent.setText(desayunoString);
                        } else {
                            desayunoContent.setText(getResources().getString(dietaDesayuno[desayunoIdLista]));
                        }

                        if (!mediaMananaString.equals("")) {
                            mediaMananaContent.setText(mediaMananaString);
                        } else {
                            mediaMananaContent.setText(getResources().getString(dietaMediaManana[mediaMananaIdLista]));
                        }

                        if (!comidaString.equals("")) {
                            comidaContent.setText(comidaString);
                        } else {
                            comidaContent.setText(getResources().getString(dietaComida[comidaIdLista]));
                        }

                        if (!meriendaString.equals("")) {
                            meriendaContent.setText(meriendaString);
                        } else {
                            meriendaContent.setText(getResources().getString(dietaMerienda[meriendaIdLista]));
                        }

                        if (!cenaString.equals("")) {
                            cenaContent.setText(cenaString);
                        } else {
                            // Here the resource id is passed straight to setText(int), which loads
                            // the same string that getResources().getString would return in the
                            // other four branches.
                            cenaContent.setText(dietaCena[cenaIdLista]);
                        }

                        // Opens a text editor for breakfast. The pattern is the same for the four
                        // other meals below, which differ only in title, view and column.
                        desayunoEditar.setOnClickListener(v -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            // The dialog is created first so that its LayoutInflater can inflate
                            // the content view and the OK listener can dismiss it. setView and
                            // show come last, after the view is fully wired.
                            AlertDialog dialog = builder.create();
                            LayoutInflater inflater = dialog.getLayoutInflater();
                            // A null parent means the inflated root gets no parent layout params;
                            // the dialog supplies its own frame through setView.
                            final View dialogView = inflater.inflate(R.layout.seguimiento_dieta_mod_menu, null);

                            TextView modTitle = dialogView.findViewById(R.id.seguimientoDieta_modMenu_tvTitulo);
                            EditText modContent = dialogView.findViewById(R.id.seguimientoDieta_modMenu_etContenido);
                            ImageView modOk = dialogView.findViewById(R.id.seguimientoDieta_modMenu_btnOk);

                            modTitle.setText(getResources().getString(R.string.desayuno));
                            // The editor starts from whatever the meal view currently shows,
                            // whether that is custom text or the catalogue entry.
                            modContent.setText(desayunoContent.getText().toString());

                            modOk.setOnClickListener(v12 -> {
                                String edit = modContent.getText().toString();

                                // Empty input does nothing and leaves the dialog open. As a
                                // result, custom text can be cleared only through the reload
                                // button, which writes an empty string.
                                if (!edit.equals("")) {
                                    try (AdminSQL admin6 = new AdminSQL(SeguimientoDieta.this, "dias_menus_dietas", null, 1)) {
                                        SQLiteDatabase BD6 = admin6.getWritableDatabase();

                                        ContentValues contentValues6 = new ContentValues();
                                        contentValues6.put("desayuno_editado", edit);

                                        // Only the custom-text column changes; the stored
                                        // catalogue index is kept, so a later reload continues
                                        // from it.
                                        BD6.update("dias_menus_dietas", contentValues6, "id=" + dayId, null);

                                        // The view is updated directly from the entered text,
                                        // without reading the row again.
                                        desayunoContent.setText(edit);
                                        dialog.dismiss();
                                    }
                                }
                            });

                            dialog.setView(dialogView);
                            dialog.show();
                        });

                        // Moves breakfast to the next catalogue entry and discards any custom
                        // text. The other four reload handlers repeat this for their own column
                        // and array.
                        desayunoReload.setOnClickListener(v -> {
                            try (AdminSQL admin6 = new AdminSQL(SeguimientoDieta.this, "dias_menus_dietas", null, 1)) {
                                SQLiteDatabase BD6 = admin6.getWritableDatabase();
                                listaComidas listaDesayuno = new listaComidas();
                                final int[] dietaDesayuno6 = listaDesayuno.dietaDesayuno;

                                // The index is read again here instead of using desayunoIdLista
                                // from onCreate, because earlier reload clicks on this screen may
                                // have changed it.
                                Cursor cDesayuno = BD6.rawQuery("select desayuno_id_lista from dias_menus_dietas where id='" + dayId + "'", null);
                                cDesayuno.moveToFirst();
                                int checkDesayuno = cDesayuno.getInt(0);
                                cDesayuno.close();

                                // longArray is the highest valid index. Past it, selection wraps
                                // to 1, not 0, so index 0 is never chosen by this cycle. Example:
                                // with 5 entries, longArray is 4; a stored 3 gives 4 and a stored
                                // 4 gives 1.
                                int longArray = dietaDesayuno6.length - 1;
                                int selectContent;
                                if ((checkDesayuno + 1) > longArray) {
                                    selectContent = 1;
                                } else {
                                    selectContent = checkDesayuno + 1;
                                }

                                ContentValues contentValues6 = new ContentValues();
                                // The custom text is cleared together with the new index, so the
                                // display rule in onCreate (empty text means a catalogue entry)
                                // shows the same entry after the screen is rebuilt.
                                contentValues6.put("desayuno_editado", "");
                                contentValues6.put("desayuno_id_lista", selectContent);

                                BD6.update("dias_menus_dietas", contentValues6, "id=" + dayId, null);
                                // The view shows the newly chosen entry at once; the stored row
                                // and the view now agree.
                                desayunoContent.setText(getResources().getString(dietaDesayuno6[selectContent]));
                            }
                        });

                        // Same flow as the breakfast editor, writing media_manana_editado.
                        mediaMananaEditar.setOnClickListener(v -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            AlertDialog dialog = builder.create();
                            LayoutInflater inflater = dialog.getLayoutInflater();
                            final View dialogView = inflater.inflate(R.layout.seguimiento_dieta_mod_menu, null);

                            TextView modTitle = dialogView.findViewById(R.id.seguimientoDieta_modMenu_tvTitulo);
                            EditText modContent = dialogView.findViewById(R.id.seguimientoDieta_modMenu_etContenido);
                            ImageView modOk = dialogView.findViewById(R.id.seguimientoDieta_modMenu_btnOk);

                            modTitle.setText(getResources().getString(R.string.media_manana));
                            modContent.setText(mediaMananaContent.getText().toString());

                            modOk.setOnClickListener(v13 -> {
                                String edit = modContent.getText().toString();

                                if (!edit.equals("")) {
                                    try (AdminSQL admin6 = new AdminSQL(SeguimientoDieta.this, "dias_menus_dietas", null, 1)) {
                                        SQLiteDatabase BD6 = admin6.getWritableDatabase();

                                        ContentValues contentValues6 = new ContentValues();
                                        contentValues6.put("media_manana_editado", edit);

                                        BD6.update("dias_menus_dietas", contentValues6, "id=" + dayId, null);

                                        mediaMananaContent.setText(edit);
                                        dialog.dismiss();
                                    }
                                }
                            });

                            dialog.setView(dialogView);
                            dialog.show();
                        });

                        // Same cycling as breakfast over dietaMediaManana, storing into
                        // media_manana_id_lista and clearing media_manana_editado.
                        mediaMananaReload.setOnClickListener(v -> {
                            try (AdminSQL admin6 = new AdminSQL(SeguimientoDieta.this, "dias_menus_dietas", null, 1)) {
                                SQLiteDatabase BD6 = admin6.getWritableDatabase();
                                listaComidas listaMediaManana = new listaComidas();
                                final int[] dietaMediaManana6 = listaMediaManana.dietaMediaManana;

                                Cursor cMediaManana = BD6.rawQuery("select media_manana_id_lista from dias_menus_dietas where id='" + dayId + "'", null);
                                cMediaManana.moveToFirst();
                                int checkMediaManana = cMediaManana.getInt(0);
                                cMediaManana.close();

                                int longArray = dietaMediaManana6.length - 1;
                                int selectContent;
                                // Wraps to 1 once the next index would pass the last element of
                                // the mid-morning array.
                                if ((checkMediaManana + 1) > longArray) {
                                    selectContent = 1;
                                } else {
                                    selectContent = checkMediaManana + 1;
                                }

                                ContentValues contentValues6 = new ContentValues();
                                contentValues6.put("media_manana_editado", "");
                                contentValues6.put("media_manana_id_lista", selectContent);

                                BD6.update("dias_menus_dietas", contentValues6, "id=" + dayId, null);
                                mediaMananaContent.setText(getResources().getString(dietaMediaManana6[selectContent]));
                            }
                        });

                        // Same editor flow for lunch, saving to comida_editado.
                        comidaEditar.setOnClickListener(v -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            AlertDialog dialog = builder.create();
                            LayoutInflater inflater = dialog.getLayoutInflater();
                            final View dialogView = inflater.inflate(R.layout.seguimiento_dieta_mod_menu, null);

                            TextView modTitle = dialogView.findViewById(R.id.seguimientoDieta_modMenu_tvTitulo);
                            EditText modContent = dialogView.findViewById(R.id.seguimientoDieta_modMenu_etContenido);
                            ImageView modOk = dialogView.findViewById(R.id.seguimientoDieta_modMenu_btnOk);

                            modTitle.setText(getResources().getString(R.string.comida));
                            modContent.setText(comidaContent.getText().toString());

                            modOk.setOnClickListener(v14 -> {
                                String edit = modContent.getText().toString();

                                if (!edit.equals("")) {
                                    try (AdminSQL admin6 = new AdminSQL(SeguimientoDieta.this, "dias_menus_dietas", null, 1)) {
                                        SQLiteDatabase BD6 = admin6.getWritableDatabase();

                                        ContentValues contentValues6 = new ContentValues();
                                        contentValues6.put("comida_editado", edit);

                                        BD6.update("dias_menus_dietas", contentValues6, "id=" + dayId, null);

                                        comidaContent.setText(edit);
                                        dialog.dismiss();
                                    }
                                }
                            });

                            dialog.setView(dialogView);
                            dialog.show();
                        });

                        // Lunch reload: reads comida_id_lista, advances it with wrap to 1, and
                        // clears comida_editado.
                        comidaReload.setOnClickListener(v -> {
                            try (AdminSQL admin6 = new AdminSQL(SeguimientoDieta.this, "dias_menus_dietas", null, 1)) {
                                SQLiteDatabase BD6 = admin6.getWritableDatabase();
                                listaComidas listaComida = new listaComidas();
                                final int[] dietaComida6 = listaComida.dietaComida;

                                Cursor cComida = BD6.rawQuery("select comida_id_lista from dias_menus_dietas where id='" + dayId + "'", null);
                                cComida.moveToFirst();
                                int checkComida = cComida.getInt(0);
                                cComida.close();

                                int longArray = dietaComida6.length - 1;
                                int selectContent;
                                // The boundary comes from dietaComida's own length, so each meal
                                // cycles through its own catalogue size.
                                if ((checkComida + 1) > longArray) {
                                    selectContent = 1;
                                } else {
                                    selectContent = checkComida + 1;
                                }

                                ContentValues contentValues6 = new ContentValues();
                                contentValues6.put("comida_editado", "");
                                contentValues6.put("comida_id_lista", selectContent);

                                BD6.update("dias_menus_dietas", contentValues6, "id=" + dayId, null);
                                comidaContent.setText(getResources().getString(dietaComida6[selectContent]));
                            }
                        });

                        // Same editor flow for the afternoon snack, saving to merienda_editado.
                        meriendaEditar.setOnClickListener(v -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            AlertDialog dialog = builder.create();
                            LayoutInflater inflater = dialog.getLayoutInflater();
                            final View dialogView = inflater.inflate(R.layout.seguimiento_dieta_mod_menu, null);

                            TextView modTitle = dialogView.findViewById(R.id.seguimientoDieta_modMenu_tvTitulo);
                            EditText modContent = dialogView.findViewById(R.id.seguimientoDieta_modMenu_etContenido);
                            ImageView modOk = dialogView.findViewById(R.id.seguimientoDieta_modMenu_btnOk);

                            modTitle.setText(getResources().getString(R.string.merienda));
                            modContent.setText(meriendaContent.getText().toString());

                            modOk.setOnClickListener(v15 -> {
                                String edit = modContent.getText().toString();

                                if (!edit.equals("")) {
                                    try (AdminSQL admin6 = new AdminSQL(SeguimientoDieta.this, "dias_menus_dietas", null, 1)) {
                                        SQLiteDatabase BD6 = admin6.getWritableDatabase();

                                        ContentValues contentValues6 = new ContentValues();
                                        contentValues6.put("merienda_editado", edit);

                                        BD6.update("dias_menus_dietas", contentValues6, "id=" + dayId, null);

                                        meriendaContent.setText(edit);
                                        dialog.dismiss();
                                    }
                                }
                            });

                            dialog.setView(dialogView);
                            dialog.show();
                        });

                        // Afternoon snack reload over dietaMerienda, updating merienda_id_lista
                        // and clearing merienda_editado.
                        meriendaReload.setOnClickListener(v -> {
                            try (AdminSQL admin6 = new AdminSQL(SeguimientoDieta.this, "dias_menus_dietas", null, 1)) {
                                SQLiteDatabase BD6 = admin6.getWritableDatabase();
                                listaComidas listaMerienda = new listaComidas();
                                final int[] dietaMerienda6 = listaMerienda.dietaMerienda;

                                Cursor cMerienda = BD6.rawQuery("select merienda_id_lista from dias_menus_dietas where id='" + dayId + "'", null);
                                cMerienda.moveToFirst();
                                int checkMerienda = cMerienda.getInt(0);
                                cMerienda.close();

                                int longArray = dietaMerienda6.length - 1;
                                int selectContent;
                                // Wraps to 1 past the last index of the afternoon snack array.
                                if ((checkMerienda + 1) > longArray) {
                                    selectContent = 1;
                                } else {
                                    selectContent = checkMerienda + 1;
                                }

                                ContentValues contentValues6 = new ContentValues();
                                contentValues6.put("merienda_editado", "");
                                contentValues6.put("merienda_id_lista", selectContent);

                                BD6.update("dias_menus_dietas", contentValues6, "id=" + dayId, null);
                                meriendaContent.setText(getResources().getString(dietaMerienda6[selectContent]));
                            }
                        });

                        // Same editor flow for dinner, saving to cena_editado.
                        cenaEditar.setOnClickListener(v -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            AlertDialog dialog = builder.create();
                            LayoutInflater inflater = dialog.getLayoutInflater();
                            final View dialogView = inflater.inflate(R.layout.seguimiento_dieta_mod_menu, null);

                            TextView modTitle = dialogView.findViewById(R.id.seguimientoDieta_modMenu_tvTitulo);
                            EditText modContent = dialogView.findViewById(R.id.seguimientoDieta_modMenu_etContenido);
                            ImageView modOk = dialogView.findViewById(R.id.seguimientoDieta_modMenu_btnOk);

                            modTitle.setText(getResources().getString(R.string.cena));
                            modContent.setText(cenaContent.getText().toString());

                            modOk.setOnClickListener(v16 -> {
                                String edit = modContent.getText().toString();

                                if (!edit.equals("")) {
                                    try (AdminSQL admin6 = new AdminSQL(SeguimientoDieta.this, "dias_menus_dietas", null, 1)) {
                                        SQLiteDatabase BD6 = admin6.getWritableDatabase();

                                        ContentValues contentValues6 = new ContentValues();
                                        contentValues6.put("cena_editado", edit);

                                        BD6.update("dias_menus_dietas", contentValues6, "id=" + dayId, null);

                                        cenaContent.setText(edit);
                                        dialog.dismiss();
                                    }
                                }
                            });

                            dialog.setView(dialogView);
                            dialog.show();
                        });

                        // Dinner reload. Unlike the initial display, it resolves the new entry
                        // through getResources().getString, with the same result.
                        cenaReload.setOnClickListener(v -> {
                            try (AdminSQL admin6 = new AdminSQL(SeguimientoDieta.this, "dias_menus_dietas", null, 1)) {
                                SQLiteDatabase BD6 = admin6.getWritableDatabase();
                                listaComidas listaCena = new listaComidas();
                                final int[] dietaCena6 = listaCena.dietaCena;

                                Cursor cCena = BD6.rawQuery("select cena_id_lista from dias_menus_dietas where id='" + dayId + "'", null);
                                cCena.moveToFirst();
                                int checkCena = cCena.getInt(0);
                                cCena.close();

                                int longArray = dietaCena6.length - 1;
                                int selectContent;
                                // Wraps to 1 past the last index of the dinner array.
                                if ((checkCena + 1) > longArray) {
                                    selectContent = 1;
                                } else {
                                    selectContent = checkCena + 1;
                                }

                                ContentValues contentValues6 = new ContentValues();
                                contentValues6.put("cena_editado", "");
                                contentValues6.put("cena_id_lista", selectContent);

                                BD6.update("dias_menus_dietas", contentValues6, "id=" + dayId, null);
                                cenaContent.setText(getResources().getString(dietaCena6[selectContent]));
                            }
                        });
                    }
                    // The first cursor is closed only after all listeners are attached; none of
                    // them reads from it, since each one runs its own query when clicked.
                    cAvisoDia.close();
                }
            } else {
                // Reached when the day id extra is missing or zero, or the saved current day is 0.
                Toast toast = Toast.makeText(this, getResources().getString(R.string.seguimiento_dieta_error_1), Toast.LENGTH_SHORT);
                toast.show();
                finish();
            }
        } else {
            // Without extras nothing is loaded and the screen closes at once, with no message.
            finish();
        }
    }

    /**
     * The single exit path for both back buttons and for day completion. When ads are enabled and
     * an interstitial has loaded, the activity stays open until the full-screen callback calls
     * finish; otherwise it finishes right away.
     */
    private void onBackButton() {
        if (!VGlobal.removeAds) {
            if (checkAds) {
                // finish() is not called here on purpose: the FullScreenContentCallback set in
                // onAdLoaded finishes the activity after the ad is dismissed or fails to show.
                mInterstitialAd.show(SeguimientoDieta.this);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}
