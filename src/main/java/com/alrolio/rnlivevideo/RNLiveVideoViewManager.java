/*
 * Bridges a native live-video camera view into React Native. React Native asks the manager to
 * create a view, then attaches an event listener to it, and the listener sends every streaming
 * callback to JS as a "StreamEvent" device event. JS drives the view in two ways: through props
 * (bitrate and an options map) and through numbered commands that receiveCommand dispatches to
 * view methods. The newest view is also kept in a static field so that static helpers can act on
 * it without a view reference.
 */
package com.alrolio.rnlivevideo;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.fullstory.instrumentation.InstrumentInjector;

import java.util.Locale;
import java.util.Map;

/**
 * View manager whose instances React Native uses to create, configure and command each
 * RNLiveVideoView.
 */
public class RNLiveVideoViewManager extends ViewGroupManager<RNLiveVideoView> {

    /**
     * Returned by getName, so JS must use this same string as the component name.
     */
    public static final String      REACT_CLASS             = "RNLiveVideoView";
    public static final int         COMMAND_START_STREAMING = 1;
    public static final int         COMMAND_STOP_STREAMING  = 2;
    public static final int         COMMAND_TOGGLE_TORCH    = 3;
    public static final int         COMMAND_FLIP_CAMERA     = 4;
    public static final int         COMMAND_SETUP           = 5;
    public static final int         COMMAND_DELETE_VIDEO    = 6;
    // Most recently created view, used by the static helpers below
    private static
    RNLiveVideoView RNLiveVideoView;

    /**
     * Turns listener callbacks into maps whose "eventType" key names the callback, all sent under
     * the single "StreamEvent" name, so JS must branch on eventType.
     */
    private static class LiveStreamingEventEmitter implements RNLiveVideoView.LiveStreamingListener {

        private final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

        public LiveStreamingEventEmitter(DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter) {
            this.eventEmitter = eventEmitter;
        }

        @Override
        public void onStreamStarted() {
            WritableMap event = Arguments.createMap();
            event.putString("eventType","StreamStarted");
            sendStreamEvent(event);
        }

        @Override
        public void onStreamStopped() {
            WritableMap event = Arguments.createMap();
            event.putString("eventType","StreamStopped");
            sendStreamEvent(event);
        }

        @Override
        public void onConnectionFailed() {
            WritableMap event = Arguments.createMap();
            event.putString("eventType","ConnectionFailed");
            sendStreamEvent(event);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            WritableMap event = Arguments.createMap();
            // This type string keeps the "on" prefix, unlike the other three.
            event.putString("eventType","onOrientationChanged");
            event.putInt("orientation", orientation);
            sendStreamEvent(event);
        }

        private void sendStreamEvent(WritableMap event){
            eventEmitter.emit("StreamEvent", event);
        }

    }

    @Override
    protected
    RNLiveVideoView createViewInstance(ThemedReactContext reactContext) {
        // Each new view replaces the previous one here, so the static helpers below only ever
        // reach the latest view.
        RNLiveVideoView = new RNLiveVideoView(reactContext);
        return RNLiveVideoView;
    }

    @Override
    protected
    void addEventEmitters(final ThemedReactContext reactContext, final RNLiveVideoView rtcStreamViewBase) {
        // Each view gets its own listener, and each listener wraps the JS device-event emitter
        // taken from this view's context.
        rtcStreamViewBase.setEventListener(new LiveStreamingEventEmitter(reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)));
    }

    @Override
    public
    Map<String, Integer> getCommandsMap() {
        InstrumentInjector.log_d("React", " View manager getCommandsMap:");
        // Maps the JS command names to the ids that receiveCommand switches on, so any new command
        // needs an entry in both places.
        return MapBuilder.of(
                "startStreaming", COMMAND_START_STREAMING,
                "stopStreaming", COMMAND_STOP_STREAMING,
                "toggleTorch", COMMAND_TOGGLE_TORCH,
                "flipCamera", COMMAND_FLIP_CAMERA,
                "deleteVideoFile", COMMAND_DELETE_VIDEO);
    }

    @Override
    public
    void receiveCommand(final RNLiveVideoView root, int commandId, ReadableArray args) {
        Assertions.assertNotNull(root);
        Assertions.assertNotNull(args);
        switch (commandId) {
            case COMMAND_START_STREAMING:
                // Takes args[0] as a string and args[1] as a boolean, so JS must pass both, in
                // that order.
                root.startStreaming(args.getString(0),args.getBoolean(1));
                return;
            case COMMAND_STOP_STREAMING:
                root.stopStreaming();
                return;
            case COMMAND_TOGGLE_TORCH:
                // With exactly one argument the torch is set to that boolean, and with any other
                // count, for example none, it is toggled.
                if(args.size() == 1)
                    root.setTorch(args.getBoolean(0));
                else
                    root.toggleTorch();
                return;
            case COMMAND_FLIP_CAMERA:
                root.flipCamera();
                return;
            case COMMAND_DELETE_VIDEO:
                root.deleteLocalVideoFile(args.getString(0));
                return;
            default:
                // Any id without a case here ends in an exception that names the id and this
                // class.
                throw new IllegalArgumentException(String.format(Locale.getDefault(),
                                                                 "Unsupported command %d received by %s.",
                                                                 commandId,
                                                                 RNLiveVideoViewManager.class.getSimpleName()));
        }
    }

    /**
     * Calls the most recently created view and reports true whatever the flip does.
     */
    static
    boolean flipCamera() {
        RNLiveVideoView.flipCamera();
        return true;
    }

    static int getCurrentOrientation(){
        // Until a view has been created, this falls back to 90.
        return RNLiveVideoView != null? RNLiveVideoView.getCurrentOrientation() : 90;
    }

    static int getCurrentCamera(){
        // Until a view has been created, this falls back to 1.
        return RNLiveVideoView != null? RNLiveVideoView.getCurrentCamera() : 1;
    }

    /**
     * When JS does not set the prop, the bitrate is 1024*1000 = 1,024,000; the value is applied to
     * the running view and kept, in kbps, for the next stream it starts.
     */
    @ReactProp(name = "bitrate", defaultInt = 1024*1000)
    public
    void setBitrate(RNLiveVideoView view, int bitrate) {
        // Integer division drops the remainder: 1,024,000 gives 1000 and 1,500,000 gives 1464.
        view.videoBitrate = bitrate / 1024;
        // The live stream receives the undivided value, not the kbps figure stored above.
        view.setBitrateOnFly(bitrate);
    }

    @ReactProp(name = "videoOptions")
    public
    void setStreamOptions(final RNLiveVideoView view, final ReadableMap streamOptions) {
        // The options map must supply "quality", "saveLocalFileName", "autorotate" and
        // "respectAspectRatio", and they are applied in that order.
        view.setQuality(streamOptions.getInt("quality"));
        view.setLocalFileName(streamOptions.getString("saveLocalFileName"));
        view.setAutoRotate(streamOptions.getBoolean("autorotate"));
        view.setRespectAspectRatio(streamOptions.getBoolean("respectAspectRatio"));
    }

    @Override
    public
    String getName() {
        return REACT_CLASS;
    }


}
