/*
 * SMS-module constants: a Handler on the main looper for posting work to the UI thread, and the
 * SMS content provider URI.
 */
package com.alrolio.nativecomponents.sendsms;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.jetbrains.annotations.NotNull;

public final class SmsConstants {
    private static final int REQUEST_CODE = 5235;

    @NotNull
    static final Handler handler = new Handler(Looper.getMainLooper());

    static final Uri uri = Uri.parse("content://sms/");
}
