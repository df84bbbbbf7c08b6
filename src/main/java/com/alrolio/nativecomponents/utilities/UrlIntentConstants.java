/*
 * URL-intent constants, including a regex whose group 1 captures the text after package= up to the
 * next semicolon.
 */
package com.alrolio.nativecomponents.utilities;

import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;

public final class UrlIntentConstants {

    @NotNull
    private static final String ERR_CODE = "URL_INTENT_ERROR";

    /**
     * For "a;package=x.y;end", group 1 is "x.y".
     */
    @NotNull
    static final Regex regex = new Regex("package=([^;]*)");

    @NotNull
    private static final String APP_ORIENTATION = "appOrientation";
}
