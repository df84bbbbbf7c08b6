/*
 * Resolves a numeric symbology id to a display name and carries an optional extra value. The
 * constructor first looks the id up by position in symbologyNames. If that fails, it tries the
 * nfcTypeNames map keyed by id, and otherwise falls back to "Unknown". Equality and hashing cover
 * the id, the resolved name and extra, which may be null.
 */
package com.belvomex.capture.types;

import androidx.media3.common.o;

import java.util.HashMap;
import java.util.Objects;

import javax.annotation.Nullable;

public final class SymbologyType {
    /**
     * The array position is the type id: id 0 is "None Specified" and id 2 is "Aztec". There are
     * 48 entries, covering ids 0 to 47.
     */
    public static final String[] symbologyNames = {
            "None Specified",
            "Australia Post",
            "Aztec",
            "Bookland Ean",
            "British Post",
            "Canada Post",
            "Chinese 2of5",
            "Codabar",
            "Codablock A",
            "Codablock F",
            "Code 11",
            "Code 39",
            "Code 39 Extended",
            "Code 39 Trioptic",
            "Code 93",
            "Code 128",
            "Data Matrix",
            "Dutch Post",
            "EAN 8",
            "EAN 13",
            "EAN 128",
            "EAN 128 Irregular",
            "EAN UCC Composite AB",
            "EAN UCC Composite C",
            "GS1 Databar",
            "GS1 Databar Limited",
            "GS1 Databar Expanded",
            "Interleaved 2of5",
            "ISBT 128",
            "Japan Post",
            "Matrix 2of5",
            "Maxicode",
            "MSI",
            "PDF 417",
            "PDF 417 Micro",
            "Planet",
            "Plessey",
            "Postnet",
            "QR Code",
            "Standard 2of5",
            "Telepen",
            "TLC 39",
            "UPC A",
            "UPC E0",
            "UPC E1",
            "USPS Intelligent Mail",
            "Direct Part Marking",
            "Han Xin"
    };

    /**
     * NFC tag types keyed from 0x0100 (256) upward, far above the last array index, so the two
     * lookups cover separate id ranges as filled here.
     */
    public static final HashMap<Integer, String> nfcTypeNames = new HashMap<>();

    static {
        nfcTypeNames.put(0x0100, "ISO 14443 type A (at least level 3)");
        nfcTypeNames.put(0x0101, "ISO 14443 type B (at least level 3)");
        nfcTypeNames.put(0x0102, "Felica");
        nfcTypeNames.put(0x0103, "ISO 15693");
        nfcTypeNames.put(0x0104, "NXP ICODE1");
        nfcTypeNames.put(0x0105, "Inside Secure PicoTag");
        nfcTypeNames.put(0x0106, "Innovision Topaz/Jewel");
        nfcTypeNames.put(0x0107, "Thinfilm NFC Barcode");
        nfcTypeNames.put(0x0108, "ST MicroElectronics SR family");
        nfcTypeNames.put(0x0109, "ASK CTS256B or CTS512B");
        nfcTypeNames.put(0x010A, "NFC Forum");
        nfcTypeNames.put(0x010B, "Innovatron Radio Protocol");
    }

    public final int typeId;
    public final String typeName;
    public final Integer extra;

    public SymbologyType(int typeId, @Nullable Integer extra) {
        this.typeId = typeId;
        String tmp = null;
        // A negative id or an id past the array end throws ArrayIndexOutOfBoundsException, which
        // is caught here so tmp stays null. For example, 0x0102 misses the array and then maps to
        // "Felica".
        try {
            tmp = symbologyNames[typeId];
        } catch (IndexOutOfBoundsException exception) {
            // name not found
        }
        if (tmp == null) {
            tmp = nfcTypeNames.get(typeId);
        }
        // An id found in neither table, such as 48, gets "Unknown", so typeName is never null.
        typeName = tmp == null ? "Unknown" : tmp;
        this.extra = extra;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SymbologyType that = (SymbologyType) o;

        if (typeId != that.typeId) return false;
        if (!typeName.equals(that.typeName)) return false;
        // Objects.equals lets extra be null on either side; two null extras count as equal.
        return Objects.equals(extra, that.extra);
    }

    @Override
    public int hashCode() {
        int result = o.a(typeId * 961, 31, typeName);
        // A null extra adds 0 to the hash.
        return result + (extra != null ? extra.hashCode() : 0);
    }
}
