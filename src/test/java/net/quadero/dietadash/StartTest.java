/*
 * Runs the app end to end under Robolectric: the splash and its billing check, the thirty-day list
 * on the first screen, bottom navigation and the exit prompt, ad consent and banners, the no-ads
 * purchase, the options of the more-options dialog, rating and review prompts, and the
 * privacy-policy screen. State is set up through named SharedPreferences before launching, and
 * results are read back from views, preferences, started intents and log lines under fixed tags.
 * Screens in the main activity are identified by the fragment class held in nav_host_fragment.
 */
package net.quadero.dietadash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

public class StartTest extends AppTestBase {

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /**
     * True when any log line under the tag contains the text, since some messages carry extra
     * detail after it.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(message));
    }

    @Test
    public void launchChecksTheUnpaidPurchaseAndOpensTheThirtyDayDiet() throws Exception {
        // A flag left over from before must not survive the billing check: no Play Store answers unpaid.
        prefs("comprasApp").edit().putBoolean("removeAds", true).commit();
        // With no store to answer, the billing check marks the purchase unpaid and clears the
        // stored true flag; the splash has not finished by then.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        idleUntil(() -> !prefs("comprasApp").getBoolean("removeAds", true));
        assertFalse(prefs("comprasApp").getBoolean("removeAds", true));
        assertFalse(splash.get().isFinishing());

        // Moving the looper 1500 ms ahead lets the splash finish and start MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        // The first screen lists thirty day rows, labelled from "Día 1" to "Día 30".
        List<View> days = rows(main.findViewById(R.id.fragment_inicio_principal_lista_dias));
        assertEquals(30, days.size());
        assertEquals("Día 1", text(days.get(0), R.id.fragment_inicio_objetosLista_tvDia));
        assertEquals("Día 30", text(days.get(29), R.id.fragment_inicio_objetosLista_tvDia));
    }

    @Test
    public void bottomNavigationSwapsScreensAndBackAsksBeforeLeaving() {
        MainActivity main = startMain().get();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        nav.setSelectedItemId(R.id.nav_progreso);
        idle();
        assertTrue(shown(main) instanceof FragmentProgreso);
        nav.setSelectedItemId(R.id.nav_notificaciones);
        idle();
        assertTrue(shown(main) instanceof FragmentNotificaciones);
        nav.setSelectedItemId(R.id.nav_inicio);
        idle();
        assertTrue(shown(main) instanceof FragmentInicio);
        // The more-options dialog is closed before the back presses, so the next dialog found is
        // the exit prompt.
        assertNotNull(option(main, R.id.masOpciones_lnl_diarioPersonal));
        lastDialog().dismiss();

        // Back always asks first: the negative answer keeps the activity, and a positive answer on
        // the second press finishes it.
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void consentIsAskedOnceThenTheBannerLoads() {
        MainActivity main = startMain().get();
        // The first start stores the consent flag and loads the banner into its visible container.
        assertTrue(prefs("adsPreferences").getBoolean("consentAdsAdmob", false));
        assertTrue(logged("PROBANDO_ADS_APP", "Cargando Ads"));
        assertNotNull(main.findViewById(R.id.adView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragmentContainer_bannerAds).getVisibility());

        ShadowLog.clear();
        // On a second start the stored consent skips the form, and the ads load straight away.
        startMain();
        assertTrue(logged("PROBANDO_ADS_APP", "El consentimiento ya fue dado"));
        assertFalse(logged("PROBANDO_ADS_APP", "Formulario disponible"));
        assertTrue(logged("PROBANDO_ADS_APP", "Cargando Ads"));
    }

    @Test
    public void aPaidNoAdsPurchaseRemovesTheBannersAndTheOption() {
        // A stored paid flag hides the banner container, keeps the ad view out of the layout and
        // hides the remove-ads option.
        prefs("comprasApp").edit().putBoolean("removeAds", true).commit();
        MainActivity main = startMain().get();
        assertEquals(View.GONE, main.findViewById(R.id.fragmentContainer_bannerAds).getVisibility());
        assertNull(main.findViewById(R.id.adView));
        assertEquals(View.GONE, option(main, R.id.masOpciones_lnl_deleteAds).getVisibility());

        // The day-tracking and diary activities also leave their banner containers hidden and
        // empty.
        SeguimientoDieta day = Robolectric.buildActivity(SeguimientoDieta.class,
                new Intent(main, SeguimientoDieta.class).putExtra("idDB", 1)).setup().get();
        LinearLayout dayBanner = day.findViewById(R.id.seguimientoDieta_banner_ads);
        assertEquals(View.GONE, dayBanner.getVisibility());
        assertEquals(0, dayBanner.getChildCount());

        // A diary row is inserted so that record 1, passed as the string "1", exists when
        // DiarioPersonal opens.
        execute("mi_diario", "insert into mi_diario(titulo, fecha) values(?, ?)", "Hoy", "01/02/2026 - 10:00");
        DiarioPersonal diary = Robolectric.buildActivity(DiarioPersonal.class, new Intent(main, DiarioPersonal.class)
                .putExtra("idDbRegistro", "1").putExtra("fechaRegistro", "01/02/2026")).setup().get();
        LinearLayout diaryBanner = diary.findViewById(R.id.diario_personal_banner_ads);
        assertEquals(View.GONE, diaryBanner.getVisibility());
        assertEquals(0, diaryBanner.getChildCount());
    }

    @Test
    public void removeAdsScreenStaysUnpaidWithoutPlayStore() throws Exception {
        MainActivity main = startMain().get();
        click(option(main, R.id.masOpciones_lnl_deleteAds));
        assertTrue(shown(main) instanceof FragmentDeleteAds);
        // Real time is allowed to pass for up to a second while the looper is idled again and
        // again, giving the purchase query time to answer before the screen is read.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        View view = shown(main).getView();
        assertFalse(prefs("comprasApp").getBoolean("removeAds", false));
        // Without a store answer the buy button gets no listener and the content text lacks the
        // paid-offer text.
        assertFalse(view.findViewById(R.id.fragment_deleteAds_btnComprar).hasOnClickListeners());
        String content = text(view, R.id.fragment_deleteAds_tvContenido);
        assertFalse(content.contains(context().getString(R.string.fragment_eliminar_ads_contenido_1)));
    }

    @Test
    public void explanationAndOtherDietsShowTheirScreens() {
        MainActivity main = startMain().get();
        click(option(main, R.id.masOpciones_lnl_explicacionDieta));
        assertTrue(shown(main) instanceof FragmentExplicacion);
        assertTrue(shown(main).getView().isShown());
        click(option(main, R.id.masOpciones_lnl_otrasDietas));
        assertTrue(shown(main) instanceof FragmentOtraDieta);
        assertTrue(shown(main).getView().isShown());
    }

    @Test
    public void ratingOpensTheStorePageOnlyFromFourStars() {
        MainActivity main = startMain().get();
        // Three and four stars both swap the dialog to its thank-you view, but only four stars
        // open the app's store page with ACTION_VIEW.
        for (int stars = 3; stars <= 4; stars++) {
            click(option(main, R.id.masOpciones_lnl_evaluarApp));
            ((RatingBar) lastDialog().findViewById(R.id.valoracionApp_estrellas)).setRating(stars);
            click(lastDialog().findViewById(R.id.valoracionApp_btnOk));
            // The rating view is replaced by valoracion_app_ok.
            assertNull(lastDialog().findViewById(R.id.valoracionApp_estrellas));
            Intent web = shadowOf(main).getNextStartedActivity();
            if (stars == 3) {
                assertNull(web);
            } else {
                assertEquals(Intent.ACTION_VIEW, web.getAction());
                assertEquals("https://play.google.com/store/apps/details?id=net.quadero.dietadash", web.getDataString());
            }
        }
    }

    @Test
    public void reviewIsRequestedFromTheThirdLaunchUntilNoMolestar() throws Exception {
        // The stored count of 2 becomes 3 on this launch, which asks for an in-app review; that
        // request fails here and logs it.
        prefs("valorar_app").edit().putInt("contador", 2).commit();
        startMain();
        idleUntil(() -> logged("Review:", "No se ha podido cargar"));
        assertTrue(logged("Review:", "No se ha podido cargar"));
        assertEquals(3, prefs("valorar_app").getInt("contador", 0));

        ShadowLog.clear();
        // Once no_molestar is set, a launch neither raises the count nor asks for a review.
        prefs("valorar_app").edit().putBoolean("no_molestar", true).commit();
        startMain();
        idle();
        assertEquals(3, prefs("valorar_app").getInt("contador", 0));
        assertTrue(ShadowLog.getLogsForTag("Review:").isEmpty());
    }

    @Test
    public void privacyPolicyLoadsThePageAndBackFinishes() {
        MainActivity main = startMain().get();
        click(option(main, R.id.masOpciones_lnl_politicasPrivacidad));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PoliticasPrivacidad.class.getName(), started.getComponent().getClassName());

        // The policy screen loads its page with JavaScript on, and its back button finishes the
        // activity.
        PoliticasPrivacidad policy = Robolectric.buildActivity(PoliticasPrivacidad.class, started).setup().get();
        WebView web = policy.findViewById(R.id.web_politicas_privacidad);
        assertEquals("https://policies.example/p/dieta-dash-privacidad.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        click(policy.findViewById(R.id.politicas_privacidad_btnBack));
        assertTrue(policy.isFinishing());

        // A second instance built from the same intent checks the system back press on its own,
        // apart from the button.
        PoliticasPrivacidad again = Robolectric.buildActivity(PoliticasPrivacidad.class, started).setup().get();
        again.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(again.isFinishing());
    }
}
