/*
 * Option item that adds a slider range to OptionItem. minValue and maxValue default to -1 and 1
 * unless the five-argument constructor sets them. Both floats are written after the base fields,
 * min first.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option of the adjustment tool: its type picks the adjustment the panel's slider edits, between minValue and maxValue.
 */
public class AdjustmentOption extends OptionItem {
  public static final Parcelable.Creator<AdjustmentOption> CREATOR = new Parcelable.Creator<AdjustmentOption>() {
    @Override
    public AdjustmentOption createFromParcel(Parcel in) {
      return new AdjustmentOption(in);
    }

    @Override
    public AdjustmentOption[] newArray(int size) {
      return new AdjustmentOption[size];
    }
  };

  /** The slider's lowest value. */
  public float minValue = -1f;
  /** The slider's highest value. */
  public float maxValue = 1f;

  public AdjustmentOption(int type, @StringRes int textRes, @Nullable ImageSource icon) {
    super(type, textRes, icon);
  }

  public AdjustmentOption(int type, @StringRes int textRes, @Nullable ImageSource icon, float minValue, float maxValue) {
    super(type, textRes, icon);
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  protected AdjustmentOption(Parcel in) {
    super(in);
    // Read in the same order that writeToParcel writes them, min then max.
    minValue = in.readFloat();
    maxValue = in.readFloat();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeFloat(minValue);
    dest.writeFloat(maxValue);
  }
}
