// Stand-in for the otaliastudios Transcoder's MultiResizer (shrunk to resize.b): the resizers applied in turn.
package com.otaliastudios.transcoder.resize;

import java.util.ArrayList;
import java.util.List;

public class b {
    public final List<a> a = new ArrayList<>();
}
