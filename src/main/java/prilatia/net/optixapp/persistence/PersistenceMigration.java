package prilatia.net.optixapp.persistence;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class PersistenceMigration {

  /**
   * Copies each entry of the old file that the new file does not hold yet, keeping its type, then
   * clears the old file, so a later call copies nothing and keys removed since stay removed.
   */
  @SuppressWarnings("unchecked")
  public static void migratePrefs(final SharedPreferences oldPrefs, final SharedPreferences newPrefs) {
    SharedPreferences.Editor editor = newPrefs.edit();
    for (Map.Entry<String, ?> entry : oldPrefs.getAll().entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      if (newPrefs.contains(key)) {
        continue;
      }
      if (value instanceof Boolean) {
        editor.putBoolean(key, (Boolean) value);
      } else if (value instanceof Integer) {
        editor.putInt(key, (Integer) value);
      } else if (value instanceof Long) {
        editor.putLong(key, (Long) value);
      } else if (value instanceof Float) {
        editor.putFloat(key, (Float) value);
      } else if (value instanceof String) {
        editor.putString(key, (String) value);
      } else if (value instanceof Set) {
        editor.putStringSet(key, (Set<String>) value);
      }
    }
    editor.apply();
    oldPrefs.edit().clear().apply();
  }
}
