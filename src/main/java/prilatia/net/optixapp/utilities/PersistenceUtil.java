/*
 * Keeps app settings and per-user flags as entries in one private SharedPreferences file. An
 * injected instance holds that file and folds the older file into it when built. Most other
 * methods are static and reopen the same file by name from any Context, so the instance and static
 * paths read and write the same entries. Every write uses apply(), which updates memory at once
 * and saves to disk in the background. Getters return per-key defaults when nothing is stored. Two
 * throttle checks compare a stored time in epoch seconds against the current time.
 */
package prilatia.net.optixapp.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.persistence.PersistenceMigration;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class PersistenceUtil {
  /**
   * Used as prefixes: the real keys append venue, location and user ids, so each combination gets
   * its own entry.
   */
  public final static String HAVE_SEEN_LATEST_FEED = "have_seen_latest_feed";
  public final static String LAST_SEEN_FEED_DATE_AND_VENUE = "last_seen_feed_date_and_venue";
  private static final String ACCEPTED_TERMS_AND_CONDITIONS_VERSION = "accepted_terms_and_conditions_version";
  private final static String UNVERIFIED_PAYMENT_METHOD = "unverified_payment_method";
  private final static String ONBOARDING_FINISHED = "ONBOARDING_FINISHED";
  private final static String ONBOARDING_WELCOME_FINISHED = "ONBOARDING_WELCOME_FINISHED";
  private static final String UNREAD_CHAT_MESSAGE_COUNT = "unread_chat_message_count";
  private static final String UNREAD_INVOICES_COUNT = "unread_invoices_count";
  private static final String UNREAD_PLANS_COUNT = "unread_plans_count";
  private static final String PREF_REGION_UUID = "venue_region_uuid";
  /**
   * Holds a location id. Readers treat -1 as "nothing selected".
   */
  private static final String SELECTED_VENUE_LOCATION_ID = "prefs.selected_venue_location_id";
  public static final String SELF_ON_BOARDING_FINISHED = "onBoarding_done";
  public static final String ACTIVE_ON_BOARDING_FINISHED = "active_onBoarding_done";
  /**
   * A value above -1 means a venue switch is in progress. The getter returns -1 when the key is
   * absent.
   */
  public static final String SWITCHING_VENUE_ID = "switching_venue_id";
  public static final String SILENT_MODE_PERMISSION = "control_silent_mode";
  private static final String WIFI_SSID_LIST = "wifi_ssid_list";
  /**
   * Stores epoch seconds, not milliseconds. A value of -1 or less, or no entry, forces the next
   * check to run.
   */
  private static final String LAST_ACTIVE_ON_BOARDING_CHECK_TIME = "last_on_boarding_check_time";
  public static final String UPDATED_MEMBER_STATUS = "updated_member_status";
  public static final String WRONG_LOCATION_SWITCHER_CHECK_TIME = "wrong_location_switcher_check_time";
  public final static String FIREBASE_TOKEN = "firebase_token";
  public static final String CONTACT_PERMISSION_AGREED = "contact_permission_agreed";
  public static final String REDUCE_ANIMATION = "reduce_animation";
  /**
   * Used only by the instance methods. The static methods get the same file again through a
   * Context.
   */
  private final SharedPreferences prefs;

  @Inject
  public PersistenceUtil(final PrilatiaApplication app) {
    // This file name must match the one in prefs(context) and the static methods, or the two paths
    // would split their data into separate files.
    prefs = app.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    // Runs on every construction and receives the old "PRILATIA_PREFS" file together with the
    // current one.
    PersistenceMigration.migratePrefs(app.getSharedPreferences("PRILATIA_PREFS", Context.MODE_PRIVATE), prefs);
  }

  /**
   * Clears the session and user entries, including auth_* keys written by other classes. Entries
   * not named here are kept: onboarding completion, terms version, region, selected location,
   * Wi-Fi list, push token, silent mode, check times and the feed keys.
   */
  public void flush() {
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(UNREAD_CHAT_MESSAGE_COUNT);
    editor.remove(UNREAD_INVOICES_COUNT);
    editor.remove(UNREAD_PLANS_COUNT);
    editor.remove("optix_organization_id");
    editor.remove("auth_userId");
    editor.remove("auth_firstname");
    editor.remove("auth_lastname");
    editor.remove("auth_typeId");
    editor.remove("auth_title");
    editor.remove("auth_city");
    editor.remove("auth_imagePath");
    editor.remove("auth_imageLgPath");
    editor.remove("auth_imageXLgPath");
    editor.remove("auth_phone");
    editor.remove("auth_company");
    editor.remove("auth_memberId");
    editor.remove("auth_anonymity");
    editor.remove("auth_accessToken");
    editor.remove("auth_status");
    editor.remove("last_check_time");
    editor.remove(SELF_ON_BOARDING_FINISHED);
    editor.remove(ACTIVE_ON_BOARDING_FINISHED);
    editor.remove(UPDATED_MEMBER_STATUS);
    editor.remove(SWITCHING_VENUE_ID);
    editor.remove(REDUCE_ANIMATION);
    editor.remove(ONBOARDING_WELCOME_FINISHED);
    editor.remove(CONTACT_PERMISSION_AGREED);
    // A single apply() makes all the removals visible together, so readers never see a
    // half-cleared session.
    editor.apply();
  }

  /**
   * Resets only the three badge counters and leaves the user and session entries as they are.
   */
  public void flushOnlyUnreadCount() {
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(UNREAD_CHAT_MESSAGE_COUNT);
    editor.remove(UNREAD_INVOICES_COUNT);
    editor.remove(UNREAD_PLANS_COUNT);
    editor.apply();
  }

  private static SharedPreferences prefs(final Context context) {
    return context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
  }

  public static void finishOnboardingWelcome(Context context) {
    prefs(context).edit().putBoolean(ONBOARDING_WELCOME_FINISHED, true).apply();
  }

  /**
   * Returns false until finishOnboardingWelcome runs. flush() removes the flag, so the welcome
   * shows again after a sign-out.
   */
  public static boolean isOnboardingWelcomeFinished(Context context) {
    return prefs(context).getBoolean(ONBOARDING_WELCOME_FINISHED, false);
  }

  public static void finishOnboarding(Context context) {
    prefs(context).edit().putBoolean(ONBOARDING_FINISHED, true).apply();
  }

  public static boolean isOnboardingFinished(Context context) {
    // flush() does not remove this flag, so once set it lasts across sign-outs.
    return prefs(context).getBoolean(ONBOARDING_FINISHED, false);
  }

  public void setUnreadChatMessageCount(int unreadCount) {
    prefs.edit().putInt(UNREAD_CHAT_MESSAGE_COUNT, unreadCount).apply();
  }

  public int getUnreadMessageCount() {
    // Returns 0 when nothing has been stored or after either flush method.
    return prefs.getInt(UNREAD_CHAT_MESSAGE_COUNT, 0);
  }
  public static void setOverdueInvoicesCount(Context context, int unreadCount) {
    prefs(context).edit().putInt(UNREAD_INVOICES_COUNT, unreadCount).apply();
  }

  public static int getOverdueInvoicesCount(Context context) {
    return prefs(context).getInt(UNREAD_INVOICES_COUNT, 0);
  }

  public static void setUnverifiedPaymentMethod(Context context, boolean isUnverified) {
    prefs(context).edit().putBoolean(UNVERIFIED_PAYMENT_METHOD, isUnverified).apply();
  }

  public static boolean getUnverifiedPaymentMethod(Context context) {
    return prefs(context).getBoolean(UNVERIFIED_PAYMENT_METHOD, false);
  }

  public static void clearVenueRegionUUID(final Context context) {
    // This is the only place the region entry is removed. flush() does not touch it.
    prefs(context).edit().remove(PREF_REGION_UUID).apply();
  }

  public static void setUnreadPlansCount(Context context, int unreadCount) {
    SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(UNREAD_PLANS_COUNT, unreadCount);
    editor.apply();
  }

  public static int getUnreadPlansCount(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    return prefs.getInt(UNREAD_PLANS_COUNT, 0);
  }

  public static void setAcceptedTermsAndConditionsVersion(final Context context, String acceptedTermsAndConditionsVersion) {
    prefs(context).edit().putString(ACCEPTED_TERMS_AND_CONDITIONS_VERSION, acceptedTermsAndConditionsVersion).apply();
  }

  public static String getAcceptedTermsAndConditionsVersion(final Context context) {
    // Returns null until a version has been accepted, so callers must handle null.
    return prefs(context).getString(ACCEPTED_TERMS_AND_CONDITIONS_VERSION, null);
  }

  /**
   * Keeps the stored selection if it matches one of the given locations, and otherwise stores the
   * first location's id. For example, with a stored 7 and locations [3, 7] nothing changes; with a
   * stored 9 the method stores 3.
   */
  public static void setDefaultVenueLocationIdIfNotSelectedByUser(final Context context, List<VenueLocation> venueLocations)
    throws IllegalStateException {
    if (prefs(context).contains(SELECTED_VENUE_LOCATION_ID)) {
      int selectedVenueLocationId = prefs(context).getInt(SELECTED_VENUE_LOCATION_ID, -1);
      for (VenueLocation venueLocation : venueLocations) {
        // Comparing against every location covers the case where the stored location was removed
        // from the venue. Without this check a stale id would stay selected.
        if (selectedVenueLocationId == venueLocation.locationId) {
          return;
        }
      }
    }

    // An empty list always ends here, because no stored id can match an empty loop. It throws even
    // when a selection is already stored.
    if (venueLocations.isEmpty()) {
      throw new IllegalStateException("Venue does not have any location.");
    } else {
      // The list order decides the default, so the first element becomes the selected location.
      prefs(context).edit().putInt(SELECTED_VENUE_LOCATION_ID, venueLocations.get(0).locationId).apply();
    }
  }

  public static void selectVenueLocationId(final Context context, int venueLocationId) {
    prefs(context).edit().putInt(SELECTED_VENUE_LOCATION_ID, venueLocationId).apply();
  }

  public static int getSelectedVenueLocationId(final Context context) {
    // Returns -1 when no location has ever been chosen.
    return prefs(context).getInt(SELECTED_VENUE_LOCATION_ID, -1);
  }

  public static boolean isOnBoardingDone(final Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    return prefs.getBoolean(SELF_ON_BOARDING_FINISHED, false);
  }

  public static void setOnBoardingDone(final Context context, boolean onBoardingDone) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(SELF_ON_BOARDING_FINISHED, onBoardingDone);
    editor.apply();
  }

  public static boolean isActiveOnBoardingDone(final Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    // Unlike the other flags, this one defaults to true. A missing entry counts as done, including
    // right after flush() removes it.
    return prefs.getBoolean(ACTIVE_ON_BOARDING_FINISHED, true);
  }

  public static void setActiveOnBoardingDone(final Context context, boolean activeOnBoardingDone) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(ACTIVE_ON_BOARDING_FINISHED, activeOnBoardingDone);
    editor.apply();
  }

  /**
   * Returns true when there is no stamp (a value of 0 or less) or when more than 6 hours (21600 s)
   * have passed. With a stamp of 1000, a time of 22601 gives 21601 and returns true, while 22600
   * gives exactly 21600 and returns false.
   */
  public static boolean shouldCheckOnBoardingRequirement(final Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    final long lastCheckTime = prefs.getLong(LAST_ACTIVE_ON_BOARDING_CHECK_TIME, -1);
    if (lastCheckTime > 0) {
      long now = AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000;
      if (now - lastCheckTime > TimeUnit.HOURS.toSeconds(6)) {
        return true;
      }
    } else {
      return true;
    }
    return false;
  }

  public static void resetOnBoardingCheckTime(final Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    // Writing -1 makes the next call to shouldCheckOnBoardingRequirement return true right away.
    editor.putLong(LAST_ACTIVE_ON_BOARDING_CHECK_TIME, -1L);
    editor.apply();
  }

  public static void setOnBoardingCancelTime(final Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    // Stores the current time in seconds, which holds back the onboarding check for the next 6
    // hours.
    editor.putLong(LAST_ACTIVE_ON_BOARDING_CHECK_TIME, AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000);
    editor.apply();
  }

  public static Set<String> getWifiSSIDList(final Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    // Returns an empty set when nothing is stored. A set returned by SharedPreferences must not be
    // changed by callers.
    return prefs.getStringSet(WIFI_SSID_LIST, new HashSet<String>());
  }

  /**
   * Replaces the whole stored set with the SSIDs of every location. A null list leaves the stored
   * set as it was.
   */
  public static void setWifiSSIDList(final Context context, ArrayList<VenueLocation> venueLocations) {
    if (venueLocations == null) return;
    Set<String> list = new HashSet<>();
    for (VenueLocation venueLocation : venueLocations) {
      // Locations without Wi-Fi presence data add nothing. They do not clear SSIDs contributed by
      // other locations.
      if (venueLocation.wifiPresence == null) {
        continue;
      }
      for (String ssid : venueLocation.wifiPresence.getWifiList()) {
        // The HashSet removes duplicates, so an SSID shared by two locations is stored once.
        list.add(ssid);
      }
    }

    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putStringSet(WIFI_SSID_LIST, list);
    editor.apply();
  }

  public static boolean getUpdatedMemberStatus(final Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    return prefs.getBoolean(UPDATED_MEMBER_STATUS, false);
  }

  /**
   * This method can only set the flag to true. It returns to false only when flush() removes it.
   */
  public static void updatedMemberStatus(Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(UPDATED_MEMBER_STATUS, true);
    editor.apply();
  }

  public static boolean isInMiddleOfSwitchingVenue(final Context context) {
    // Any negative id means no switch is in progress. An id of 0 counts as a switch in progress.
    return getSwitchingVenueId(context) > -1;
  }

  public static int getSwitchingVenueId(final Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    return prefs.getInt(SWITCHING_VENUE_ID, -1);
  }

  public static void setSwitchingVenueId(Context context, int venueId) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(SWITCHING_VENUE_ID, venueId);
    editor.apply();
  }

  public static boolean getSilentModePermission(final Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    return prefs.getBoolean(SILENT_MODE_PERMISSION, false);
  }

  public static void setSilentModePermission(final Context context, boolean isEnabled) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(SILENT_MODE_PERMISSION, isEnabled);
    editor.apply();
  }

  public static boolean shouldCheckWrongLocationRequirement(final Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    final long lastCheckTime = prefs.getLong(WRONG_LOCATION_SWITCHER_CHECK_TIME, -1);
    if (lastCheckTime > 0) {
      long now = AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000;
      // Follows the same rule as the onboarding check, but over 12 hours (43200 s). No method here
      // resets this stamp to -1.
      if (now - lastCheckTime > TimeUnit.HOURS.toSeconds(12)) {
        return true;
      }
    } else {
      return true;
    }
    return false;
  }

  public static void setWrongLocationSwitcherCheckTime(final Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    // Stores the current time in seconds and holds back the wrong-location check for 12 hours.
    editor.putLong(WRONG_LOCATION_SWITCHER_CHECK_TIME, AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000);
    editor.apply();
  }

  public static Long getLastSeenFeedDateForLocation(final Context context, int venueId, int locationId) {
    SharedPreferences sharedPref = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    int userId = APIAuthService.getUserId(context);
    // Without a per-location, per-user entry, fall back to the venue-wide key
    if (sharedPref.getLong(LAST_SEEN_FEED_DATE_AND_VENUE + "_" + venueId + "_" + locationId + "_" + userId, 0) == 0) {
      return sharedPref.getLong(LAST_SEEN_FEED_DATE_AND_VENUE + "_" + venueId, 0);
    }
    // The per-user value is read a second time here instead of being reused from the check above.
    return sharedPref.getLong(LAST_SEEN_FEED_DATE_AND_VENUE + "_" + venueId + "_" + locationId + "_" + userId, 0);
  }

  public static void setLastSeenFeedDateForLocation(final Context context, long latestSeenDate, int venueId, int locationId) {
    SharedPreferences sharedPref = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    // Writes only the per-location, per-user key. The venue-wide fallback key is never written
    // here.
    editor.putLong(LAST_SEEN_FEED_DATE_AND_VENUE + "_" + venueId + "_" + locationId + "_" + APIAuthService.getUserId(context), latestSeenDate);
    editor.apply();
  }

  public static boolean getHaveSeenLatestFeed(final Context context, int venueId, int locationId) {
    SharedPreferences sharedPref = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    // Defaults to true, so a venue, location and user combination with no entry counts as already
    // seen.
    return sharedPref.getBoolean(HAVE_SEEN_LATEST_FEED + "_" + venueId + "_" + locationId + "_" + APIAuthService.getUserId(context), true);
  }

  public static void setHaveSeenLatestFeed(final Context context, int venueId, int locationId, boolean haveSeenLatestFeed) {
    SharedPreferences sharedPref = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putBoolean(HAVE_SEEN_LATEST_FEED + "_" + venueId + "_" + locationId + "_" + APIAuthService.getUserId(context), haveSeenLatestFeed);
    editor.apply();
  }

  public static void setFireBaseToken(Context context, String token) {
    // A null or empty token is ignored, so a stored token is never overwritten with nothing.
    if (token == null) {
      return;
    }
    if (token.equals("")){
      return;
    }
    prefs(context).edit().putString(FIREBASE_TOKEN, token).apply();
  }

  public static String getFireBaseToken(final Context context) {
    // Returns an empty string, not null, when no token is stored.
    return prefs(context).getString(FIREBASE_TOKEN, "");
  }

  public static boolean getContactPermissionAgreed(final Context context){
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    // Returns false until the user agrees. flush() removes the entry, so agreement must be given
    // again after a sign-out.
    return prefs.getBoolean(CONTACT_PERMISSION_AGREED, false);
  }

  public static void setContactPermissionAgreed(final Context context, boolean agreed) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(CONTACT_PERMISSION_AGREED, agreed);
    editor.apply();
  }

  public static boolean getReduceAnimationSetting(final Context context){
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    // Defaults to false. flush() clears it, so the setting returns to full animation after a
    // sign-out.
    return prefs.getBoolean(REDUCE_ANIMATION, false);
  }

  public static void setReduceAnimationSetting(final Context context, boolean reduceAnimation) {
    final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(REDUCE_ANIMATION, reduceAnimation);
    editor.apply();
  }

}
