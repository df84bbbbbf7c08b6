/*
 * A mutable holder that pairs a map from String keys to logging levels with an AppCredentials
 * value; both fields start out null.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.AppCredentials;

import java.util.Map;
import java.util.logging.Level;

public final class LogSettings {
  public Map<String, Level> levels;
  public AppCredentials capture;
}
