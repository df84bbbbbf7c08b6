package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

/**
 * Preference property holding an enum value, stored by its name.
 */

public final class EnumPref<T extends Enum> extends PrefProperty<String> {
  public EnumPref(@NonNull PrefManger.Property property) {
    super(property.getConfig(), PrefManger.TYPE.ENUM);
  }

  /**
   * Returns the stored enum value, or the default value if the stored name is unknown.
   *
   * @return the current value.
   */
  @NonNull
  public final T getValue() {
    PrefManger.Config property = this.property;
    // The enum type is taken from the default value's runtime class, so the default must never be
    // null.
    Class enumClass = property.defaultValue.getClass();

    try {
      return (T) Enum.valueOf(enumClass, (String) PrefManger.readValue(prefManager, property));
    } catch (IllegalArgumentException e) {
      return (T) property.defaultValue;
    }
  }

  public final void setValue(T value) {
    // A null value is stored as an empty string, which getValue reads back as the default value.
    PrefManger.sharedPreferences.edit().putString(property.key, value != null ? value.name() : "").apply();
  }
}
