// Stand-in for React Native's ReactNativeHost: holds the instance manager once one was made.
package com.facebook.react;

public abstract class ReactNativeHost {
    public abstract boolean hasInstance();

    public abstract ReactInstanceManager getReactInstanceManager();
}
