// Stand-in for the otaliastudios Transcoder's listener, with the callbacks the media manager's compressVideo overrides.
// The transcode job (transcoder.a) calls them on the options' handler.
package com.otaliastudios.transcoder;

public interface TranscoderListener {
    void onTranscodeCompleted(int successCode);

    void onTranscodeCanceled();

    void onTranscodeFailed(Throwable exception);
}
