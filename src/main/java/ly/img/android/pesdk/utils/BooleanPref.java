package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

/**
 * Preference property holding a boolean value.
 */

public final class BooleanPref extends PrefProperty<java.lang.Boolean> {
  public BooleanPref(@NonNull PrefManger.Property property) {
    // Throws if the property is not configured as BOOLEAN.
    super(property.getConfig(), PrefManger.TYPE.BOOLEAN);
  }
}
