package prilatia.net.optixapp.login;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the sign-in page whose address comes in the "url" extra.
 */
public class LoginSsoV2Activity extends Activity {

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    setContentView(webView);
    webView.loadUrl(getIntent().getStringExtra("url"));
  }
}
