/*
 * Photo editor activity that logs an info event through FullStory's FS before normal creation
 * runs.
 */
package wix.com.mediamanager.newupload.edit

import android.os.Bundle
import com.fullstory.FS
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity

class CustomPESDKEditorActivity: PhotoEditorActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        FS.log_i("Custom PESDK", "Editor Activity initialised")
        super.onCreate(savedInstanceState)

    }
}
