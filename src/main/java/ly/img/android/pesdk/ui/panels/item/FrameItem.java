/*
 * Describes one frame entry of a list: an id, a name given as a string resource or as text, and an
 * optional preview, all kept by AbstractIdItem. It only chooses the frame row layout; everything
 * else comes from the superclass.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A frame of the frame tool: the id of its frame asset, its name and preview.
 */
public class FrameItem extends AbstractIdItem {

  public static final Parcelable.Creator<FrameItem> CREATOR = new Parcelable.Creator<FrameItem>() {
    @Override
    public FrameItem createFromParcel(Parcel in) {
      return new FrameItem(in);
    }

    @Override
    public FrameItem[] newArray(int size) {
      return new FrameItem[size];
    }
  };

  public FrameItem(String id, @StringRes int textRes, @Nullable ImageSource preview) {
    super(id, textRes, preview);
  }

  public FrameItem(String id, @Nullable String name, @Nullable ImageSource preview) {
    super(id, name, preview);
  }

  public FrameItem(Parcel in) {
    // Reads exactly what the superclass wrote, since FrameItem adds no fields of its own.
    super(in);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.imgly_list_item_frame;
  }
}
