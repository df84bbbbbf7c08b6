/*
 * Registers RNViewfinderView with React Native under the name "RNViewfinderView" and creates each
 * instance with the themed context that its layout handling checks for.
 */
package wix.com.mediamanager.newupload

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

class RNViewfinderViewManager : SimpleViewManager<RNViewfinderView>() {
    override fun getName(): String {
        return "RNViewfinderView"
    }

    override fun createViewInstance(reactContext: ThemedReactContext): RNViewfinderView {
        return RNViewfinderView(reactContext)
    }
}
