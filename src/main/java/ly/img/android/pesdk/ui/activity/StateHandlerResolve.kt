package ly.img.android.pesdk.ui.activity

import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import ly.img.android.pesdk.backend.operator.graphics.RoxOperation

/** A state model of the operation's state handler (the property's type), looked up on first use. */
inline fun <reified T : StateObservable<*>> RoxOperation.stateHandlerResolve(): Lazy<T> =
    lazy { stateHandler.getStateModel(T::class.java) }
