/*
 * Pins down PersistenceUtil's behaviour against the preferences file APIAuthService also reads. It
 * covers: one-time migration from the old file, which keys logout clears or keeps, choosing a
 * default location, the hour-based check windows, the Wi-Fi SSID set, per-user feed state,
 * Firebase token handling and the switching-venue flag. Where no setter reaches a state, helpers
 * write straight to the store, for example a user id or backdated timestamps.
 */
package prilatia.net.optixapp.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.venue.venueLocation.WifiPresence;

/**
 * Robolectric resets preferences between tests, so the checks that read defaults rely on starting
 * from an empty store.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceUtilTest {
  /**
   * Robolectric builds the application named in the manifest, so this cast holds and onCreate has
   * already run one migration.
   */
  private final PrilatiaApplication app = (PrilatiaApplication) RuntimeEnvironment.getApplication();

  /**
   * Same file and mode the production getters use, so keys put here are exactly what they read.
   */
  private SharedPreferences store() {
    return app.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
  }

  /**
   * Seconds, not milliseconds. The check-time keys hold seconds, as the backdating in
   * checkWindowsOpenAfterTheirHours relies on.
   */
  private static long nowSeconds() {
    return System.currentTimeMillis() / 1000;
  }

  private static VenueLocation location(final int locationId, final String... ssids) {
    VenueLocation location = new VenueLocation();
    location.locationId = locationId;
    // Passing no SSIDs yields a null WifiPresence, so such a location adds nothing to the SSID
    // set.
    location.wifiPresence = ssids.length == 0 ? null : new WifiPresence(Arrays.asList(ssids));
    return location;
  }

  @Test
  public void constructionMigratesTheOldFileOnce() {
    // Written to the new store first, so the old file's "v1" must not replace it: migration skips
    // any key already present.
    PersistenceUtil.setAcceptedTermsAndConditionsVersion(app, "v3");
    SharedPreferences old = app.getSharedPreferences("PRILATIA_PREFS", Context.MODE_PRIVATE);
    // One key of each type except float, each under the key its getter reads.
    old.edit()
        .putBoolean("ONBOARDING_FINISHED", true)
        .putInt("unread_plans_count", 4)
        .putLong("last_on_boarding_check_time", nowSeconds())
        .putString("accepted_terms_and_conditions_version", "v1")
        .putStringSet("wifi_ssid_list", new HashSet<>(Arrays.asList("Office")))
        .apply();

    // Migration runs in the constructor, so this instance copies what was just written even though
    // the app already built one.
    PersistenceUtil util = new PersistenceUtil(app);
    assertTrue(PersistenceUtil.isOnboardingFinished(app));
    assertEquals(4, PersistenceUtil.getUnreadPlansCount(app));
    // The migrated timestamp is now, so the onboarding check window is still closed.
    assertFalse(PersistenceUtil.shouldCheckOnBoardingRequirement(app));
    assertEquals(Collections.singleton("Office"), PersistenceUtil.getWifiSSIDList(app));
    assertEquals("v3", PersistenceUtil.getAcceptedTermsAndConditionsVersion(app));
    assertTrue(old.getAll().isEmpty());

    // After flush, a fresh instance migrates nothing. The old file was cleared, so it can't
    // restore the count that flush removed.
    util.flush();
    new PersistenceUtil(app);
    assertEquals(0, PersistenceUtil.getUnreadPlansCount(app));
  }

  @Test
  public void logoutClearsSessionKeysAndKeepsTheRest() {
    // The instance built in onCreate. The unread chat count is set through it, everything else
    // through static calls.
    PersistenceUtil util = app.getPersistenceUtil();
    util.setUnreadChatMessageCount(1);
    PersistenceUtil.setOverdueInvoicesCount(app, 2);
    PersistenceUtil.setUnreadPlansCount(app, 3);
    // The user id is put straight into the store under the key APIAuthService reads.
    store().edit().putInt("auth_userId", 45).apply();
    PersistenceUtil.setSwitchingVenueId(app, 7);
    PersistenceUtil.setReduceAnimationSetting(app, true);
    PersistenceUtil.finishOnboardingWelcome(app);
    PersistenceUtil.setContactPermissionAgreed(app, true);
    PersistenceUtil.finishOnboarding(app);
    PersistenceUtil.setAcceptedTermsAndConditionsVersion(app, "v2");
    PersistenceUtil.selectVenueLocationId(app, 3);
    PersistenceUtil.setWifiSSIDList(app, new ArrayList<>(Arrays.asList(location(3, "Office"))));
    PersistenceUtil.setSilentModePermission(app, true);
    PersistenceUtil.setOnBoardingCancelTime(app);
    PersistenceUtil.setWrongLocationSwitcherCheckTime(app);
    PersistenceUtil.setFireBaseToken(app, "token");
    PersistenceUtil.setLastSeenFeedDateForLocation(app, 1000L, 12, 3);
    assertTrue(PersistenceUtil.getReduceAnimationSetting(app));

    // Zeroes the chat, overdue-invoice and plan counts only. The user id and the welcome flag
    // survive.
    util.flushOnlyUnreadCount();
    assertEquals(0, util.getUnreadMessageCount());
    assertEquals(0, PersistenceUtil.getOverdueInvoicesCount(app));
    assertEquals(0, PersistenceUtil.getUnreadPlansCount(app));
    assertEquals(45, APIAuthService.getUserId(app));
    assertTrue(PersistenceUtil.isOnboardingWelcomeFinished(app));

    // Set again, so the zero checked next comes from flush and not from the earlier reset.
    PersistenceUtil.setUnreadPlansCount(app, 3);
    util.flush();
    assertEquals(0, PersistenceUtil.getUnreadPlansCount(app));
    // -1 is APIAuthService's default, so flush removed the stored id.
    assertEquals(-1, APIAuthService.getUserId(app));
    assertFalse(PersistenceUtil.isInMiddleOfSwitchingVenue(app));
    assertFalse(PersistenceUtil.getReduceAnimationSetting(app));
    assertFalse(PersistenceUtil.isOnboardingWelcomeFinished(app));
    assertFalse(PersistenceUtil.getContactPermissionAgreed(app));

    // Device-level choices survive flush: onboarding, accepted terms, selected location, SSIDs,
    // silent mode, both check times and the Firebase token.
    assertTrue(PersistenceUtil.isOnboardingFinished(app));
    assertEquals("v2", PersistenceUtil.getAcceptedTermsAndConditionsVersion(app));
    assertEquals(3, PersistenceUtil.getSelectedVenueLocationId(app));
    assertEquals(Collections.singleton("Office"), PersistenceUtil.getWifiSSIDList(app));
    assertTrue(PersistenceUtil.getSilentModePermission(app));
    assertFalse(PersistenceUtil.shouldCheckOnBoardingRequirement(app));
    assertFalse(PersistenceUtil.shouldCheckWrongLocationRequirement(app));
    assertEquals("token", PersistenceUtil.getFireBaseToken(app));
    // The feed date is keyed by user and flush removed the id, so user 45 is put back to show the
    // date itself survived.
    store().edit().putInt("auth_userId", 45).apply();
    assertEquals(Long.valueOf(1000L), PersistenceUtil.getLastSeenFeedDateForLocation(app, 12, 3));
  }

  @Test
  public void defaultVenueLocationKeepsAMatchingChoiceOrTakesTheFirst() {
    List<VenueLocation> locations = Arrays.asList(location(3), location(5));
    // A stored choice that appears in the list is kept.
    PersistenceUtil.selectVenueLocationId(app, 5);
    PersistenceUtil.setDefaultVenueLocationIdIfNotSelectedByUser(app, locations);
    assertEquals(5, PersistenceUtil.getSelectedVenueLocationId(app));

    // 9 is not in the list, so the first location, 3, replaces it.
    PersistenceUtil.selectVenueLocationId(app, 9);
    PersistenceUtil.setDefaultVenueLocationIdIfNotSelectedByUser(app, locations);
    assertEquals(3, PersistenceUtil.getSelectedVenueLocationId(app));

    PersistenceUtil.selectVenueLocationId(app, 9);
    // An empty list with no match throws IllegalStateException and leaves 9 stored, so callers
    // need at least one location to get a default.
    try {
      PersistenceUtil.setDefaultVenueLocationIdIfNotSelectedByUser(app, new ArrayList<VenueLocation>());
      fail("an empty list with no match must throw");
    } catch (IllegalStateException expected) {
      assertEquals(9, PersistenceUtil.getSelectedVenueLocationId(app));
    }
  }

  @Test
  public void checkWindowsOpenAfterTheirHours() {
    // A fresh store has no timestamps, so both checks are due.
    assertTrue(PersistenceUtil.shouldCheckOnBoardingRequirement(app));
    assertTrue(PersistenceUtil.shouldCheckWrongLocationRequirement(app));
    PersistenceUtil.setOnBoardingCancelTime(app);
    PersistenceUtil.setWrongLocationSwitcherCheckTime(app);
    assertFalse(PersistenceUtil.shouldCheckOnBoardingRequirement(app));
    assertFalse(PersistenceUtil.shouldCheckWrongLocationRequirement(app));

    // Six hours and one second back. That opens the onboarding check, but the wrong-location check
    // stays closed at that age and only opens once the time is pushed back a further six hours.
    long sixHoursAgo = nowSeconds() - TimeUnit.HOURS.toSeconds(6) - 1;
    store().edit().putLong("last_on_boarding_check_time", sixHoursAgo)
        .putLong("wrong_location_switcher_check_time", sixHoursAgo).apply();
    assertTrue(PersistenceUtil.shouldCheckOnBoardingRequirement(app));
    assertFalse(PersistenceUtil.shouldCheckWrongLocationRequirement(app));
    store().edit().putLong("wrong_location_switcher_check_time", sixHoursAgo - TimeUnit.HOURS.toSeconds(6)).apply();
    assertTrue(PersistenceUtil.shouldCheckWrongLocationRequirement(app));

    PersistenceUtil.setOnBoardingCancelTime(app);
    // resetOnBoardingCheckTime reopens the onboarding check even right after a cancel was
    // recorded.
    PersistenceUtil.resetOnBoardingCheckTime(app);
    assertTrue(PersistenceUtil.shouldCheckOnBoardingRequirement(app));
  }

  @Test
  public void wifiListCollectsDistinctSsidsOfLocationsWithWifi() {
    // Location 2 has no Wi-Fi and is skipped. "Office" appears in two locations but is stored
    // once, as a set.
    PersistenceUtil.setWifiSSIDList(app, new ArrayList<>(Arrays.asList(
        location(1, "Office", "Guest"), location(2), location(3, "Office"))));
    assertEquals(new HashSet<>(Arrays.asList("Office", "Guest")), PersistenceUtil.getWifiSSIDList(app));
    // A null list leaves the stored set as it was.
    PersistenceUtil.setWifiSSIDList(app, null);
    assertEquals(2, PersistenceUtil.getWifiSSIDList(app).size());
    // A list whose locations have no Wi-Fi stores an empty set, replacing the old one.
    PersistenceUtil.setWifiSSIDList(app, new ArrayList<>(Arrays.asList(location(2))));
    assertTrue(PersistenceUtil.getWifiSSIDList(app).isEmpty());
  }

  @Test
  public void feedStateIsKeptPerVenueLocationAndUser() {
    // 500 sits under the venue-only key. A user with no entry of their own falls back to it, as
    // user 46 shows below.
    store().edit().putInt("auth_userId", 45).putLong("last_seen_feed_date_and_venue_12", 500L).apply();
    PersistenceUtil.setLastSeenFeedDateForLocation(app, 1000L, 12, 3);
    PersistenceUtil.setHaveSeenLatestFeed(app, 12, 3, false);
    assertEquals(Long.valueOf(1000L), PersistenceUtil.getLastSeenFeedDateForLocation(app, 12, 3));
    assertFalse(PersistenceUtil.getHaveSeenLatestFeed(app, 12, 3));

    // Changing the stored user id hides user 45's values. User 46 gets the venue-level 500, and
    // have-seen defaults to true.
    store().edit().putInt("auth_userId", 46).apply();
    assertEquals(Long.valueOf(500L), PersistenceUtil.getLastSeenFeedDateForLocation(app, 12, 3));
    assertTrue(PersistenceUtil.getHaveSeenLatestFeed(app, 12, 3));
  }

  @Test
  public void emptyFirebaseTokenLeavesTheStoredOne() {
    // An unset token reads as the empty string.
    assertEquals("", PersistenceUtil.getFireBaseToken(app));
    PersistenceUtil.setFireBaseToken(app, "token");
    // Null and empty tokens are ignored, so the stored one stays.
    PersistenceUtil.setFireBaseToken(app, null);
    PersistenceUtil.setFireBaseToken(app, "");
    assertEquals("token", PersistenceUtil.getFireBaseToken(app));
  }

  @Test
  public void venueIdZeroCountsAsSwitching() {
    assertFalse(PersistenceUtil.isInMiddleOfSwitchingVenue(app));
    // Even an id of 0 marks a switch in progress. Only the unset store read as not switching here.
    PersistenceUtil.setSwitchingVenueId(app, 0);
    assertTrue(PersistenceUtil.isInMiddleOfSwitchingVenue(app));
  }
}
