/*
 * Pairs a captured-media preview view with a Function0 supplier. It only stores both and invokes
 * neither.
 */
package wix.com.mediamanager.camera.views;

import kotlin.jvm.functions.Function0;

public final class CapturedMediaPreviewHolder {
    public final WixCapturedMediaPreviewView previewView;
    public final Function0 provider;

    public CapturedMediaPreviewHolder(WixCapturedMediaPreviewView wixCapturedMediaPreviewView, Function0 function0) {
        this.previewView = wixCapturedMediaPreviewView;
        this.provider = function0;
    }
}
