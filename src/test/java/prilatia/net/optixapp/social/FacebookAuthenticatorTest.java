/*
 * Checks the sign-in address a Facebook login click starts for each kind of venue. Each click's
 * launched intent is captured and its "url" extra compared.
 */
package prilatia.net.optixapp.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prilatia.net.optixapp.login.LoginActivity;
import prilatia.net.optixapp.venue.VenueRepository;

@RunWith(RobolectricTestRunner.class)
public class FacebookAuthenticatorTest {

  private static String urlFor(final LoginActivity activity, final VenueRepository venueRepository) {
    // The click is given a null view, so the listener must work without reading its argument. Each
    // click starts one activity, which getNextStartedActivity takes off the queue.
    new FacebookAuthenticator(activity, activity).loginClickListener(venueRepository).onClick(null);
    return shadowOf(activity).getNextStartedActivity().getStringExtra("url");
  }

  @Test
  public void eachKindOfVenueGetsItsOwnSignInAddress() {
    LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    // Container and network both set: the anonymous path is expected, and the state carries a
    // fixed value in place of the venue id 42.
    assertEquals("https://auth.example/api/auth/web/anonsocial?state=15708:facebookV2",
        urlFor(activity, new VenueRepository(42, true, true)));
    // Network only: the normal path, with the same fixed state value instead of 42.
    assertEquals("https://auth.example/api/auth/web/social?state=15708:facebookV2",
        urlFor(activity, new VenueRepository(42, false, true)));
    // Neither flag set: the venue id 42 itself appears in the state.
    assertEquals("https://auth.example/api/auth/web/social?state=42:facebookV2",
        urlFor(activity, new VenueRepository(42, false, false)));
  }
}
