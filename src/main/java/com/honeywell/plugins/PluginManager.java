package com.honeywell.plugins;

import com.bumptech.glide.load.engine.cache.b;
import com.honeywell.barcode.BarcodeResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static registry of plug-ins and listeners; every method logs exceptions instead of throwing
 * them.
 */
public final class PluginManager {

    /* Keeps track of all installed plug-ins */
    public static final List<SwiftPlugin> plugins = Collections.synchronizedList(new ArrayList<>());

    /* Keeps track of listeners monitoring plug-in addition or removal and close requests */
    public static final List<PluginListener> pluginListeners = Collections.synchronizedList(new ArrayList<>());

    /* View containing the installed plug-ins */
    public static PluginView container = null;

    /* If the plugin manager is active or not */
    public static boolean active = false;

    public static void addPlugin(final SwiftPlugin plugin) {
    //
    //  Summary: Replaces the installed plug-ins with the specified SwiftPlugin, and attaches it if the manager is active
    //
        try {
            // Adding a plug-in that is already installed does nothing, and no listeners are
            // notified.
            if (!plugins.contains(plugin)) {
                // Clear any existing plug-ins in the `plugins` array

                for (SwiftPlugin toRemove : new ArrayList<>(plugins)) {
                    if (active)
                        toRemove.onDetach();

                    plugins.remove(toRemove);

                    if (container != null)
                        container.removeView(toRemove);

                    synchronized (pluginListeners) {
                        for (PluginListener listener : pluginListeners)
                            listener.onPluginRemoved(toRemove);
                    }
                }

                plugins.add(plugin);

                // When inactive, attaching waits until start() is called.
                if (active)
                    plugin.onAttach();

                // Notify all listening PluginListeners of the addition of the new plug-in
                synchronized (pluginListeners) {
                    for (PluginListener listener : pluginListeners)
                        listener.onPluginAdded();
                }
            }
        } catch (Exception e) {
            b.d(e);
        }
    }

    public static void checkPlugins() {
    //
    //  Summary: Iterates through each installed plug-in while active; no per-plug-in check is performed
    //
        try {
            synchronized (plugins) {
                for (SwiftPlugin plugin : plugins) {
                    if (active) {
                    }
                }
            }
        } catch (Exception e) {
            b.d(e);
        }
    }

    public static void dispatchResults(final BarcodeResult[] results) {
    //
    //  Summary: Sends the specified barcode results through all installed plug-ins
    //
        try {
            // Results are dropped while the manager is inactive.
            synchronized (plugins) {
                for (SwiftPlugin plugin : plugins) {
                    if (active)
                        plugin.onDecode(results);
                }
            }
        } catch (Exception e) {
            b.d(e);
        }
    }

    public static void removePlugin(final SwiftPlugin plugin) {
    //
    //  Summary: Detaches the specified SwiftPlugin and removes it from the `plugins` array and the current container
    //
        try {
            // The plug-in is detached even if it was never installed.
            plugin.onDetach();

            if (plugins == null)
                return;

            plugins.remove(plugin);

            if (container != null)
                container.removeView(plugin);

            // Notify all listening PluginListeners of the removal of the plug-in
            synchronized (pluginListeners) {
                for (PluginListener listener : pluginListeners)
                    listener.onPluginRemoved(plugin);
            }
        } catch (Exception e) {
            b.d(e);
        }
    }

    public static void start() {
    //
    //  Summary: Iterates through the current list of plug-ins and calls each one's onAttach function
    //
        try {
            // Set before attaching, so plug-ins added during attach are attached immediately.
            active = true;

            synchronized (plugins) {
                for (SwiftPlugin plugin : plugins)
                    plugin.onAttach();
            }
        } catch (Exception e) {
            b.d(e);
        }
    }

    public static void stop() {
    //
    //  Summary: Iterates through the current list of plug-ins and calls each one's onDetach function
    //
        try {
            // Cleared first, so results dispatched during teardown are ignored.
            active = false;

            synchronized (plugins) {
                for (SwiftPlugin plugin : plugins)
                    plugin.onDetach();
            }
        } catch (Exception e) {
            b.d(e);
        }
    }
}
