/*
 * State that carries one weakly held listener set, exposed through the listeners field.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.WeakCallSet

open class ProviderState : ImglyState() {
    /**
     * Set of weakly held listeners.
     */
    class ListenerSet : WeakCallSet<Any>()

    val listeners = ListenerSet()
}
