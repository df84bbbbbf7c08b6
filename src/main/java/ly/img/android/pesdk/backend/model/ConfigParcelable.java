/*
 * Marker type that ties a Parcelable to a ConfigAsset type parameter and declares no methods.
 */
package ly.img.android.pesdk.backend.model;

import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.config.ConfigAsset;

public interface ConfigParcelable<T extends ConfigAsset> extends Parcelable {
}
