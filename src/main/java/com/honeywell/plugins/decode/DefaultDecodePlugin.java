package com.honeywell.plugins.decode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.cache.b;
import com.honeywell.barcode.BarcodeResult;
import com.honeywell.plugins.DecodeBasePlugin;
import com.honeywell.plugins.PluginListener;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.ResultListener;
import com.honeywell.plugins.SwiftPlugin;

import java.util.ArrayList;

/**
 * Default plug-in: a red aimer, white hint text, a beep, then results are handed to listeners.
 */
public class DefaultDecodePlugin extends DecodeBasePlugin {

    public DefaultDecodePlugin(final Context context) {
    //
    //  Summary: Creates a new default decode plugin instance, configured with the specified context
    //
    super(context);
        // Created before the try block, so the list exists even if paint setup fails.
        resultListeners = new ArrayList<>();
        pluginType = SwiftPlugin.PLUGIN_TYPE.DEFAULT;
        // ViewGroups skip onDraw by default; this enables drawing the overlay.
        setWillNotDraw(false);

        try {
            this.context = context;

            // Sights / Aimer setup
            Paint aimer = new Paint();
            aimerPaint = aimer;
            aimer.setStyle(Paint.Style.FILL_AND_STROKE);
            aimer.setColor(Color.argb(255, 238, 49, 36));
            aimer.setStrokeWidth(2.0f);

            // Outline paint
            Paint outerPaint = new Paint();
            outerPaint.setStyle(Paint.Style.STROKE);
            outerPaint.setColor(Color.argb(185, 40, 40, 40));
            outerPaint.setStrokeWidth(6);

            // Accent text setup
            Paint accentTextPaint = new Paint();
            accentPaint = accentTextPaint;
            accentTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            accentTextPaint.setColor(Color.WHITE);
            accentTextPaint.setStrokeWidth(1.0f);
            accentTextPaint.setTextSize(45);
            accentTextPaint.setShadowLayer(2, 2, 2, Color.BLACK);

            // Paint for the text drawn on the screen
            Paint textPaint1 = new Paint();
            // updateSizes later overrides these fixed text sizes with sizes based on the width.
            textPaint = textPaint1;
            textPaint1.setStyle(Paint.Style.FILL);
            textPaint1.setColor(Color.WHITE);
            textPaint1.setStrokeWidth(2.0f);
            textPaint1.setTextSize(35);
            textPaint1.setShadowLayer(2, 2, 2, Color.BLACK);

            // Shaded fill paint
            Paint rectPaint = new Paint();
            rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            rectPaint.setColor(Color.GRAY);
            rectPaint.setAlpha(75);
            rectPaint.setShadowLayer(6.0f, -6, 0.0f, Color.BLACK);

            // Default aimer, beep and text settings
            showAimer = true;
            beepEnabled = true;
            text = "Place barcode completely inside viewfinder";
            hideAimer = false;
        } catch (Exception e) {
            b.d(e);
        }

        setPluginType(SwiftPlugin.PLUGIN_TYPE.DEFAULT);
    }

    @Override
    public final void onDecode(final BarcodeResult[] results) {
    //
    //  Summary: Plays the beep if enabled and passes the results on
    //
        try {
            playBeep();
            dispatchResults(results);
        } catch (Exception e) {
            b.d(e);
        }
    }

    public final void dispatchResults(final BarcodeResult[] results) {
    //
    //  Summary: Asks the plug-in listeners to close, then sends the results to all registered DecodeListeners
    //
        try {
            // Stop scanning
            for (PluginListener onClose : PluginManager.pluginListeners)
                onClose.onClose();
        } catch (Exception e) {
            try {
                b.d(e);
            } catch (Exception e2) {
                b.d(e2);
                return;
            }
        }

        try {
            // Send the results to all registered DecodeListeners
            for (ResultListener listener : getResultListeners())
                ((DecodeListener) listener).onDecoded(results);
        } catch (Exception e) {
            b.d(e);
        }
    }
}
