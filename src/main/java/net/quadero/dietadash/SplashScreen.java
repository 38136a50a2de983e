/*
 * Shows a splash layout for 1.5 seconds while it migrates old notification settings and refreshes
 * the stored ad-free purchase flag, then opens MainActivity and closes itself. On create,
 * checkOldPreferences runs synchronously, cancelling alarms tied to the old preference files and
 * copying a few values into dbNotificaciones. checkBuy then starts an asynchronous Play Billing
 * query whose result lands in the comprasApp preference under removeAds. consumirCompra uses the
 * same connect-then-query pattern to consume a purchase and clear that flag, and both billing
 * methods replace the billingClient field with a new client on every call.
 */
package net.quadero.dietadash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.File;

public class SplashScreen extends AppCompatActivity {
    /**
     * Reassigned by checkBuy and consumirCompra; the query and consume callbacks read this field
     * when they run, so they use whichever client was built last.
     */
    private BillingClient billingClient;

    /**
     * Enabled callback with an empty handler, so pressing back does nothing while the splash is
     * showing.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {}
    };

    /**
     * Connects to billing and, once setup finishes, queries owned in-app purchases to set
     * removeAds in comprasApp. A failed query or an empty list writes false. Otherwise each
     * purchase matching idItem writes true if PURCHASED and false in any other state, so with
     * several matches the last one wins; if none match, the earlier stored value is kept. The
     * write happens after this method has returned.
     */
    private void checkBuy(String idItem) {
        // The purchases-updated listener is empty because this client only reads existing
        // purchases; enablePendingPurchases lets purchases still awaiting payment be returned,
        // which is why the state is checked below.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, list) -> {

                }).build();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The editor is created before the query so the callback can write through it;
                // apply() saves to disk asynchronously.
                SharedPreferences comprasApp = getSharedPreferences("comprasApp", MODE_PRIVATE);
                SharedPreferences.Editor editorCompras = comprasApp.edit();
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                billingClient.queryPurchasesAsync(
                        queryPurchasesParams,
                        (billingResult1, list) -> {
                            if (billingResult1.getResponseCode() != BillingClient.BillingResponseCode.OK || list.size() == 0) {
                                Log.d("PROBANDO-APP", "No has comprado el noAds");
                                editorCompras.putBoolean("removeAds", false);
                                editorCompras.apply();
                                return;
                            }
                            for (Purchase purchase : list) {
                                // Only the first product id of each purchase is compared with
                                // idItem.
                                if (purchase.getProducts().get(0).equals(idItem)) {
                                    // A pending or unspecified purchase falls to the else branch
                                    // and clears the flag.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        Log.d("PROBANDO-APP", "NoAds: True");
                                        editorCompras.putBoolean("removeAds", true);
                                        editorCompras.apply();
                                    } else {
                                        Log.d("PROBANDO-APP", "NoAds: False");
                                        editorCompras.putBoolean("removeAds", false);
                                        editorCompras.apply();
                                    }
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Consumes every owned in-app purchase whose first product id equals idItem and, for each
     * consume that returns response code 0 (OK), writes removeAds as false. Nothing is written
     * when the query fails, returns an empty list or has no match, or when a consume fails.
     * Consuming lets the same product be bought again.
     */
    void consumirCompra(String idItem) {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, list) -> {

                }).build();
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                SharedPreferences comprasApp = getSharedPreferences("comprasApp", MODE_PRIVATE);
                SharedPreferences.Editor editorCompras = comprasApp.edit();
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                billingClient.queryPurchasesAsync(
                        queryPurchasesParams,
                        (billingResult1, list) -> {
                            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && list.size() != 0) {
                                for (Purchase purchase : list) {
                                    if (purchase.getProducts().get(0).equals(idItem)) {
                                        // The token identifies this specific purchase to the
                                        // consume call.
                                        String purchaseToken = purchase.getPurchaseToken();
                                        ConsumeParams consumeParams =
                                                ConsumeParams.newBuilder()
                                                        .setPurchaseToken(purchaseToken)
                                                        .build();
                                        // The callback's string is the consumed purchase token,
                                        // logged on success and failure alike.
                                        billingClient.consumeAsync(consumeParams, (billingResult2, s) -> {
                                            if (billingResult2.getResponseCode() == 0) {
                                                Log.d("ConsumeAsync", "Articulo consumido: " + s);
                                                editorCompras.putBoolean("removeAds", false);
                                                editorCompras.apply();
                                            } else {
                                                Log.d("ConsumeAsync", "Articulo no consumido: " + s);
                                            }
                                        });
                                    }
                                }
                            }

                        }
                );
            }
        });
    }

    /**
     * Cancels the alarm registered with request code i for AlertReceiver; if there is none, cancel
     * does nothing. AlarmManager matches the pending intent by request code and intent target but
     * not by extras, so the idNotificacion extra does not affect the match. FLAG_IMMUTABLE is
     * needed when targeting Android 12 or later.
     */
    private void cancelarNotificacion(int i) {
        AlarmManager alarmManagerComidas = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intentComidas = new Intent(SplashScreen.this, AlertReceiver.class);
        intentComidas.putExtra("idNotificacion", i);
        PendingIntent pendingIntentComidas = PendingIntent.getBroadcast(SplashScreen.this, i, intentComidas, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManagerComidas.cancel(pendingIntentComidas);
    }

    //Actualizacion de las preferencias de las notificaciones desde la version anterior
    //Cancela las alarmas antiguas y elimina los archivos de preferencias anteriores
    void checkOldPreferences(){
        // The raw file path is checked because getSharedPreferences by itself cannot tell whether
        // an old file is present.
        String dataPath = getApplicationInfo().dataDir + "/shared_prefs/";
        File fileGenerales = new File(dataPath + "notificaciones_generales.xml");
        File fileComidas = new File(dataPath + "notificaciones_comidas.xml");
        if (fileGenerales.exists()) {
            Log.d("UpdateApp", "Actualizando notificaciones_generales.xml al nuevo archivo de configuracion");
            //Recuperando las preferencias anteriores de como estaban programadas las notificaciones
            SharedPreferences notificacionesGenerales = getSharedPreferences("notificaciones_generales", MODE_PRIVATE);
            // A missing key reads as 0, which becomes a disabled status below.
            int recordDias = notificacionesGenerales.getInt("record_dias", 0);
            int recordDiasContador = notificacionesGenerales.getInt("record_dias_seguidos", 0);
            String recordDiasUltimaFecha = notificacionesGenerales.getString("record_dias_ultima_fecha", "");

            //Cancelando las alarmas anteriores en el alarmanager
            cancelarNotificacion(2);
            cancelarNotificacion(3);

            //Guardando la configuracion de las notificaciones anteriores para la nueva version
            SharedPreferences dbNotis = getSharedPreferences("dbNotificaciones", MODE_PRIVATE);
            SharedPreferences.Editor editor = dbNotis.edit();
            // Only a stored 1 turns the status on; 0 or any other value stores false.
            editor.putBoolean("recordDiasStatus", recordDias == 1);
            // A zero counter or an empty date is not copied, so those keys stay absent from
            // dbNotificaciones.
            if (recordDiasContador != 0) {
                editor.putInt("recordDiasContador", recordDiasContador);
            }
            if (!recordDiasUltimaFecha.equals("")) {
                editor.putString("recordDiasUltimaFecha", recordDiasUltimaFecha);
            }
            // The migrated values are saved before the old file is deleted.
            editor.apply();

            //Eliminando la preferencia anterior
            if (fileGenerales.delete()) {
                Log.d("UpdateApp", "Update completado con exito");
            }
        }
        // No values are copied from this file; only its alarms with request codes 4 to 8 are
        // cancelled before the file is removed.
        if (fileComidas.exists()) {
            //Cancelando las alarmas anteriores en el alarmanager
            cancelarNotificacion(4);
            cancelarNotificacion(5);
            cancelarNotificacion(6);
            cancelarNotificacion(7);
            cancelarNotificacion(8);

            if (fileComidas.delete()) {
                Log.d("UpdateApp", "Update completado con exito");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering against this activity as lifecycle owner removes the callback automatically
        // when it is destroyed.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        setContentView(R.layout.splashscreen_act);

        // Migration runs first and synchronously, so old alarms are gone before MainActivity
        // starts. checkBuy only starts the purchase query, so its write to comprasApp may land
        // before or after the 1500 ms hand-off.
        checkOldPreferences();
        checkBuy(VGlobal.skuNoAds);

        // Without arguments the Handler uses this thread's looper, here the main thread, so the
        // delayed start runs on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            Intent i = new Intent(SplashScreen.this, MainActivity.class);
            startActivity(i);
            // finish() removes the splash from the back stack, so going back from MainActivity
            // does not return here.
            finish();
        }, 1500);
    }
}
