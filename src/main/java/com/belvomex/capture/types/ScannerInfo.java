/*
 * Value object describing a scanner by numeric code, label and name, compared and hashed field by
 * field.
 */
package com.belvomex.capture.types;

import androidx.media3.common.o;

public final class ScannerInfo {
    public final int code;
    public final String label;
    public final String name;

    public ScannerInfo(int code, String label, String name) {
        this.code = code;
        this.label = label;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScannerInfo that = (ScannerInfo) o;

        if (code != that.code) return false;
        // Label and name are dereferenced without null checks, so a null label or name here throws
        // NullPointerException.
        if (!label.equals(that.label)) return false;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = o.a(code * 31, 31, label);
        // Dereferences name directly, so a null name throws NullPointerException.
        return name.hashCode() + result;
    }
}
