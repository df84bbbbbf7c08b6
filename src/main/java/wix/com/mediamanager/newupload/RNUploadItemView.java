/*
 * AppCompatImageView subclass with no added behavior. It gives the upload view manager a distinct
 * view type.
 */
package wix.com.mediamanager.newupload;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RNUploadItemView extends AppCompatImageView {
    public RNUploadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
