/*
 * Declares no members; ModuleScriptRunnable takes one as its holder and casts it to q.
 */
package com.dranovio;

public interface HeadlessModuleHolder {
}
