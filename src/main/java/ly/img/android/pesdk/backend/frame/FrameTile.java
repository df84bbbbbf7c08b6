package ly.img.android.pesdk.backend.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.fullstory.FS;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.ImageSize;

/**
 * A Tile provides a drawable area which will be used by the Frame service
 */
public final class FrameTile implements Parcelable {
  /**
   * Android Parcelable stuff
   */
  public static final Parcelable.Creator<FrameTile> CREATOR
      = new Parcelable.Creator<FrameTile>() {
    @Override
    public FrameTile createFromParcel(Parcel in) {
      FrameTile frameTile = new FrameTile();
      frameTile.tileRect = new RectF();
      // The RectF assigned just above is replaced by this read, so a null written for tileRect
      // comes back as null.
      frameTile.tileRect = in.readParcelable(RectF.class.getClassLoader());
      // Fields are read in the same order writeToParcel writes them; changing one order without
      // the other breaks unparcelling.
      frameTile.source = in.readParcelable(ImageSource.class.getClassLoader());
      return frameTile;
    }

    @Override
    public FrameTile[] newArray(int size) {
      return new FrameTile[size];
    }
  };

  //--------------------------------------------------------------------------------------------------------------------
  /*
    Vital variables for the Tile
   */

  public RectF tileRect;
  public ImageSource source;

  /**
   * Returns a empty Tile object
   */
  public FrameTile() {
    //Default Constructor for Parcel
  }

  /**
   * Constructor for every tile, just init the Source.
   * The rest of the content will be filed in later.
   *
   * @param source which will be use later
   */
  public FrameTile(ImageSource source) {
    this.tileRect = new RectF();
    this.source = source;
  }

  /**
   * This will draw a Tile with the given Source and options
   *
   * @param canvas         to draw
   * @param dstFrame       where the tile landed
   * @param scaleMode      how this source will scaled to fill the Area of {@link #drawTiled(Canvas, RectF, FrameTileMode, boolean, RectF, Paint)}
   * @param interpolate    true to repeat the tile horizontally, false to repeat it vertically
   * @param clipRect       the clipping rectangle to prevent drawing onerhang, {@link #drawTiled}
   * @param paint          vital settings which will be carry to the {@link Canvas#drawBitmap(Bitmap, Rect, RectF, Paint)} to draw the resource
   */
  public final void drawTiled(Canvas canvas, RectF dstFrame, FrameTileMode scaleMode, boolean interpolate, RectF clipRect, Paint paint) {
    // Frames that do not touch the clip rectangle are skipped before any bitmap is requested.
    boolean inLayout = RectF.intersects(dstFrame, clipRect);
    if (!inLayout) return;
    Bitmap bitmap;
    // Stretch asks for one bitmap at the rounded frame size, for example 120.4 by 30.6 becomes 120
    // by 31, and draws it once over the whole frame.
    if (scaleMode == FrameTileMode.Stretch) {
      float width = dstFrame.width();
      float height = dstFrame.height();
      int scaledWidth = Math.round(width);
      int scaledHeight = Math.round(height);
      bitmap = source.getBitmap(scaledWidth, scaledHeight, true);
      canvas.drawBitmap(bitmap, null, dstFrame, paint);
    } else {
      ImageSize originSize = source.getSize();
      int tileCount;
      float scale, widthScaled, heightScaled;
      float screenWidthVisible, screenHeightVisible;
      // When true, tiles run left to right and each is scaled to the frame height; otherwise they
      // run top to bottom and each is scaled to the frame width.
      if (interpolate) {
        scale = dstFrame.height() / originSize.height;
        // Tile count is at least 1 even for a tiny frame. Example: frame 100 wide, 10 high, source
        // 20 by 10: scale 1, count ceil(100 / 20) = 5.
        tileCount = Math.max(1, (int) Math.ceil(dstFrame.width() / (originSize.width * scale)));
        // Each tile's visible length is the frame length split by the count and rounded up, so the
        // tiles together can overshoot the frame by a few pixels.
        screenWidthVisible = (int) Math.ceil(dstFrame.width() / tileCount);
        screenHeightVisible = (int) Math.ceil(originSize.height * scale);
        widthScaled = (int) (tileCount * screenWidthVisible);
        // This holds the frame length along the tiling direction; the other branch uses height for
        // the same role.
        heightScaled = dstFrame.width();
      } else {
        scale = dstFrame.width() / originSize.width;
        tileCount = Math.max(1, (int) Math.ceil(dstFrame.height() / (originSize.height * scale)));
        screenWidthVisible = (int) Math.ceil(originSize.width * scale);
        screenHeightVisible = (int) Math.ceil(dstFrame.height() / tileCount);
        widthScaled = (int) (tileCount * screenHeightVisible);
        heightScaled = dstFrame.height();
      }
      // Pixels by which the rounded-up tiles exceed the frame along the tiling direction. Example:
      // 103 split into 5 tiles of 21 gives 105, a difference of 2.
      int screenSizeDiff = (int) widthScaled - (int) heightScaled;
      int textWidthVisible = Math.round(screenWidthVisible);
      int textHeightVisible = Math.round(screenHeightVisible);
      // Decoded once at the visible tile size and reused for every tile in the loop.
      bitmap = source.getBitmap(textWidthVisible, textHeightVisible, false);

      // The first tile starts at the frame's top-left corner.
      tileRect.set(dstFrame.left, dstFrame.top,
          dstFrame.left + screenWidthVisible, dstFrame.top + screenHeightVisible);

      // Drawing goes into a layer bounded by the frame and is merged back by restore after the
      // loop.
      canvas.saveLayer(dstFrame, null, Canvas.ALL_SAVE_FLAG);
      int index = 1;
      // spread the rounding difference over the tiles by shrinking every n-th tile by one pixel
      int layoutScaleMode = tileCount / Math.max(1, screenSizeDiff > tileCount / 2f ? tileCount - screenSizeDiff : screenSizeDiff);
      boolean fixTiles = screenSizeDiff != 0;

      // The loop ends once the next tile starts past the frame's right or bottom edge.
      while (tileRect.left < dstFrame.right && tileRect.top < dstFrame.bottom) {
        if (fixTiles) {
          // When more than half the tiles need shrinking, every tile except each n-th is shrunk;
          // otherwise only each n-th is shrunk.
          boolean needFix = (screenSizeDiff > tileCount / 2) == (index % layoutScaleMode != 0);
          if (needFix) {
            if (interpolate) tileRect.right--;
            else tileRect.bottom--;
          }
        }

        // Tiles outside the clip rectangle are skipped, but they still advance the position.
        if (RectF.intersects(tileRect, clipRect)) {
          canvas.drawBitmap(bitmap, null, tileRect, paint);
        }
        if (interpolate) {
          // The next tile starts where this one ended, so a pixel taken off one tile moves every
          // later tile back by one.
          tileRect.left = tileRect.right;
          tileRect.right = tileRect.left + screenWidthVisible;
        } else {
          tileRect.top = tileRect.bottom;
          tileRect.bottom = tileRect.top + screenHeightVisible;
        }

        index++;
      }
      // The tile bitmap is recycled before the layer is restored and is not used again after this
      // call.
      FS.bitmap_recycle(bitmap);
      canvas.restore();
    }
  }

//--------------------------------------------------------------------------------------------------------------------

  /**
   * Android Parcelable stuff
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(tileRect, flags);
    dest.writeParcelable(source, flags);
  }
}
