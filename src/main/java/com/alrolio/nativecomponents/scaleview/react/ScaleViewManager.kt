/*
 * Registers ScaleView with React Native and forwards the dismissEventId and fromImage props to it.
 * Each new view receives the app's UIManagerModule and its own DismissEventEmitter built on that
 * view's themed context.
 */
package com.alrolio.nativecomponents.scaleview.react

import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.alrolio.nativecomponents.scaleview.ScaleView

class ScaleViewManager : ViewGroupManager<ScaleView>() {

    override fun createViewInstance(context: ThemedReactContext): ScaleView {
        // The !! throws if the UI manager module is not registered, so view creation fails instead
        // of returning a view without it.
        val uiManager = context.reactApplicationContext.getNativeModule(UIManagerModule::class.java)!!
        return ScaleView(context, uiManager, DismissEventEmitter(context))
    }

    override fun getName() = "ScaleView"

    @ReactProp(name = "dismissEventId")
    fun setDismissEventId(view: ScaleView, eventId: String?) {
        view.setDismissEventId(eventId)
    }

    @ReactProp(name = "fromImage")
    fun setFromImage(view: ScaleView, tag: Int) {
        view.setFromImageTag(tag)
    }
}
