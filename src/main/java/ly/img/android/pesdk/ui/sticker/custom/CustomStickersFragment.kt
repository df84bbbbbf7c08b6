package ly.img.android.pesdk.ui.sticker.custom

import androidx.fragment.app.Fragment

/**
 * This fragment will be used to provide custom stickers
 *
 * You should fill this Fragment yourself.
 */
abstract class CustomStickersFragment : Fragment() {
    /**
     * Empty nested type without members.
     */
    class CustomStickersMarker
}
