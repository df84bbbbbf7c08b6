package ly.img.android.pesdk.backend.model.state

import android.os.Parcel

/**
 * A layer that only lives while the editor is shown (a tool's touch layer, e.g. the colour
 * pipette): the [LayerListSettings] holds it as its active layer, apart from the selection.
 */
abstract class AbsUILayerState @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel)
