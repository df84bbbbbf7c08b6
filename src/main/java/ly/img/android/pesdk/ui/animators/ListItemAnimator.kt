package ly.img.android.pesdk.ui.animators

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Item animator of the editor's lists (HorizontalListView): adds, moves and removes items with the
 * durations the list sets.
 */
open class ListItemAnimator : DefaultItemAnimator()
