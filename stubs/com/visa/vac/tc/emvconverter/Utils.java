// Stand-in for the Visa VAC thin-client kernel's byte helpers (proprietary, not served): tag text and array copies as the EMV wrapper uses them.
package com.visa.vac.tc.emvconverter;

import java.util.Locale;

public final class Utils {
    private Utils() {
    }

    /** The short as four upper-case hex digits, e.g. 0xAA gives "00AA". */
    public static String shortToString(short value) {
        return String.format(Locale.US, "%04X", value & 0xFFFF);
    }

    /** Drops one leading "00" byte, e.g. "00AA" gives "AA". */
    public static String trimLeadingZero(String tag) {
        return tag.length() > 2 && tag.startsWith("00") ? tag.substring(2) : tag;
    }

    public static short arrayCopy(byte[] src, short srcOffset, byte[] dest, short destOffset, short length) {
        System.arraycopy(src, srcOffset, dest, destOffset, length);
        return (short) (destOffset + length);
    }
}
