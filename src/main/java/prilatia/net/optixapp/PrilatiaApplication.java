package prilatia.net.optixapp;

import android.app.Application;

import prilatia.net.optixapp.utilities.PersistenceUtil;

public class PrilatiaApplication extends Application {
  private PersistenceUtil persistenceUtil;

  @Override
  public void onCreate() {
    super.onCreate();
    // Constructed at every start, so the old preferences file is migrated each time.
    persistenceUtil = new PersistenceUtil(this);
  }

  public PersistenceUtil getPersistenceUtil() {
    return persistenceUtil;
  }
}
