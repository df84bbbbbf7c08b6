/*
 * Packages a holder and a script; run unwraps the module from the holder and passes it with the
 * script to HeadlessWebviewModule.runModuleScript.
 */
package com.dranovio;

import androidx.camera.camera2.internal.compat.workaround.q;

public final class ModuleScriptRunnable implements Runnable {
    public final HeadlessModuleHolder holder;
    public final String script;

    public ModuleScriptRunnable(HeadlessModuleHolder headlessModuleHolder, String str) {
        this.holder = headlessModuleHolder;
        this.script = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The holder must be a q whose field a holds a HeadlessWebviewModule, or these casts throw
        // ClassCastException.
        HeadlessWebviewModule.runModuleScript((HeadlessWebviewModule) ((q) this.holder).a, this.script);
    }
}
