/*
 * Holds the module that reader-status events are sent through. StripePosModule sets it when
 * created and clears it on invalidate, and because the field is static, every caller sees the same
 * reference.
 */
package com.dorterel.emitters;

import com.dorterel.StripePosModule;
import com.dorterel.protocol.ModuleReceiver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReaderStatusEmitter implements ModuleReceiver {
    @Nullable
    public static StripePosModule module;
    @NotNull
    public static final ReaderStatusEmitter INSTANCE = new ReaderStatusEmitter();

    @Override
    public final void setModule(@Nullable StripePosModule stripePosModule) {
        module = stripePosModule;
    }
}
