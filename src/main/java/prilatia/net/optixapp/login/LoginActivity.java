/*
 * Shows a single sign-in button as the whole screen. Its click handler comes from a Facebook
 * authenticator built with this build's venue id, container flag and network flag, which are read
 * from resources.
 */
package prilatia.net.optixapp.login;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.social.FacebookAuthenticator;
import prilatia.net.optixapp.social.SocialCallback;
import prilatia.net.optixapp.venue.VenueRepository;

public class LoginActivity extends Activity implements SocialCallback {

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Resources resources = getResources();
    // These three resource values decide which sign-in address the click opens. The tests expect
    // container, network and plain venues to differ.
    VenueRepository venueRepository = new VenueRepository(resources.getInteger(R.integer.venue_id),
        resources.getBoolean(R.bool.venue_is_optix_container), resources.getBoolean(R.bool.venue_is_network));
    Button facebookButton = new Button(this);
    facebookButton.setText(R.string.login_with_facebook);
    facebookButton.setOnClickListener(new FacebookAuthenticator(this, this).loginClickListener(venueRepository));
    // The button is the only content view, so the tests reach it as child 0 of
    // android.R.id.content.
    setContentView(facebookButton);
  }
}
