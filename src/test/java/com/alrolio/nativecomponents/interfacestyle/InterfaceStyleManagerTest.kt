package com.alrolio.nativecomponents.interfacestyle

import androidx.appcompat.app.AppCompatDelegate
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterfaceStyleManagerTest {
    @Test
    fun overrideIsAppliedStoredAndCleared() {
        InterfaceStyleManager.loadAndApplyStyleOverride(RuntimeEnvironment.getApplication())
        InterfaceStyleManager.overrideStyle("dark")
        assertEquals("dark", InterfaceStyleManager.getOverrideStyle())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // A fresh load reads the stored override back.
        InterfaceStyleManager.loadAndApplyStyleOverride(RuntimeEnvironment.getApplication())
        assertEquals("dark", InterfaceStyleManager.getOverrideStyle())

        InterfaceStyleManager.overrideStyle("default")
        assertEquals("default", InterfaceStyleManager.getOverrideStyle())
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
    }
}
