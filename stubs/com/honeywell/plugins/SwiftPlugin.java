// Stand-in for the Honeywell SwiftDecoder SDK's plug-in base view (proprietary, not served): an overlay that is attached, detached and handed decode results.
package com.honeywell.plugins;

import android.content.Context;
import android.widget.FrameLayout;

import com.honeywell.barcode.BarcodeResult;

import java.util.ArrayList;

public abstract class SwiftPlugin extends FrameLayout {
    public enum PLUGIN_TYPE {
        DEFAULT,
        AR,
        AR_STOCK
    }

    public ArrayList<ResultListener> resultListeners = new ArrayList<>();
    public PLUGIN_TYPE pluginType = PLUGIN_TYPE.DEFAULT;

    public SwiftPlugin(Context context) {
        super(context);
    }

    public abstract void onAttach();

    public abstract void onDetach();

    public abstract void onDecode(BarcodeResult[] results);

    public ArrayList<ResultListener> getResultListeners() {
        return resultListeners;
    }

    public PLUGIN_TYPE getPlugInType() {
        return pluginType;
    }

    public void setPluginType(PLUGIN_TYPE type) {
        this.pluginType = type;
    }
}
