/*
 * Describes stored editor values by Config, which holds a key, a default and a kind inferred from
 * the default's class, and reads them from the one static SharedPreferences. readValue switches on
 * the kind and calls the matching typed getter with the default, so a stored value must have the
 * same type as its default. sharedPreferences must be assigned before readValue runs.
 */
package ly.img.android.pesdk.utils;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Values the editor keeps across sessions in the app's shared preferences, each described by a
 * {@link Config}.
 */
public final class PrefManger<T> {
  /** The preferences all editor values live in; opened by the first {@link PrefProperty}. */
  public static SharedPreferences sharedPreferences;

  /** The kinds of stored values. */
  public enum TYPE {
    BOOLEAN,
    /**
     * Stored as the constant's name string, not as an ordinal.
     */
    ENUM,
    STRING,
    INT,
    LONG,
    FLOAT
  }

  /**
   * A stored value: its key, its kind (taken from the default value) and its default.
   */
  public static final class Config {
    @NonNull
    public final String key;
    @NonNull
    public final TYPE type;
    @NonNull
    public final Object defaultValue;

    public Config(@NonNull String key, @NonNull Object defaultValue) {
      this.key = key;
      this.defaultValue = defaultValue;
      // Any class not matched here becomes STRING: a Double default of 1.5 is read back with
      // getString as "1.5".
      if (defaultValue instanceof Boolean) {
        type = TYPE.BOOLEAN;
      } else if (defaultValue instanceof Enum) {
        type = TYPE.ENUM;
      } else if (defaultValue instanceof Integer) {
        type = TYPE.INT;
      } else if (defaultValue instanceof Long) {
        type = TYPE.LONG;
      } else if (defaultValue instanceof Float) {
        type = TYPE.FLOAT;
      } else {
        type = TYPE.STRING;
      }
    }
  }

  /**
   * Something that names a stored value.
   */
  public interface Property {
    @NonNull
    Config getConfig();
  }

  /**
   * Reads the value of [config]; an enum is read as its name.
   */
  public static Object readValue(PrefManger<?> manager, @NonNull Config config) {
    // The static field is read once, so all branches use the same preferences object.
    SharedPreferences prefs = sharedPreferences;
    switch (config.type) {
      case BOOLEAN:
        return prefs.getBoolean(config.key, (Boolean) config.defaultValue);
      case ENUM:
        // Returns the name string, not the enum constant; callers turn it back with valueOf.
        return prefs.getString(config.key, ((Enum<?>) config.defaultValue).name());
      case INT:
        return prefs.getInt(config.key, (Integer) config.defaultValue);
      case LONG:
        return prefs.getLong(config.key, (Long) config.defaultValue);
      case FLOAT:
        return prefs.getFloat(config.key, (Float) config.defaultValue);
      default:
        // The default is turned into text with String.valueOf, so any non-string default still
        // works as a string fallback.
        return prefs.getString(config.key, String.valueOf(config.defaultValue));
    }
  }
}
