/*
 * A Decoder that yields nothing: it takes the same resource-id or Uri arguments as other decoders,
 * reports an empty size and a raster type, and answers every drawable and bitmap request with
 * null, so callers get no image instead of an error.
 */
package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.constant.DrawableState;

/**
 * Wrapper for handling null paths for decoding image sources
 */

@Keep
public class NullDecoder extends Decoder {

  @Keep
  public NullDecoder(@NonNull Resources resources, int drawableResourceId) {
    // The arguments only reach the Decoder base; no method in this class reads them.
    super(resources, drawableResourceId);
  }

  @Keep
  public NullDecoder(@NonNull Resources resources, @NonNull Uri imagePath) {
    super(resources, imagePath);
  }

  @Override
  @NonNull
  public ImageSize decodeSize() {
    // ImageSize.EMPTY keeps the NonNull contract, so callers asking for the size need no null
    // check.
    return ImageSize.EMPTY;
  }

  @Override
  public boolean isVector() {
    return false;
  }

  @Override
  public Drawable getDrawable() {
    return null;
  }

  @Nullable
  @Override
  public Bitmap getBitmap(@NonNull RectF imageSize, @NonNull RectF cropRect) {
    return null;
  }

  @Override
  public Bitmap getBitmap(@NonNull MultiRect section, int scaleIndependentOfOrientation) {
    return null;
  }

  @Nullable
  @Override
  public Bitmap getBitmap(int bitmapMaxWidth, int bitmapMaxHeight, boolean fromCenter, @Nullable DrawableState drawableState) {
    return null;
  }

}
