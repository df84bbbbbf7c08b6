package ly.img.android.pesdk.ui.model.data

import androidx.annotation.StringRes

/**
 * The title string shown for the tool [id].
 */
class TitleData(val id: String, @StringRes val titleRes: Int)
