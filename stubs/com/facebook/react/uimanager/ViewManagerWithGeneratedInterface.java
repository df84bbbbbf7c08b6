// Stand-in for React Native's ViewManagerWithGeneratedInterface: the mark of a view manager's codegen interface.
package com.facebook.react.uimanager;

public interface ViewManagerWithGeneratedInterface {
}
