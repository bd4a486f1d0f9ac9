package prilatia.net.optixapp.api;

import android.content.Context;

public class APIAuthService {

  /**
   * The logged-in user's id, or -1 when none is stored. PersistenceUtil.flush() removes it.
   */
  public static int getUserId(final Context context) {
    return context.getSharedPreferences("prilatia.net.optixapp.herobob", Context.MODE_PRIVATE)
        .getInt("auth_userId", -1);
  }
}
