package ly.img.android.pesdk.utils;

import org.jetbrains.annotations.NotNull;

import ly.img.android.pesdk.backend.model.chunk.Releasable;

/**
 * This interface declares a Provider for short[] data.
 */
public interface ShortDataSource extends Releasable {

  /**
   * Extracts short data from the source into the given array.
   *
   * @param outData The array the data is written into
   * @param start The start point at the source of the requested data
   * @param position The position in the outData array where the copied data should start
   * @param length The length that should be extracted from the source
   * @return the length that was really extracted, it can differ from the requested length
   */
  public long readData(@NotNull short[] outData, long start, int position, int length);

}
