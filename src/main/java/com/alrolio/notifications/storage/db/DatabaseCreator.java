/*
 * One-argument Kotlin function that casts its argument to a Context and returns the result of
 * WixNotificationsDB.create for it.
 */
package com.alrolio.notifications.storage.db;

import android.content.Context;

import kotlin.jvm.functions.Function1;

public final class DatabaseCreator implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return WixNotificationsDB.Companion.create((Context) obj);
    }
}
