// Stand-in for React Native's Promise (the JS promise a module method settles).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

/**
 * This lacks React Native's reject overloads that take a WritableMap userInfo.
 */
public interface Promise {
    void resolve(@Nullable Object value);

    void reject(String code, @Nullable String message);

    void reject(String code, Throwable throwable);

    void reject(String code, @Nullable String message, @Nullable Throwable throwable);

    void reject(Throwable throwable);

    @Deprecated
    void reject(String message);
}
