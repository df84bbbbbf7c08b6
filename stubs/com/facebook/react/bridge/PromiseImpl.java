// Stand-in for React Native's PromiseImpl: settles a promise by calling the resolve or the reject callback once.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public class PromiseImpl implements Promise {
    private static final String DEFAULT_ERROR = "EUNSPECIFIED";

    @Nullable
    private Callback resolve;
    @Nullable
    private Callback reject;

    public PromiseImpl(@Nullable Callback resolve, @Nullable Callback reject) {
        this.resolve = resolve;
        this.reject = reject;
    }

    @Override
    public void resolve(@Nullable Object value) {
        if (resolve != null) {
            resolve.invoke(value);
        }
        resolve = null;
        reject = null;
    }

    @Override
    public void reject(String code, @Nullable String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, throwable == null ? null : throwable.getMessage(), throwable);
    }

    @Override
    public void reject(String code, @Nullable String message, @Nullable Throwable throwable) {
        if (reject != null) {
            // The error map holds only code and message. React Native's PromiseImpl also adds
            // userInfo and nativeStackAndroid, and when there is no message it uses
            // throwable.getMessage() rather than String.valueOf(throwable).
            WritableMap error = new WritableNativeMap();
            error.putString("code", code == null ? DEFAULT_ERROR : code);
            error.putString("message", message != null ? message
                    : throwable != null ? String.valueOf(throwable) : "Error not specified.");
            reject.invoke(error);
        }
        resolve = null;
        reject = null;
    }

    @Override
    public void reject(Throwable throwable) {
        reject(DEFAULT_ERROR, throwable == null ? null : throwable.getMessage(), throwable);
    }

    @Override
    public void reject(String message) {
        reject(DEFAULT_ERROR, message, null);
    }
}
