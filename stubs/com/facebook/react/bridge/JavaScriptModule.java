// Stand-in for React Native's JavaScriptModule (React Native is a host program; here every call to JS is recorded by ReactContext).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
