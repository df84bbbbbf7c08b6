/*
 * Null-tolerant emptiness check: a null sequence and a zero-length sequence both count as empty.
 */
package com.belvomex.utils;

import javax.annotation.Nullable;

public final class StringUtils {

    public static boolean isEmpty(@Nullable CharSequence cs) {
        return (cs == null || cs.length() == 0);
    }
}
