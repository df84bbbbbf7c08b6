/*
 * Folds one string's hash into a running int hash. Overflow wraps silently, and a null value
 * throws.
 */
package androidx.media3.common;

/**
 * Hash step shared by the SocketCam types: adds the string's hash to the running result and
 * multiplies by the factor, e.g. a(31, 31, "a") = (31 + 97) * 31.
 */
public final class o {
    public static int a(int result, int factor, String value) {
        return (result + value.hashCode()) * factor;
    }
}
