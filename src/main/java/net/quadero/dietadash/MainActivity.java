/*
 * Hosts the app's main screens: a bottom navigation bar swaps fragments in the nav_host_fragment
 * container, and its last entry opens a dialog of further options and activities. At creation it
 * first settles the ad banner. A stored purchase hides it, a stored consent loads ads at once, and
 * otherwise the User Messaging Platform is asked for consent before ads load. loadAds and noAds
 * record the outcome in VGlobal.removeAds, which other screens read for their own banners. It also
 * counts creations in the valorar_app preferences and, from the third on, offers an in-app review
 * until the user opts out.
 */
package net.quadero.dietadash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class MainActivity extends AppCompatActivity {
    /**
     * Enabled permanently, so every back press goes to the exit confirmation instead of closing
     * the activity directly.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            onBackButton();
        }
    };
    /**
     * Kept as a field because both the update callback and loadFormUMP read its consent status
     * after requestConsentInfoUpdate fills it.
     */
    private ConsentInformation consentInformation;

    /**
     * Public method that replaces the container with a fresh FragmentProgreso. Unlike loadFragment
     * it has no null check, because the fragment is always built here.
     */
    public void updateProgreso(){
        FragmentProgreso fragmentProgreso = new FragmentProgreso();
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentProgreso).commit();
    }

    private void initUMP(){

        // Consent is requested with the under-age tag set to false. On success, an available form
        // goes to loadFormUMP; otherwise ads load directly. On failure neither path runs, so no ad
        // is requested and VGlobal.removeAds keeps whatever value it had.
        ConsentRequestParameters parameters = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();


        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                parameters,
                () -> {
                    // Fue exitoso y puedes cargar la disponibilidad del formulario..
                    if (consentInformation.isConsentFormAvailable()) {
                        loadFormUMP();
                        Log.d("PROBANDO_ADS_APP","Admob: Formulario disponible..");
                    }else{
                        Log.d("PROBANDO_ADS_APP","Admob: Formulario no disponible..");
                        loadAds();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                        // Error al intentar obtener información de consentimiento..
                    }
                });

    }

    /**
     * Loads the consent form. OBTAINED, NOT_REQUIRED and UNKNOWN all load ads, but only OBTAINED
     * and NOT_REQUIRED store consentAdsAdmob=true. From then on onCreate skips UMP entirely.
     */
    private void loadFormUMP(){
        // One editor is created here and reused by every branch, including the callback that runs
        // after the form closes. Each branch calls apply after its put.
        SharedPreferences sharedPreferencesAds = getSharedPreferences("adsPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferencesAds.edit();
        UserMessagingPlatform.loadConsentForm(
                this,
                // Aqui si obtuvo una respuesta exitosa y puedes mostrar el formulario..
                (ConsentForm consentForm) -> {

                    // The form is shown only while consent is still REQUIRED. Any other status is
                    // handled at once without showing it.
                    if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        Log.d("PROBANDO_ADS_APP", "Admob: Cargando el formulario de consentimiento..");
                        consentForm.show(MainActivity.this,
                                // Aqui cerró el formulario y debes comprobar de nuevo el consentimiento..
                                (FormError formError) ->{

                                    // Runs after the user closes the form. If the status is still
                                    // REQUIRED, the last branch loads and shows the form again,
                                    // and this repeats until the status changes.
                                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                        // App can start requesting ads.
                                        Log.d("PROBANDO_ADS_APP","OBTAINED");
                                        editor.putBoolean("consentAdsAdmob", true);
                                        editor.apply();
                                        loadAds();
                                    }else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                                        // Pedir que se cargen los anuncios..
                                        Log.d("PROBANDO_ADS_APP","NOT_REQUIRED");
                                        editor.putBoolean("consentAdsAdmob", true);
                                        editor.apply();
                                        loadAds();
                                    }else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                                        Log.d("PROBANDO_ADS_APP","UNKNOWN");
                                        editor.putBoolean("consentAdsAdmob", false);
                                        editor.apply();
                                        loadAds();
                                    }else{
                                        loadFormUMP();
                                    }

                                });
                    }else{
                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            // App can start requesting ads.
                            Log.d("PROBANDO_ADS_APP","OBTAINED");
                            editor.putBoolean("consentAdsAdmob", true);
                            editor.apply();
                            loadAds();
                        }else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            // Pedir que se cargen los anuncios..
                            Log.d("PROBANDO_ADS_APP","NOT_REQUIRED");
                            editor.putBoolean("consentAdsAdmob", true);
                            editor.apply();
                            loadAds();
                        }else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                            Log.d("PROBANDO_ADS_APP","UNKNOWN");
                            editor.putBoolean("consentAdsAdmob", false);
                            editor.apply();
                            loadAds();
                        }else{
                            loadFormUMP();
                        }

                    }
                },
                (FormError loadAndShowError) ->{
                    // Error al cargar o mostrar el forumulario..
                    Log.d("PROBANDO_ADS_APP","Admob: Error de formulario..");
                }
        );
    }

    /**
     * Requests a banner ad for the adView in activity_main and records in VGlobal.removeAds that
     * ads are active. Screens such as ListaCompra then load their own banner too.
     */
    private void loadAds(){
        // Cargar los anuncios..

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        VGlobal.removeAds = false;
        Log.d("PROBANDO_ADS_APP","Cargando Ads..");
    }

    /**
     * Removes the adView from its container and collapses the container. It then sets
     * VGlobal.removeAds so other screens hide their banners as well.
     */
    private void noAds(){

        LinearLayout lnl = findViewById(R.id.fragmentContainer_bannerAds);
        lnl.removeView(findViewById(R.id.adView));
        lnl.setVisibility(View.GONE);
        VGlobal.removeAds = true;
        Log.d("PROBANDO_ADS_APP","Remove-Ads activado..");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Implementacion para hacer que el back ahora funcione.

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // Cargamos el layout correspondiente.

        setContentView(R.layout.activity_main);

        // Obtenemos las preferences de compras para cargar el fragment banner de ads o eliminarlo.

        SharedPreferences preferences = getSharedPreferences("comprasApp", Context.MODE_PRIVATE);
        // removeAds comes from the comprasApp preferences and defaults to false, so showing ads is
        // the starting state. The options dialog below also uses this value to hide its remove-ads
        // entry.
        boolean removeAds = preferences.getBoolean("removeAds", false);

        // Verificamos si el consentimiento se ah dado o no.

        SharedPreferences sharedPreferencesAds = getSharedPreferences("adsPreferences", Context.MODE_PRIVATE);
        // consentAdsAdmob defaults to false, so a first launch always goes through initUMP unless
        // ads were removed.
        boolean consentimiento = sharedPreferencesAds.getBoolean("consentAdsAdmob", false);

        // A purchase takes priority over consent: when removeAds is true, no consent request is
        // made at all.
        if(!removeAds){
            if(consentimiento){
                Log.d("PROBANDO_ADS_APP","El consentimiento ya fue dado anteriormente..");
                loadAds();
            }else{
                initUMP();
            }
        }else{
            noAds();
        }

        // Cargamos el fragment inicial..

        // After a rotation the fragment manager brings back the screen that was shown.
        if (savedInstanceState == null) loadFragment(new FragmentInicio());

        // Each selection builds a new fragment and replaces the current one. The listener returns
        // true for every item, so the bar marks it as selected, including the options entry that
        // only opens a dialog.
        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view);
        bottomNavigationView.setOnItemSelectedListener((menuItem)->{

            if(menuItem.getItemId() == R.id.nav_inicio){

                loadFragment(new FragmentInicio());

            }else if(menuItem.getItemId() == R.id.nav_progreso) {

                loadFragment(new FragmentProgreso());

            }else if(menuItem.getItemId() == R.id.nav_notificaciones) {

                loadFragment(new FragmentNotificaciones());

            }else if(menuItem.getItemId() == R.id.nav_mas) {

                // The options dialog is rebuilt from its layout on every tap, so each entry gets
                // fresh listeners bound to this dialog.
                AlertDialog fragmentMas = new AlertDialog.Builder(this).create();

                View vistaFragment = getLayoutInflater().inflate(R.layout.mas_opciones, null);

                LinearLayout deleteAds = vistaFragment.findViewById(R.id.masOpciones_lnl_deleteAds);
                LinearLayout explicacion = vistaFragment.findViewById(R.id.masOpciones_lnl_explicacionDieta);
                LinearLayout diario = vistaFragment.findViewById(R.id.masOpciones_lnl_diarioPersonal);
                LinearLayout listaCompras = vistaFragment.findViewById(R.id.masOpciones_lnl_listaCompras);
                LinearLayout copiaSeguridad = vistaFragment.findViewById(R.id.masOpciones_lnl_copiaSeguridad);
                LinearLayout otraDieta = vistaFragment.findViewById(R.id.masOpciones_lnl_otrasDietas);
                LinearLayout valorarApp = vistaFragment.findViewById(R.id.masOpciones_lnl_evaluarApp);
                LinearLayout politicaPrivacidad = vistaFragment.findViewById(R.id.masOpciones_lnl_politicasPrivacidad);

                // removeAds here is the value read when the activity was created.
                if(removeAds){
                    // Removemos la opción para eliminar ahora ..
                    deleteAds.setVisibility(View.GONE);
                }

                // Entries that load a fragment dismiss the dialog first. The two that start
                // another activity leave it open, so it is still showing on return.
                deleteAds.setOnClickListener((view)->{
                    fragmentMas.dismiss();
                    loadFragment(new FragmentDeleteAds());
                });

                explicacion.setOnClickListener((view)->{
                    fragmentMas.dismiss();
                    loadFragment(new FragmentExplicacion());
                });

                diario.setOnClickListener((view)->{
                    fragmentMas.dismiss();
                    loadFragment(new FragmentDiario());
                });

                listaCompras.setOnClickListener((view)->{
                    fragmentMas.dismiss();
                    loadFragment(new FragmentListaCompra());
                });

                copiaSeguridad.setOnClickListener((view)->{
                    Intent iCopseg = new Intent(MainActivity.this, CopiaSeguridad.class);
                    startActivity(iCopseg);
                });

                politicaPrivacidad.setOnClickListener((view)->{
                    Intent iPpsPrivacidad = new Intent(MainActivity.this, PoliticasPrivacidad.class);
                    startActivity(iPpsPrivacidad);
                });

                otraDieta.setOnClickListener((view)->{
                    fragmentMas.dismiss();
                    loadFragment(new FragmentOtraDieta());
                });

                valorarApp.setOnClickListener((view)->{

                    AlertDialog confirmacion = new AlertDialog.Builder(this).create();

                    View valorar = getLayoutInflater().inflate(R.layout.valoracion_app,null);

                    RatingBar ratingBar = valorar.findViewById(R.id.valoracionApp_estrellas);
                    Button ok = valorar.findViewById(R.id.valoracionApp_btnOk);

                    ok.setOnClickListener((view2)->{

                        // Acción por cerrar el dialog e ir a la web para ver los comentarios.

                        // Aqui dejamos la idea del Dialog inicial y cargamos otro..

                        confirmacion.setContentView(R.layout.valoracion_app_ok);

                        // Casting the float rating to int drops the fraction. For example, 4.5
                        // becomes 4 and opens the store page, while 3.5 becomes 3 and opens
                        // nothing.
                        int puntuacion = (int) ratingBar.getRating();

                        if(puntuacion>=4){
                            // Vamos a la web.
                            Intent web = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=net.quadero.dietadash"));
                            startActivity(web);
                        }

                        // The options dialog closes whatever the rating, while the confirmation
                        // stays open with the valoracion_app_ok layout set just above.
                        fragmentMas.dismiss();

                    });

                    confirmacion.setView(valorar);
                    confirmacion.show();

                });

                fragmentMas.setView(vistaFragment);
                fragmentMas.show();

            }

            return true;
        });

        // Implementando In-App Review..

        SharedPreferences sharedPreferences = getSharedPreferences("valorar_app", Context.MODE_PRIVATE);

        // contador counts creations of this activity, and rotations count too because onCreate
        // runs again for them. It is read before being incremented below.
        int contador = sharedPreferences.getInt("contador",0);

        boolean no_molestar = sharedPreferences.getBoolean("no_molestar",false);

        // Once no_molestar is true the whole block is skipped, so the counter stops growing and
        // the review is never offered again.
        if(!no_molestar){

            SharedPreferences.Editor editor = sharedPreferences.edit();

            // The check uses the value from before this creation's increment. Counts 0 and 1 pass
            // by, and the third creation, with 2 stored, is the first to request the review flow.
            if(contador>=2) {

                // Mostramos la review..

                ReviewManager manager = ReviewManagerFactory.create(this);
                // requestReviewFlow runs asynchronously. The counter is incremented and saved
                // below right away, without waiting for this result.
                Task<ReviewInfo> request = manager.requestReviewFlow();

                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(@NonNull Task<ReviewInfo> task) {

                        if (task.isSuccessful()){
                            // obtiene informacion de la reseña..
                            // se inicia la reseña ahora..

                            ReviewInfo reviewInfo = task.getResult();

                            Log.d("Review:", "Se ha cargado la instancia para la review..");

                            // A custom dialog asks first, so the review flow launches only when
                            // the user taps its ok button.
                            AlertDialog newFlow = new AlertDialog.Builder(MainActivity.this).create();

                            View newView = getLayoutInflater().inflate(R.layout.valoracion_app_popup_nostar, null);
                            Button ok = newView.findViewById(R.id.valoracionApp_btnOk);
                            TextView otroMomento = newView.findViewById(R.id.valorarApp_otroMomento);
                            TextView noMolestarMas = newView.findViewById(R.id.valorarApp_noMolestarMas);

                            ok.setOnClickListener((view)->{
                                if (reviewInfo != null) {
                                    Log.d("Review:", "ReviewInfo: OK..");
                                    // The flow uses the ReviewInfo from the earlier request. Only
                                    // a successful completion stores no_molestar and swaps in the
                                    // valoracion_app_ok layout; a failure is only logged.
                                    Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
                                    flow.addOnCompleteListener(task2 -> {
                                        if(task2.isSuccessful()) {
                                            Log.d("Review:","La rese\u00f1a ha sido publicada..");
                                            newFlow.setContentView(R.layout.valoracion_app_ok);
                                            editor.putBoolean("no_molestar", true);
                                            editor.apply();
                                        }else{
                                            Log.d("Review:","No se ha publicado la rese\u00f1a..");
                                        }
                                    });
                                }
                            });

                            // Dismissing without storing no_molestar means the prompt returns on
                            // the next creation, since the counter is already past 2.
                            otroMomento.setOnClickListener((view)->{
                                newFlow.dismiss();
                            });

                            // Opting out stores no_molestar, which makes every later onCreate skip
                            // the review block.
                            noMolestarMas.setOnClickListener((view)->{
                                editor.putBoolean("no_molestar", true);
                                editor.apply();
                                newFlow.dismiss();
                            });

                            newFlow.setView(newView);
                            newFlow.show();

                        }else{
                            Log.d("Review:","No se ha podido cargar la instancia de review..");
                        }

                    }
                });

            }

            // Runs on every creation while no_molestar is false, whether or not the review was
            // requested.
            contador++;
            editor.putInt("contador",contador);
            editor.apply();
        }

    }

    /**
     * Asks before leaving. The dialog is not cancelable, so tapping outside does nothing and only
     * the yes button finishes the activity.
     */
    private void onBackButton(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.salir_de_app_titulo);
        builder.setMessage(R.string.salir_de_app_msg);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.salir_de_app_no, (DialogInterface dialog, int seleccion) -> {
            //Nada...
        });
        builder.setPositiveButton(R.string.salir_de_app_si, (DialogInterface dialog, int seleccion) -> {
            finish();
        });
        builder.show();
    }

    /**
     * Swaps the given fragment into nav_host_fragment with replace, dropping the one shown. No
     * back-stack entry is added, and the back callback always opens the exit dialog anyway.
     */
    private void loadFragment(Fragment fragment){

        if(null!=fragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.nav_host_fragment, fragment).commit();
        }

    }

}
