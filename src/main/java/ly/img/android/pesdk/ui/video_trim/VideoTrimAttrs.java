/*
 * Exposes a public, shared attribute-id array that holds no entries.
 */
package ly.img.android.pesdk.ui.video_trim;

public final class VideoTrimAttrs {
    public static final int[] ATTRS = new int[]{
    };

}
