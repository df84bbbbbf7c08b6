/*
 * Declares one setter through which a StripePosModule, possibly null, is handed over.
 */
package com.dorterel.protocol;

import com.dorterel.StripePosModule;

import org.jetbrains.annotations.Nullable;

public interface ModuleReceiver {
    void setModule(@Nullable StripePosModule stripePosModule);
}
