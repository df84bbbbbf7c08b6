/*
 * Declares one no-argument callback, onConfigUpdate, for implementers to receive configuration
 * update notices.
 */
package com.garlanex.config;

public interface ConfigUpdateListener {
  void onConfigUpdate();
}
