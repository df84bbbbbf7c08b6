// Stand-in for React Native's WritableNativeArray (there backed by C++; here by JavaOnlyArray).
package com.facebook.react.bridge;

public class WritableNativeArray extends JavaOnlyArray {
}
