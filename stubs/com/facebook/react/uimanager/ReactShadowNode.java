// Stand-in for React Native's ReactShadowNode (layout is done by Yoga in C++; nothing lays out here).
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode> {
}
