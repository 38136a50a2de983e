/*
 * Shows the privacy policy web page inside the app. The header back arrow and the system back
 * gesture both just finish the activity.
 */
package net.quadero.dietadash;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

public class PoliticasPrivacidad extends AppCompatActivity {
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

        setContentView(R.layout.politica_privacidad_act);

        ImageView btnBack = findViewById(R.id.politicas_privacidad_btnBack);

        btnBack.setOnClickListener((view)->{
            onBackButton();
        });

        // Cargamos el link web para mostrar las políticas de privacidad.

        WebView webView = findViewById(R.id.web_politicas_privacidad);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the page, and any links it follows, inside this view instead
        // of opening an external browser. JavaScript is enabled just above so the page's scripts
        // run.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://policies.example/p/dieta-dash-privacidad.html");

    }

    private void onBackButton(){
        finish();
    }
}
