// Stand-in for React Native's WritableNativeMap (there backed by C++; here by JavaOnlyMap).
package com.facebook.react.bridge;

public class WritableNativeMap extends JavaOnlyMap {
}
