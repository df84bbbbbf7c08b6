package com.honeywell.plugins;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bumptech.glide.load.engine.cache.b;
import com.honeywell.barcode.BarcodeDecoder;
import com.honeywell.barcode.BarcodeResult;

import scan.ScanState;

/**
 * Base overlay that draws the aiming cross and bottom text and owns the BarcodeDecoder; gesture
 * callbacks consume nothing.
 */
public abstract class DecodeBasePlugin extends SwiftPlugin implements GestureDetector.OnGestureListener {
    public Paint aimerPaint;
    public Paint textPaint;
    public Paint accentPaint;
    public Context context;
    public int markerSize, centerX, centerY;
    public BarcodeDecoder decoder;
    public String text;
    public boolean showAimer;
    public boolean beepEnabled;
    public boolean hideAimer;

    public DecodeBasePlugin(final Context context) {
    //
    //  Summary: Creates a new plugin instance with the specified context
    //
    super(context);
    }


    @Override
    public void onAttach() {
    //
    //  Summary: Initializes the BarcodeDecoder instance when the plugin is attached
    //
        try {
            // Uses the context field, so a subclass must set it before the plug-in is attached.
            decoder = BarcodeDecoder.create(context);
        } catch (Exception e) {
            b.d(e);
        }
    }

    @Override
    public void onDetach() {
    //
    //  Summary: Turns the flash off when the plugin is detached
    //
        try {
            if (decoder != null) {
                // The flash is switched off only when the decoder has a component and the
                // controller reports it on.
                boolean shouldDisable = false;

                try {
                    if (decoder.component != null)
                        shouldDisable = ScanState.controller.flashEnabled;
                } catch (Exception e) {
                    b.d(e);
                }

                // If the flashlight was turned on before detaching the DecodeBasePlugin, also disable the flashlight before detaching
                if (shouldDisable)
                    decoder.setFlash(false);
            }
        } catch (Exception e) {
            b.d(e);
        }
    }

    @Override
    public final void onDraw(final Canvas canvas) {
    //
    //  Summary: Draws the aiming lines and text
    //
        super.onDraw(canvas);

        try {
            // Sizes are recomputed on every frame, so orientation changes take effect without a
            // size change.
            updateSizes(getWidth(), getHeight());

            // Draw the aiming lines if they are enabled
            if (showAimer && !hideAimer) {
                // Each arm is markerSize long on both sides of the centre; for example a width of
                // 750 in portrait gives 50.
                canvas.drawLine(centerX - markerSize, centerY, centerX + markerSize, centerY, aimerPaint);
                canvas.drawLine(centerX, centerY - markerSize, centerX, centerY + markerSize, aimerPaint);
            }

            // Add text
            if (text.length() > 0) {
                Paint paint = textPaint;

                int width = (int)paint.measureText(text);
                // The text is centred horizontally and its baseline sits one text size above the
                // bottom edge.
                canvas.drawText(text, centerX - (width / 2), getHeight() - paint.getTextSize(), paint);
            }
        } catch (Exception e) {
            b.d(e);
        }

        // Invalidating on every draw keeps the overlay redrawing continuously.
        invalidate();
    }

    @Override
    public final boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent startMotion, MotionEvent endMotion, float velX, float velY) {
        try {
            startMotion.getRawX();
            endMotion.getRawX();
        } catch (Exception e) {
            b.d(e);
        }

        return false;
    }

    @Override
    public final void onLongPress(MotionEvent arg0) {}

    @Override
    public void onDecode(BarcodeResult[] results) {
    //
    //  Summary: Called with decoded results; does nothing by default
    //
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent arg0) {}

    @Override
    public final boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Adjust the component width and height
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Update other dynamic size values
        updateSizes(width, height);
    }

    public void setAccentColor(int color) {}

    public void setAimerColor(int color) {
        aimerPaint.setColor(color);
    }

    public void setHideAimer(boolean hide) {
    //
    //  Summary: Controls whether the aiming lines are hidden
    //
        hideAimer = hide;
    }

    public void setText(String message) {
    //
    //  Summary: Sets the text displayed at the bottom of the plugin view
    //
        text = message;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public final void updateSizes(int width, int height) {
    //
    //  Summary: Updates the local width and height dynamic component variables whenever the current screen dimensions change
    //
        try {
            Resources resources = getResources();

            // Portrait uses width/15 and landscape width/19, so the cross stays a similar size on
            // the wider landscape view.
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                markerSize = (width / 15);
            else
                markerSize = (width / 19);

            // Text size is width/25 capped at 43; for example a width of 1080 gives 43 rather than
            // 43.2.
            textPaint.setTextSize(Math.min(width / 25, 43));
            accentPaint.setTextSize(width / 42);
            centerX = (width / 2);
            centerY = (height / 2);
        } catch (Exception e) {
            b.d(e);
        }
    }

    public final void playBeep() {
    //
    //  Summary: Plays the scanning beep
    //
        if (beepEnabled) {
            try {
                // One MediaPlayer is shared by every plug-in and is created lazily on the first
                // beep.
                if (BeepPlayer.player == null) {
                    BeepPlayer.player = MediaPlayer.create(context, context.getResources().getIdentifier("hsm_beep", "raw", context.getPackageName()));
                    BeepPlayer.player.setLooping(false);
                }

                // Restart the beep if it is still playing
                if (BeepPlayer.player.isPlaying()) {
                    BeepPlayer.player.pause();
                    BeepPlayer.player.seekTo(0);
                }

                BeepPlayer.player.start();
            } catch (Exception e) {
                b.d(e);
            }
        }
    }
}
