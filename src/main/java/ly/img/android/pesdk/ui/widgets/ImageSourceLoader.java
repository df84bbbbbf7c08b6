/*
 * Builds displayable content for an ImageSourceView on a worker thread. It first reads the view's
 * current ContentInfo on the main thread and blocks until that info is returned. If the info has
 * an image source with a non-empty content size, it makes a new ContentInfo that holds either a
 * drawable or a decoded bitmap. The result goes back through
 * ImageSourceView.applyContentFromWorker. If the info or its image source is null, nothing is
 * applied.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.decoder.ImageFileFormat;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class ImageSourceLoader extends ThreadUtils.DelayedTask {

    public ImageSourceLoader(String imageSourceLoader, ImageSourceView imageSourceView) {
        super(imageSourceLoader);
        this.imageSourceView = imageSourceView;
    }

    public final ImageSourceView imageSourceView;

    @Override
    public void run() {
        // Blocks this worker until the provider has run on the main thread, so the view's state is
        // read on the UI thread.
        ImageSourceView.ContentInfo contentInfo = (ImageSourceView.ContentInfo) ThreadUtils.runOnMainThreadAndWait(new BackgroundWatchContentProvider(imageSourceView));

        if (contentInfo != null) {
            final ImageSource imageSource = contentInfo.imageSource;
            if (imageSource != null) {
                final ImageSize dim = contentInfo.getContentSize();
                // With an empty size no new content is built, but the unchanged info is still
                // applied below.
                if (!dim.isEmpty()) {
                    // A GIF keeps its own drawable unless the product is PESDK; in that case it
                    // falls through to the stateful or bitmap path.
                    boolean useGifDrawable = imageSourceView.getProduct() != IMGLYProduct.PESDK && imageSource.getImageFormat() == ImageFileFormat.GIF;
                    boolean useStateList = imageSource.isStateful();
                    // last argument: bit mask of the constructor parameters left at their defaults
                    if (useGifDrawable) {
                        contentInfo = imageSourceView.new ContentInfo(contentInfo.sourceId, 0, null, imageSource.getDrawable(), imageSource);
                    } else if (useStateList) {
                        contentInfo = imageSourceView.new ContentInfo(contentInfo.sourceId, 0, null, imageSource.createStateListDrawable(dim), imageSource);
                    } else {
                        // The view's current drawable state is passed so that the bitmap is
                        // fetched for that state.
                        int[] drawableState = imageSourceView.getDrawableState();
                        contentInfo = imageSourceView.new ContentInfo(contentInfo.sourceId, 0, imageSource.getBitmap(dim.width, dim.height, true, drawableState), null, imageSource);
                    }
                }
                ImageSourceView.applyContentFromWorker(imageSourceView, contentInfo);
            }
        }

    }

}
