/*
 * Checks the shared storage that lets this app and a sibling app exchange key-value data by the
 * rules of a common config. It is tested both through the React Native module and through the
 * content provider that carries calls between apps. The sibling is faked inside the one
 * Robolectric process by a context with its own package name and preference files, and its
 * provider is registered under its authority. The call helper reads a result right after the
 * module returns, and awaitReady polls isReady because the first initialisation runs in the
 * background. For each key, the config's rules decide whether a set reaches the other app.
 */
package com.garlanex

import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.os.Bundle
import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.garlanex.ipc.SharedStorageProvider
import com.garlanex.storage.PreferencesStorage
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

@RunWith(RobolectricTestRunner::class)
class SharedStorageTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A sibling app: its own package name and preference files, the same assets and resolver. */
    private class SiblingContext(base: Context) : ContextWrapper(base) {
        // Gives the storage and provider code a package other than the app's; the config maps this
        // package to the sibling storage id.
        override fun getPackageName() = SIBLING_PACKAGE

        // Returning this keeps code that asks for the application context inside the sibling
        // instead of reaching the real app.
        override fun getApplicationContext(): Context = this

        // Prefixing the file name keeps the sibling's preferences apart from the app's, though
        // both live in the same sandbox.
        override fun getSharedPreferences(name: String, mode: Int): SharedPreferences =
            super.getSharedPreferences("sibling-$name", mode)
    }

    /** Settles a module call and hands back what it resolved, or the reject message. */
    private fun call(block: (PromiseImpl) -> Unit): Any? {
        var result: Any? = null
        // A reject becomes a string holding its message, so one assertEquals can compare resolves
        // and rejects; a call that has not settled when block returns yields null.
        block(PromiseImpl({ args -> result = args[0] }, { args -> result = "rejected: " + (args[0] as ReadableMap).getString("message") }))
        return result
    }

    private fun moduleFor(context: Context): SharedStorageModule =
        awaitReady(SharedStoragePackage().createNativeModules(ReactApplicationContext(context))[0] as SharedStorageModule)

    /** The first initialisation runs on a background thread. */
    private fun awaitReady(module: SharedStorageModule): SharedStorageModule {
        // Waits ten seconds at most, polling every 20 ms; check throws IllegalStateException once
        // the deadline has passed.
        val deadline = System.currentTimeMillis() + 10_000
        while (call { module.isReady(it) } != true) {
            check(System.currentTimeMillis() < deadline) { "shared storage never became ready" }
            Thread.sleep(20)
        }
        return module
    }

    /** Puts the sibling's provider in the package manager and the resolver, as an installed app has it. */
    private fun installSibling(): Context {
        val sibling = SiblingContext(app)
        // The provider is exported and names the real provider class, as a manifest entry would
        // describe it.
        val info = ProviderInfo().apply {
            authority = "$SIBLING_PACKAGE.sharedstorage.provider"
            packageName = SIBLING_PACKAGE
            name = SharedStorageProvider::class.java.name
            exported = true
        }
        // Lets package manager queries for providers find the sibling.
        shadowOf(app.packageManager).addOrUpdateProvider(info)
        // The sibling's storage receives the shared config before its provider is attached.
        PreferencesStorage(sibling).setConfig(SIBLING_CONFIG)
        val provider = SharedStorageProvider()
        // attachInfo gives the provider the sibling context as its own.
        provider.attachInfo(sibling, info)
        // Calls on the sibling's authority now reach this provider instance.
        ShadowContentResolver.registerProviderInternal(info.authority, provider)
        return sibling
    }

    @Test
    fun setGetRemoveThroughTheModule() {
        val module = moduleFor(app)
        assertEquals(true, call { module.isEnabled(it) })
        assertEquals(true, call { module.set("theme", "dark", it) })
        assertEquals("dark", call { module.get("theme", null, it) })

        val all = call { module.getAll("theme", false, it) } as ReadableArray
        // Each entry is tagged with the storage id it belongs to; this app's own id is alrolio.
        assertEquals("alrolio", all.getMap(0)!!.getString("storageId"))

        assertEquals(true, call { module.remove("theme", it) })
        assertNull(call { module.get("theme", null, it) })
        // A storage id the config does not know is refused.
        assertEquals("rejected: Unknown storageId 'nobody'", call { module.get("theme", "nobody", it) })
    }

    @Test
    fun setReachesTheSiblingByItsRules() {
        // This app gets the same config the sibling has, so both sides apply the same rules.
        PreferencesStorage(app).setConfig(SIBLING_CONFIG)
        val siblingModule = moduleFor(installSibling())
        for (key in listOf("token", "color", "draft")) {
            // The sibling's values are in place before this app's module first initialises.
            assertEquals(true, call { siblingModule.set(key, "old", it) })
        }

        val module = moduleFor(app)
        // The first initialisation took the sibling's data in.
        assertEquals("old", call { module.get("token", "sibling", it) })
        // Installed apps are reported by storage id, and only the sibling is registered.
        assertEquals(listOf("sibling"), (call { module.getInstalledApps(it) } as ReadableArray).toArrayList())

        // By the config, token falls under the => rule, draft under !, and color and lang only
        // under the * -> rule; lang was never set in the sibling.
        for (key in listOf("token", "color", "draft", "lang")) {
            assertEquals(true, call { module.set(key, "new", it) })
        }
        // Hard implication overwrites, soft only fills what is absent, no implication keeps apart.
        assertEquals("new", call { siblingModule.get("token", null, it) })
        assertEquals("old", call { siblingModule.get("color", null, it) })
        assertEquals("new", call { siblingModule.get("lang", null, it) })
        assertEquals("old", call { siblingModule.get("draft", null, it) })
        // The sibling's copy of this app's storage follows every set.
        assertEquals("new", call { siblingModule.get("draft", "alrolio", it) })

        // The sibling's changes come back through an equivalence, not through an implication.
        assertEquals(true, call { siblingModule.set("theme", "sibling-theme", it) })
        assertEquals(true, call { siblingModule.set("token", "sibling-token", it) })
        assertEquals("sibling-theme", call { module.get("theme", null, it) })
        assertEquals("new", call { module.get("token", null, it) })
        // This app's copy of the sibling's storage does follow the sibling's token.
        assertEquals("sibling-token", call { module.get("token", "sibling", it) })
    }

    @Test
    fun providerAnswersItsIpcMethods() {
        // Initialises this app's storage before its provider is called.
        moduleFor(app)
        installSibling()
        val resolver = app.contentResolver
        // Calls are addressed to this app's provider by its package name, with the caller's
        // storage id passed as the arg.
        val uri = SharedStorageProvider.ProviderUri.buildUri(app.packageName)

        val introduction = Bundle().apply {
            putString("config", SIBLING_CONFIG)
            // Data entries name their storage in the key, as key@storageId.
            putString("data", JSONArray().put(JSONObject().put("key", "theme@sibling").put("value", "blue")).toString())
        }
        // introduceMyself answers with no bundle.
        assertNull(resolver.call(uri, "introduceMyself", "sibling", introduction))

        resolver.call(uri, "set", "sibling", Bundle().apply { putString("key", "theme"); putString("value", "red") })
        // The newer config came in with the introduction: "theme" is a hard equivalence, so the
        // sibling's set reaches this app's own value.
        val storage = PreferencesStorage(app)
        assertEquals("red", storage.getValue("sibling", "theme"))
        assertEquals("red", storage.getValue("alrolio", "theme"))

        val answer = resolver.call(uri, "configAndData", "sibling", null)!!
        // Version 2 is the config the introduction carried.
        assertEquals(2, JSONObject(answer.getString("config")!!).getInt("version"))
        assertTrue(answer.getString("data")!!.contains("theme@sibling"))

        resolver.call(uri, "remove", "sibling", Bundle().apply { putString("key", "theme") })
        // A remove follows the same equivalence as a set and clears both copies.
        assertNull(storage.getValue("sibling", "theme"))
        assertNull(storage.getValue("alrolio", "theme"))
    }

    @Test
    fun changesFromTheSiblingAndReadinessAreSentToJs() {
        PreferencesStorage(app).setConfig(SIBLING_CONFIG)
        val siblingModule = moduleFor(installSibling())
        // Builds the real React context as the app does; its bridge calls are recorded in jsCalls.
        val manager = (app as ReactApplication).reactNativeHost.reactInstanceManager
        manager.createReactContextInBackground()
        // Idling the main looper lets the context creation finish.
        shadowOf(Looper.getMainLooper()).idle()
        val context = manager.currentReactContext as ReactApplicationContext
        awaitReady(context.getNativeModule("SharedStorage") as SharedStorageModule)
        // Only calls made after this point count, so start-up events are left out.
        val sentBefore = context.jsCalls.size

        assertEquals(true, call { siblingModule.set("theme", "blue", it) })
        assertEquals(true, call { siblingModule.remove("theme", it) })
        // React Native makes a module when JS first calls it, with the context up: it tells JS at once.
        SharedStorageModule(context)

        // Keeps only this module's events, as a name and a payload map; the payload may be null.
        val events = context.jsCalls.drop(sentBefore).filter { it.method == "emit" && (it.args[0] as String).startsWith("SharedStorage_") }
            .map { it.args[0] to (it.args[1] as ReadableMap?)?.toHashMap() }
        // A remove is sent as onSet with the key and no value, and onReady comes last, from the
        // newly made module.
        assertEquals(
            listOf(
                "SharedStorage_onSet" to hashMapOf<String, Any?>("key" to "theme", "value" to "blue"),
                "SharedStorage_onSet" to hashMapOf<String, Any?>("key" to "theme"),
                "SharedStorage_onReady" to null,
            ),
            events,
        )
    }

    @Test
    fun disabledConfigTurnsTheProviderAndModuleOff() {
        // With is_enabled false, the library reports itself off as soon as this config is stored.
        PreferencesStorage(app).setConfig("""{"version": 2, "is_enabled": false}""")
        // The module is built without awaitReady; the calls below still settle at once.
        val module = SharedStorageModule(ReactApplicationContext(app))
        assertEquals(false, call { module.isEnabled(it) })
        assertEquals("rejected: Shared storage library is disabled", call { module.set("theme", "dark", it) })

        // Once the provider is created under this config, its component is found disabled.
        Robolectric.setupContentProvider(SharedStorageProvider::class.java)
        val component = ComponentName(app, SharedStorageProvider::class.java)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(component))
    }

    companion object {
        const val SIBLING_PACKAGE = "com.sibling.app"

        /**
         * There are four rules between alrolio and sibling: * with -> for every key, theme with
         * <=>, token with =>, and draft with ! for any pair of apps.
         */
        val SIBLING_CONFIG = """
            {
              "version": 2,
              "app_ids": [
                { "shared_storage_id": "alrolio", "application_id": "com.alrolio.android" },
                { "shared_storage_id": "sibling", "application_id": "$SIBLING_PACKAGE" }
              ],
              "rules": [
                { "key": "*", "app1": "alrolio", "app2": "sibling", "relation": "->" },
                { "key": "theme", "app1": "alrolio", "app2": "sibling", "relation": "<=>" },
                { "key": "token", "app1": "alrolio", "app2": "sibling", "relation": "=>" },
                { "key": "draft", "app1": "*", "app2": "*", "relation": "!" }
              ]
            }
        """.trimIndent()
    }
}
