/*
 * Zero-argument Kotlin supplier that returns the no-op ChannelsManager from its companion.
 */
package com.alrolio.notifications.channels;

import kotlin.jvm.functions.Function0;

public final class ChannelsProvider implements Function0 {
    @Override
    public final Object invoke() {
        return ChannelsManager.Companion.getNOOPChannelsManager();
    }
}
