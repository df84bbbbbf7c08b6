/*
 * One-argument Kotlin function that casts its argument to a Context and returns the
 * AndroidChannelManager instance for it.
 */
package com.alrolio.notifications.channels;

import android.content.Context;

import kotlin.jvm.functions.Function1;

public final class ChannelCreatorAction implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return AndroidChannelManager.Companion.getInstance((Context) obj);
    }
}
