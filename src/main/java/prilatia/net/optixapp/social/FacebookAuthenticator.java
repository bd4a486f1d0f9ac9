/*
 * Builds a click listener that chooses a web sign-in address from the venue repository's state and
 * opens LoginSsoV2Activity with that address in the "url" extra. The activity and callback are
 * kept by the base class.
 */
package prilatia.net.optixapp.social;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import prilatia.net.optixapp.login.LoginSsoV2Activity;
import prilatia.net.optixapp.venue.VenueRepository;

public class FacebookAuthenticator extends SocialAuthenticator {

  public FacebookAuthenticator(final Activity activity, final SocialCallback callback) {
    super(activity, callback);
  }

  public View.OnClickListener loginClickListener(final VenueRepository venueRepository) {
    return new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        String url;
        // The checks run in order, so a repository that is both a container and a network uses the
        // anonymous endpoint. Only the last branch puts the venue id into the state, so venue 42
        // gives "42:facebookV2".
        if (venueRepository.isOptixContainer()) {
          url = "https://auth.example/api/auth/web/anonsocial?state=15708:facebookV2";
        } else if(venueRepository.isNetwork()) {
          url = "https://auth.example/api/auth/web/social?state=15708:facebookV2";
        } else {
          url = "https://auth.example/api/auth/web/social?state=" + venueRepository.getVenueId() + ":facebookV2";
        }
        Intent intent = new Intent(activity, LoginSsoV2Activity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
      }
    };
  }
}
