/*
 * Sells and restores the single in-app product that removes ads, using the Play Billing client.
 * onCreateView builds a BillingClient whose purchase listener handles the results of a purchase
 * flow, then connects. Once setup finishes, it queries existing purchases to restore or report the
 * product's state. It then queries the product's details to show its price and set up the buy
 * button, unless the flag was already set. Results are stored as the removeAds boolean in the
 * comprasApp shared preferences, and view changes are posted with runOnUiThread so they run on the
 * main thread whatever thread delivers the callback. procesoVerificacion carries the "already
 * pending or bought" state from the purchases query to the product-details step.
 */
package net.quadero.dietadash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FragmentDeleteAds extends Fragment {

    /**
     * Created in onCreateView; the callbacks below use it to acknowledge, query and launch
     * purchases.
     */
    private BillingClient billingClient;

    /**
     * Set true when the purchases query finds the ad-removal product pending or purchased; it
     * blocks the product-details query and the price text.
     */
    private boolean procesoVerificacion = false;

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_deleteads, container, false);

        TextView fragment_deleteAds_tvContenido = view.findViewById(R.id.fragment_deleteAds_tvContenido),
                 fragment_deleteAds_btnComprar = view.findViewById(R.id.fragment_deleteAds_btnComprar);
        LinearLayout fragment_deleteAds_lnBtn = view.findViewById(R.id.fragment_deleteAds_lnBtn);

        // Without an attached activity there is no context for preferences or billing, so the
        // inflated view is returned with its layout defaults.
        if (getActivity() != null) {

            //Shared Preferences.
            SharedPreferences sharedPreferencesSaveCompra = getActivity().getSharedPreferences("comprasApp", Context.MODE_PRIVATE);
            // One editor is shared by all the callbacks; each write is followed by apply, which
            // saves asynchronously.
            SharedPreferences.Editor editarComprasApp = sharedPreferencesSaveCompra.edit();

            // enablePendingPurchases lets the library report purchases still awaiting payment,
            // which both the listener and the restore query handle.
            billingClient = BillingClient.newBuilder(getActivity())
                    .enablePendingPurchases()
                    .setListener((billingResult, purchases) -> {

                        // Runs after launchBillingFlow; a non-OK result such as a user cancel, or
                        // an empty list, changes nothing.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && purchases != null
                                && purchases.size() != 0) {

                            for (Purchase purchase : purchases) {

                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                                    // Only unacknowledged purchases are processed here; an already
                                    // acknowledged one is handled by the purchases query the next
                                    // time the view is created.
                                    if (!purchase.isAcknowledged()) {//Comprobar si ya se ha reconocido la compra
                                        Log.d("PROBANDO-APP", "State: Purchased");
                                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();

                                        // The flag is saved only after acknowledgement returns OK;
                                        // a failed acknowledgement leaves removeAds and the screen
                                        // unchanged.
                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {

                                            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                                Log.d("PROBANDO-APP", "State: Purchased, Code: OK");
                                                JSONObject jsonObject;
                                                try {
                                                    // The product id is read from the purchase's
                                                    // original JSON; a different product, or JSON
                                                    // without productId (JSONException), saves nothing.
                                                    jsonObject = (JSONObject) new JSONTokener(purchase.getOriginalJson()).nextValue();

                                                    if (jsonObject.getString("productId").equals(VGlobal.skuNoAds)) {
                                                        //El producto comprado es el de eliminar anuncios. Eliminar Anuncios del Proyecto.
                                                        editarComprasApp.putBoolean("removeAds", true);
                                                        editarComprasApp.apply();

                                                        //UI Changes.
                                                        getActivity().runOnUiThread(() -> {
                                                            // Replaces the offer text with the confirmation and
                                                            // hides the buy button.
                                                            fragment_deleteAds_tvContenido.setText(getResources().getString(R.string.fragment_eliminar_ads_pago_confirmado));
                                                            fragment_deleteAds_btnComprar.setVisibility(View.GONE);
                                                        });
                                                    }

                                                } catch (JSONException ignored) {
                                                }
                                            }
                                        });

                                    }

                                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                    // A pending payment hides the buy button but stores nothing;
                                    // removeAds is only set once a later purchases query finds the
                                    // product purchased.
                                    Log.d("PROBANDO-APP", "State: Pending");
                                    getActivity().runOnUiThread(() -> {
                                        fragment_deleteAds_tvContenido.setText(getResources().getString(R.string.fragment_eliminar_ads_pendiente_pago));
                                        fragment_deleteAds_btnComprar.setVisibility(View.GONE);
                                    });
                                }
                            }
                        }
                    }).build();

            // All queries wait for this connection; nothing below runs until setup finishes.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // The activity may be detached by the time the connection drops, so it is
                    // checked before resources and views are used.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            //Conexion a gPlay perdida.
                            fragment_deleteAds_tvContenido.setText(getResources().getString(R.string.fragment_eliminar_ads_sin_conexion_gPlay));
                            fragment_deleteAds_btnComprar.setVisibility(View.GONE);
                        });
                    }
                }

                // Restores state first: the asynchronous purchases query sets procesoVerificacion
                // and the stored removeAds value from the state of the ad-removal purchase.
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    //Comprobar si hay algun producto ya pagado.
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        (billingResult1, purchases) -> {

                            //Compras validas
                            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                    purchases.size() > 0) {

                                // Only the first product id of each purchase is compared with
                                // VGlobal.skuNoAds; purchases of other products are skipped.
                                for (Purchase purchase : purchases) {

                                    if(purchase.getProducts().get(0).equals(VGlobal.skuNoAds)) {

                                        // Pending stores removeAds false, so ads stay on until
                                        // payment completes; purchased stores true, restoring the
                                        // setting whenever the query returns the purchase.
                                        if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                            //Pago pendiente.
                                            if(getActivity() != null) {
                                                procesoVerificacion = true;
                                                Log.d("PROBANDO-APP", "PENDIENTE");
                                                getActivity().runOnUiThread(() -> {
                                                    // Hiding the whole button row removes the buy option
                                                    // while a payment is pending or already done.
                                                    fragment_deleteAds_lnBtn.setVisibility(View.GONE);
                                                    fragment_deleteAds_tvContenido.setText(getResources().getString(R.string.fragment_eliminar_ads_pendiente_pago));
                                                });

                                                editarComprasApp.putBoolean("removeAds", false);
                                                editarComprasApp.apply();
                                            }
                                        } else if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                                            if(getActivity() != null) {
                                                procesoVerificacion = true;
                                                Log.d("PROBANDO-APP", "PAGADO");
                                                getActivity().runOnUiThread(() -> {
                                                    fragment_deleteAds_lnBtn.setVisibility(View.GONE);
                                                    fragment_deleteAds_tvContenido.setText(getResources().getString(R.string.fragment_eliminar_ads_pago_realizado_anteriormente));
                                                });

                                                editarComprasApp.putBoolean("removeAds", true);
                                                editarComprasApp.apply();
                                            }
                                        } else {
                                            // Any other purchase state leaves the product treated
                                            // as not bought.
                                            procesoVerificacion = false;
                                        }
                                    }
                                }
                            }
                        });

                    // The flag is read here right after the purchases query starts. It is read
                    // again on the UI thread before the price text is written, so a pending or
                    // purchased status the purchases callback has already shown is not overwritten
                    // by the offer text.
                    if(!procesoVerificacion) {
                        // Asks for details of the single in-app product VGlobal.skuNoAds.
                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(
                                                ImmutableList.of(
                                                        QueryProductDetailsParams.Product.newBuilder()
                                                                .setProductId(VGlobal.skuNoAds)
                                                                .setProductType(BillingClient.ProductType.INAPP)
                                                                .build()))
                                        .build();

                        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                                (billingResult1, productDetailsList) -> {

                                    if (
                                            billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK
                                                    && productDetailsList.size() != 0) {
                                        for (ProductDetails itemProducts : productDetailsList) {

                                            String id = itemProducts.getProductId(); //ID de los productos.
                                            // Only one-time offer details carry a price here; a
                                            // product without them is skipped, and the button then
                                            // gets no click listener.
                                            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = itemProducts.getOneTimePurchaseOfferDetails();

                                            if (oneTimePurchaseOfferDetails != null) {
                                                String precio = oneTimePurchaseOfferDetails.getFormattedPrice(); //Precio del producto.

                                                if (id.equals(VGlobal.skuNoAds)) {
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(() -> {

                                                            //Cambiar UI en caso de que no exista ninguna compra legal previa realizada.
                                                            if (!procesoVerificacion) {
                                                                // The offer text puts the formatted price, which
                                                                // already carries its currency, between two resource
                                                                // strings.
                                                                String textoUI = getResources().getString(R.string.fragment_eliminar_ads_contenido_1) + " " + precio + " " + getResources().getString(R.string.fragment_eliminar_ads_contenido_2);
                                                                fragment_deleteAds_tvContenido.setText(textoUI);
                                                            }

                                                            // Each click builds flow parameters from these
                                                            // ProductDetails and opens the Play purchase screen;
                                                            // the outcome comes back to the listener set on the
                                                            // builder.
                                                            fragment_deleteAds_btnComprar.setOnClickListener(v -> {
                                                                ImmutableList productDetailsParamsList =
                                                                        ImmutableList.of(
                                                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                                        .setProductDetails(itemProducts)
                                                                                        .build()
                                                                        );
                                                                // Lanzar el flujo de compra
                                                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                                        .setProductDetailsParamsList(productDetailsParamsList)
                                                                        .build();
                                                                billingClient.launchBillingFlow(getActivity(), billingFlowParams);
                                                            });
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                }
            });
        }

        // The view is returned at once; the callbacks fill in the text and button state later.
        return view;
    }
}
