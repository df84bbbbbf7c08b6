// Stand-in for the ZXing camera-scanner library the SocketCam SDK embeds (a renamed ZXing Android Embedded): one decode result.
package com.belvomex.capture.socketcam.zxing.scanner;

import com.google.zxing.Result;

public final class ScanResult {
    public final Result result;

    public ScanResult(Result result) {
        this.result = result;
    }
}
