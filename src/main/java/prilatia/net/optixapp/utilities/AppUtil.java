/*
 * Gives a Calendar set to now, in the default time zone and locale.
 */
package prilatia.net.optixapp.utilities;

import android.content.Context;

import java.util.Calendar;

public class AppUtil {

  public static Calendar getCalendarInstance(final Context context) {
    return Calendar.getInstance();
  }
}
