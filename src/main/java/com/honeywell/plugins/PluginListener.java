/*
 * Callbacks for a close request and for a plug-in being added or removed.
 */
package com.honeywell.plugins;

public interface PluginListener {
    void onClose();
    void onPluginAdded();
    void onPluginRemoved(final SwiftPlugin plugin);
}
