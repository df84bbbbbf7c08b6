/*
 * Base for typed preference properties. The constructor rejects a config whose type differs from
 * the type the subclass passes. It opens the shared preferences file only on the first
 * construction and gives each property its own PrefManger.
 */
package ly.img.android.pesdk.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import ly.img.android.SdkUtils;

/**
 * Base class of a typed preference property.
 */
public abstract class PrefProperty<T> {

  @NonNull
  public final PrefManger.Config property;
  public final PrefManger<T> prefManager;

  public PrefProperty(@NonNull PrefManger.Config property, PrefManger.TYPE type) {
    this.property = property;
    if (property.type != type) {
      throw new RuntimeException("Wrong Property Type: " + property.key + " is " + property.type);
    }
    PrefManger<T> manager = new PrefManger<>();
    // The shared preferences are opened once for all properties
    if (PrefManger.sharedPreferences == null) {
      PrefManger.sharedPreferences = SdkUtils.getContext().getSharedPreferences("imgLyPreferences", Context.MODE_PRIVATE);
    }
    prefManager = manager;
  }
}
