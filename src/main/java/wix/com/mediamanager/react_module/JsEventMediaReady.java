/*
 * Observer contract notified when captured media is ready, receiving a React Native bridge map and
 * promise.
 */
package wix.com.mediamanager.react_module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

public interface JsEventMediaReady extends JsEventObserver {
    void onCapturedMediaReady(ReadableMap map, Promise promise);
}
