/*
 * Abstract React Native module spec for speech recognition. getName exposes it to JavaScript as
 * VoiceWix, and a subclass supplies each method. JavaScript calls these methods asynchronously and
 * receives results through callbacks or a promise.
 */
package com.eltero.voice;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

/** JavaModule spec for VoiceWix. */
public abstract class NativeVoiceAndroidSpec extends ReactContextBaseJavaModule
    implements TurboModule {

  public static final String NAME =
      "VoiceWix";

  public NativeVoiceAndroidSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * addListener and removeListeners are the pair that NativeEventEmitter calls on the module when
   * JavaScript subscribes to and unsubscribes from its events.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void addListener(String eventName);

  /**
   * A React Native Callback may be invoked only once, so each callback here reports a single
   * outcome.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void cancelSpeech(Callback successCallback);

  @ReactMethod
  @DoNotStrip
  public abstract void destroySpeech(Callback successCallback);

  @ReactMethod
  @DoNotStrip
  public abstract void getSpeechRecognitionServices(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void isRecognizing(Callback booleanCallback);

  @ReactMethod
  @DoNotStrip
  public abstract void isSpeechAvailable(Callback successCallback);

  /**
   * count arrives as a double because JavaScript numbers cross the bridge as doubles.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void removeListeners(double count);

  @ReactMethod
  @DoNotStrip
  public abstract void startSpeech(
      String s, ReadableMap voiceModel, Callback quietCaughtCallback);

  @ReactMethod
  @DoNotStrip
  public abstract void stopSpeech(Callback successMaybeCallback);
}
