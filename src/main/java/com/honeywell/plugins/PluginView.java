/*
 * A plain FrameLayout subclass that adds only a context constructor.
 */
package com.honeywell.plugins;

import android.content.Context;
import android.widget.FrameLayout;

public class PluginView extends FrameLayout {
    public PluginView(Context context) {
        super(context);
    }
}
