/*
 * Walks the launch path end to end under Robolectric. The app launches LoginActivity, and its
 * button starts LoginSsoV2Activity with a sign-in address in the "url" extra. That activity then
 * loads the address in a WebView with JavaScript enabled.
 */
package prilatia.net.optixapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

  @Test
  public void launcherButtonOpensSignInPageForTheBuildsVenue() {
    Application app = RuntimeEnvironment.getApplication();
    // Confirms the manifest names PrilatiaApplication, so its onCreate, and with it the preference
    // migration, runs before any activity.
    assertTrue(app instanceof PrilatiaApplication);
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

    // setup() drives create, start and resume, so onCreate has already set the button as content.
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    Button button = (Button) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(login.getString(R.string.login_with_facebook), button.getText().toString());
    button.performClick();

    // Robolectric records the started intent instead of opening it, so the test builds the next
    // activity itself from that same intent.
    Intent started = shadowOf(login).getNextStartedActivity();
    assertEquals(LoginSsoV2Activity.class.getName(), started.getComponent().getClassName());
    // The expected state is the venue id from the build's resources, then a colon and the provider
    // tag.
    String url = "https://auth.example/api/auth/web/social?state="
        + app.getResources().getInteger(R.integer.venue_id) + ":facebookV2";
    assertEquals(url, started.getStringExtra("url"));

    LoginSsoV2Activity page = Robolectric.buildActivity(LoginSsoV2Activity.class, started).setup().get();
    WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    assertTrue(webView.getSettings().getJavaScriptEnabled());
    // The shadow reports the address the WebView last loaded, which must be exactly the "url"
    // extra.
    assertEquals(url, shadowOf(webView).getLastLoadedUrl());
  }
}
