package pelleza.alarmclockforme.splash;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.AppSettings;

import pelleza.alarmclockforme.R;

/**
 * Shows the privacy page, AppSettings.blogUrl, inside the app.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = findViewById(R.id.web_view);
        // Links inside the page stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        // trim drops whitespace around the setting that would otherwise become part of the URL.
        webView.loadUrl(AppSettings.blogUrl.trim());
    }
}
