/*
 * Declares one callback that emits a named event with a React Native map as its payload.
 */
package com.dorterel.protocol;

import com.facebook.react.bridge.WritableMap;
import com.dorterel.model.EventName;

import org.jetbrains.annotations.NotNull;

public interface EventSender {
    void sendEvent(@NotNull EventName eventName, @NotNull WritableMap writableMap);
}
