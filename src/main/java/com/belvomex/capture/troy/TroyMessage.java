/*
 * Bundles an index, a ScannerInfo and a DeviceCollection session into one immutable value, so the
 * three are passed together.
 */
package com.belvomex.capture.troy;

import com.belvomex.capture.engine.DeviceCollection;
import com.belvomex.capture.types.ScannerInfo;

public final class TroyMessage {
    public final int index;
    public final ScannerInfo info;
    public final DeviceCollection session;

    public TroyMessage(
            int index,
            ScannerInfo info,
            DeviceCollection session
    ) {
        this.index = index;
        this.info = info;
        this.session = session;
    }
}
