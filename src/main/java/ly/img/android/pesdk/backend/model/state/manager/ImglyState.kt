/*
 * The empty Event enum leaves events as string names, and the one-argument overload dispatches
 * them through StateObservable with the flag false.
 */
package ly.img.android.pesdk.backend.model.state.manager

/**
 * Base class of the runtime states of the editor: observable like [Settings], but neither
 * parcelled nor part of the history.
 */
abstract class ImglyState : StateObservable<ImglyState.Event>() {
    enum class Event {}

    /**
     * Dispatches [event] as an asynchronous event.
     */
    fun dispatchEvent(event: String) = dispatchEvent(event, false)
}
