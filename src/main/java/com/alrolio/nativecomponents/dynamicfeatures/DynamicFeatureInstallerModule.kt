/*
 * Connects the Play split-install API to React Native so that JavaScript can request, confirm and
 * check dynamic feature modules, and so that the native modules those features contain get
 * registered into the running React instance. Install progress arrives through a single
 * split-install listener. Each update is stored per session and sent to JavaScript as a
 * "dynamicFeatureInstallState" event, except an INSTALLED update that starts a registration. That
 * registration runs on the UI queue thread, loads the feature's packages through the resolver,
 * places their modules into the TurboModule manager by reflection, and then emits READY or FAILED.
 * Four string sets guarded by their own locks (startup-available, pending, registering,
 * registered) make sure each feature is registered once, whether it arrives from a Play session or
 * is found already present.
 */
package com.alrolio.nativecomponents.dynamicfeatures

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.turbomodule.core.interfaces.TurboModule
import com.fullstory.FS
import com.google.android.play.core.splitcompat.SplitCompat
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.alrolio.WixApplication
import io.sentry.android.core.SentryLogcatAdapter
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicBoolean

/**
 * React Native module that bridges Google Play Split Install API to JavaScript.
 * Handles downloading, installing, and tracking dynamic feature modules.
 */
class DynamicFeatureInstallerModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {

    private val splitInstallManager = SplitInstallManagerFactory.create(reactContext)
    /**
     * Holds the latest Play state for each session id. The listener writes it,
     * startDynamicFeatureInstallConfirmation reads it, and entries are removed on FAILED or
     * CANCELED or once registration finishes.
     */
    private val sessionStates = mutableMapOf<Int, SplitInstallSessionState>()

    /** Discovers and loads packages from feature modules at runtime. */
    private val packageRegistry = DynamicFeatureResolver(reactContext)

    /**
     * Features whose modules were placed in the TurboModule manager. Membership here makes
     * beginFeatureRegistration refuse the feature and makes ensureFeatureReady emit READY at once.
     */
    private val registeredFeatureModules = mutableSetOf<String>()

    /**
     * Features found present when the module was constructed but not yet registered. A feature
     * leaves this set the first time it is claimed or queried, so it is queued for lazy
     * registration only once.
     */
    private val startupAvailableFeatureModules = mutableSetOf<String>()
    /**
     * Features whose registration has been claimed and not yet finished. It is the guard that
     * stops two threads from registering the same feature together.
     */
    private val registeringFeatureModules = mutableSetOf<String>()
    /**
     * Lets the listener call SplitCompat.install only on the first INSTALLED update it handles.
     */
    private val splitCompatInstalled = AtomicBoolean(false)

    /**
     * Runs for every Play session update. On INSTALLED it tries to claim the feature and hand
     * registration to the UI queue thread, returning early so that JavaScript receives READY or
     * FAILED from the registration instead of INSTALLED. All other updates, and INSTALLED updates
     * for features already registered or in flight, are emitted unchanged.
     */
    private val splitInstallListener = SplitInstallStateUpdatedListener { state ->
        var registeringFeature: String? = null
        try {
            val status = state.status()
            val sessionId = state.sessionId()
            val moduleNames = state.moduleNames()
            // Only the first module name of the session is used for logging and events, and
            // "unknown" stands in when the session lists none.
            val featureName = moduleNames.firstOrNull() ?: "unknown"

            FS.log_d(TAG, "Status update: sessionId=$sessionId, status=$status (${statusToString(status)}), feature=$featureName")

            // The state is stored before any branch so that a REQUIRES_USER_CONFIRMATION update
            // can later be found by session id for the confirmation dialog.
            sessionStates[sessionId] = state

            if (status == SplitInstallSessionStatus.INSTALLED) {
                // getAndSet returns the previous value, so only the first INSTALLED update in this
                // instance's lifetime takes this branch; registerFeaturePackages still installs
                // SplitCompat on every registration.
                if (!splitCompatInstalled.getAndSet(true)) {
                    SplitCompat.install(reactContext)
                }
                val featureToRegister = state.moduleNames().firstOrNull()
                // beginFeatureRegistration returns false for a feature that is already registered
                // or in flight, and in that case the update falls through and is emitted as an
                // ordinary INSTALLED event.
                if (featureToRegister != null && beginFeatureRegistration(featureToRegister)) {
                    registeringFeature = featureToRegister
                    reactContext.runOnUiQueueThread { registerFeaturePackages(featureToRegister, sessionId) }
                    // The session entry is left in sessionStates here; registerFeaturePackages
                    // removes it through cleanupSessionState when it finishes.
                    return@SplitInstallStateUpdatedListener
                }
            }

            // The safe variant logs and swallows emit errors, so a failed emit does not send this
            // update into the outer catch.
            emitStateSafe(state)

            // Only FAILED and CANCELED drop the session here; every other status keeps its entry
            // until registration cleans it up.
            when (status) {
                SplitInstallSessionStatus.FAILED,
                SplitInstallSessionStatus.CANCELED,
            -> {
                    sessionStates.remove(sessionId)
                    FS.log_d(TAG, "Removed session $sessionId from sessionStates (terminal state: ${statusToString(status)})")
                }
            }
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "Error in splitInstallListener", e)

            // registeringFeature is non-null only when the claim succeeded before the exception,
            // so the claim is released and the feature is queued for retry rather than left stuck
            // in the registering set.
            registeringFeature?.let { markFeatureRegistrationFailed(it, shouldRetry = true) }

            try {
                // Error code -1 marks a failure raised inside this listener rather than one
                // reported by Play.
                emitCustomStateSafe("FAILED", state.moduleNames().firstOrNull() ?: "unknown", state.sessionId(), -1)
            } catch (ex: Exception) {
                SentryLogcatAdapter.e(TAG, "Failed to emit error state", ex)
            }
        }
    }

    /** Features waiting for lazy package registration. */
    private val pendingRegistrations = mutableSetOf<String>()

    init {
        FS.log_d(TAG, "Registering SplitInstallStateUpdatedListener")
        // The listener is registered before installed modules are read, so no session update is
        // missed between the two steps.
        splitInstallManager.registerListener(splitInstallListener)

        val installed = splitInstallManager.installedModules
        val availableFeatures = installed.toMutableSet()
        // When Play reports no installed modules, the resolver's bundled discovery supplies the
        // list, so features built into the app are still treated as present.
        if (availableFeatures.isEmpty()) {
            availableFeatures.addAll(packageRegistry.discoverBundledFeatures())
        }
        FS.log_d(TAG, "Available features: $availableFeatures (play=$installed)")

        if (availableFeatures.isNotEmpty()) {
            // These features are not registered now. They are queued lazily the first time
            // JavaScript asks about them or requests them.
            synchronized(startupAvailableFeatureModules) {
                startupAvailableFeatureModules.addAll(availableFeatures)
            }
            FS.log_d(TAG, "Marked ${availableFeatures.size} startup features as available for registration verification")
        }
    }

    override fun getName() = MODULE_NAME

    /**
     * Unregistering stops Play from calling back into this instance after the React instance is
     * gone, and clearing the map drops the stored session states.
     */
    override fun onCatalystInstanceDestroy() {
        splitInstallManager.unregisterListener(splitInstallListener)
        sessionStates.clear()
    }

    /** Marks a feature as registering; returns false if it is already registered or being registered. */
    private fun beginFeatureRegistration(featureName: String): Boolean {
        // The three sets are locked one after another, never nested. Removing the feature from the
        // startup set at the end means that a feature claimed here is not queued again later by
        // isDynamicFeatureInstalled.
        synchronized(registeredFeatureModules) {
            if (registeredFeatureModules.contains(featureName)) {
                return false
            }
        }

        synchronized(registeringFeatureModules) {
            if (registeringFeatureModules.contains(featureName)) {
                return false
            }
            registeringFeatureModules.add(featureName)
        }

        synchronized(startupAvailableFeatureModules) {
            startupAvailableFeatureModules.remove(featureName)
        }

        return true
    }

    /**
     * Resolves -1 for a feature that is already present and otherwise resolves the Play session
     * id. JavaScript then follows progress through the emitted events until READY or FAILED
     * arrives.
     */
    @ReactMethod
    fun requestDynamicFeatureInstall(featureName: String, promise: Promise) {
        // Before anything else, any queued lazy registrations, including ones left for retry by
        // earlier failures, get another chance.
        ensurePendingRegistrations()

        val alreadyAvailable = isFeatureAvailable(featureName)

        FS.log_d(TAG, "requestDynamicFeatureInstall: feature=$featureName, alreadyAvailable=$alreadyAvailable")

        if (alreadyAvailable) {
            FS.log_d(TAG, "Feature $featureName already available, ensuring packages are registered")
            // -1 is the same no-session value that cleanupSessionState ignores and that the READY
            // event carries for a feature that needed no download.
            promise.resolve(-1)
            // The promise is resolved before readiness is checked, so JavaScript must wait for the
            // READY or FAILED event rather than rely on the resolved value.
            reactContext.runOnUiQueueThread { ensureFeatureReady(featureName) }
            return
        }

        val request = SplitInstallRequest.newBuilder()
            .addModule(featureName)
            .build()

        FS.log_d(TAG, "Starting install for $featureName")

        // A successful startInstall only means the session started. Installation itself is
        // reported through splitInstallListener.
        splitInstallManager.startInstall(request)
            .addOnSuccessListener { sessionId ->
                FS.log_d(TAG, "Install started successfully: sessionId=$sessionId for $featureName")
                promise.resolve(sessionId)
            }
            .addOnFailureListener { error ->
                SentryLogcatAdapter.e(TAG, "Install failed for $featureName", error)
                promise.reject("INSTALL_FAILED", error.message, error)
            }
    }

    /**
     * Opens Play's confirmation dialog for a session that the listener stored. It rejects when
     * there is no activity or when the session id is unknown or was already removed.
     */
    @ReactMethod
    fun startDynamicFeatureInstallConfirmation(sessionId: Int, promise: Promise) {
        val sessionState = sessionStates[sessionId]
        // The activity is checked before the session state, but both failures reject with the same
        // message.
        val activity = currentActivity ?: run {
            promise.reject("CONFIRMATION_FAILED", "Missing activity or session state")
            return
        }

        if (sessionState == null) {
            promise.reject("CONFIRMATION_FAILED", "Missing activity or session state")
            return
        }

        activity.runOnUiThread {
            // The activity is read again on the UI thread because it may have been detached
            // between posting and running; the dialog uses this fresh value.
            val currentActivity = this.currentActivity
            if (currentActivity == null) {
                promise.reject("CONFIRMATION_FAILED", "Activity became null before confirmation")
                return@runOnUiThread
            }

            // The promise resolves with the boolean returned by the split-install manager; a
            // failed result does not reject.
            splitInstallManager
                .startConfirmationDialogForResult(sessionState, currentActivity, DYNAMIC_FEATURE_CONFIRMATION_REQUEST_CODE)
                .let(promise::resolve)
        }
    }

    /**
     * Besides answering the question, the first query for a feature that was present at startup
     * moves it from the startup set to pending and processes the queue at once, so that asking is
     * enough to trigger its registration.
     */
    @ReactMethod
    fun isDynamicFeatureInstalled(featureName: String, promise: Promise) {
        ensurePendingRegistrations()

        val isInstalled = isFeatureAvailable(featureName)
        if (isInstalled) {
            // remove returns true only the first time, so repeated queries for the same feature
            // queue it at most once from this path.
            val wasAtStartup = synchronized(startupAvailableFeatureModules) {
                startupAvailableFeatureModules.remove(featureName)
            }
            if (wasAtStartup) {
                synchronized(pendingRegistrations) {
                    pendingRegistrations.add(featureName)
                }
                ensurePendingRegistrations()
            }
        }

        FS.log_d(TAG, "isDynamicFeatureInstalled: feature=$featureName, available=$isInstalled")
        // The answer reflects availability, not registration, so true can be returned while the
        // feature's modules are still being registered.
        promise.resolve(isInstalled)
    }

    /**
     * getInstallerPackageName can return null, for example for sideloaded installs, and the
     * equality check then resolves false.
     */
    @ReactMethod
    fun isInstalledFromGooglePlay(promise: Promise) {
        promise.resolve(
            reactContext.packageManager.getInstallerPackageName(reactContext.packageName) == INSTALLER_PACKAGE
        )
    }

    /**
     * These are intentionally empty. Events are emitted through the device event emitter whether
     * or not anyone subscribes, and the methods exist so the JavaScript event-emitter wrapper can
     * call them.
     */
    @ReactMethod
    fun addListener(_eventName: String) {
    }

    @ReactMethod
    fun removeListeners(_count: Int) {
    }

    /**
     * Called on the UI queue thread for a feature that is already available. It emits READY if the
     * feature is already registered, returns quietly if a registration is already running (that
     * run emits the final event), and otherwise queues the feature and starts registration.
     */
    private fun ensureFeatureReady(featureName: String) {
        if (isFeatureRegistered(featureName)) {
            FS.log_d(TAG, "Packages already registered for $featureName, emitting READY")
            emitCustomStateSafe("READY", featureName, -1)
            return
        }

        // Taking the feature out of the startup set keeps isDynamicFeatureInstalled from queueing
        // it a second time.
        val wasAtStartup = synchronized(startupAvailableFeatureModules) {
            startupAvailableFeatureModules.remove(featureName)
        }
        if (wasAtStartup) {
            synchronized(pendingRegistrations) {
                pendingRegistrations.add(featureName)
            }
        }

        // When a registration is in flight, a feature that came from the startup set stays in
        // pending; if that run fails, the next ensurePendingRegistrations tries again.
        if (isFeatureRegistrationInFlight(featureName)) {
            FS.log_d(TAG, "Registration already in progress for $featureName")
            return
        }

        // Adding to pending and then processing it goes through beginFeatureRegistration, which is
        // the single place where a feature is claimed.
        synchronized(pendingRegistrations) {
            pendingRegistrations.add(featureName)
        }
        ensurePendingRegistrations()

    }

    /** Processes pending registrations. */
    private fun ensurePendingRegistrations() {
        // The pending lock is held for the whole pass, and beginFeatureRegistration takes the
        // other set locks inside it, so locks are always taken in the order pending, then
        // registered, registering and startup.
        synchronized(pendingRegistrations) {
            if (pendingRegistrations.isEmpty()) return

            // The loop iterates over a copy because it removes entries from the live set.
            val featuresToRegister = pendingRegistrations.toSet()
            for (featureName in featuresToRegister) {
                // A feature that cannot be claimed because it is in flight stays pending, so a
                // later pass picks it up if that run fails and re-queues it.
                if (beginFeatureRegistration(featureName)) {
                    FS.log_d(TAG, "Lazy-registering packages for already-installed module: $featureName")
                    pendingRegistrations.remove(featureName)

                    // Registration is posted, not run inline, so this method returns while still
                    // holding the lock only briefly. Session id -1 tells registerFeaturePackages
                    // that there is no Play session to clean up.
                    reactContext.runOnUiQueueThread {
                        try {
                            registerFeaturePackages(featureName, -1)
                        } catch (e: Exception) {
                            SentryLogcatAdapter.e(TAG, "Failed to lazy-register $featureName", e)
                            markFeatureRegistrationFailed(featureName, shouldRetry = true)
                        }
                    }
                } else if (isFeatureRegistered(featureName)) {
                    // A feature registered in the meantime is simply dropped from the queue.
                    pendingRegistrations.remove(featureName)
                }
            }
        }
    }

    /**
     * A feature counts as present if Play lists it as installed or if the resolver can load its
     * class. The second check covers features bundled in the app that Play does not report.
     */
    private fun isFeatureAvailable(featureName: String): Boolean {
        val playCoreInstalled = splitInstallManager.installedModules.contains(featureName)
        return playCoreInstalled || packageRegistry.isFeatureClassLoadable(featureName)
    }

    private fun isFeatureRegistered(featureName: String): Boolean {
        return synchronized(registeredFeatureModules) {
            registeredFeatureModules.contains(featureName)
        }
    }

    private fun isFeatureRegistrationInFlight(featureName: String): Boolean {
        return synchronized(registeringFeatureModules) {
            registeringFeatureModules.contains(featureName)
        }
    }

    /**
     * The feature is removed from registering before it is added to registered; the two sets are
     * locked separately.
     */
    private fun markFeatureRegistered(featureName: String) {
        synchronized(registeringFeatureModules) {
            registeringFeatureModules.remove(featureName)
        }
        synchronized(registeredFeatureModules) {
            registeredFeatureModules.add(featureName)
        }
    }

    /**
     * Clears the in-flight claim and any registered flag. With shouldRetry the feature goes back
     * into pending, so the next JavaScript query or request retries it. Without it, only a later
     * requestDynamicFeatureInstall brings it back, through ensureFeatureReady.
     */
    private fun markFeatureRegistrationFailed(featureName: String, shouldRetry: Boolean) {
        synchronized(registeringFeatureModules) {
            registeringFeatureModules.remove(featureName)
        }
        removeFromRegisteredModules(featureName)
        if (shouldRetry) {
            synchronized(pendingRegistrations) {
                pendingRegistrations.add(featureName)
            }
        }
    }

    /**
     * Native libraries to load before a feature's packages are created, keyed by feature name.
     * Features without an entry skip preloading.
     */
    private val nativeLibrariesToPreload = mapOf(
        "feature_pos_hardware" to listOf(
            "tlvtree",
            "pcl_serial_port",
            "csdkutility",
            "dataformats",
            "commercesecurity",
            "commercetlv",
            "pluginframework",
            "hostmodule-api",
            "transport",
            "hostmodule-manager",
            "hostmodule-unifiedgateway-plugin",
            "hostmodule-registrar-csdk"
        )
    )

    private fun preloadNativeLibraries(featureName: String) {
        val libraries = nativeLibrariesToPreload[featureName]
        if (libraries == null) {
            return
        }

        FS.log_d(TAG, "Preloading ${libraries.size} native libraries for $featureName")
        val remaining = libraries.toMutableList()
        // Starting one above the list size guarantees that the first pass runs. Example: with 12
        // libraries, a pass that loads 10 leaves 2 (2 < 12), so another pass runs. If that pass
        // loads none, size 2 is not below 2 and the loop stops.
        var previousSize = remaining.size + 1

        // Loads in repeated passes until every library is loaded or a pass makes no progress.
        while (remaining.isNotEmpty() && remaining.size < previousSize) {
            previousSize = remaining.size
            val iterator = remaining.iterator()
            while (iterator.hasNext()) {
                val lib = iterator.next()
                try {
                    // A library that throws UnsatisfiedLinkError stays in the list for the next
                    // pass. Other throwables are not caught here and propagate to
                    // registerFeaturePackages.
                    System.loadLibrary(lib)
                    FS.log_d(TAG, "Preloaded native library: $lib")
                    iterator.remove()
                } catch (e: UnsatisfiedLinkError) {
                    FS.log_d(TAG, "Deferred loading of $lib: ${e.message}")
                }
            }
        }

        // Leftover libraries are only logged; registration continues anyway.
        if (remaining.isNotEmpty()) {
            SentryLogcatAdapter.w(TAG, "Could not preload ${remaining.size} native libraries: $remaining")
        } else {
            FS.log_d(TAG, "Successfully preloaded all ${libraries.size} native libraries for $featureName")
        }
    }

    /**
     * Registers the NativeModule packages loaded for a feature.
     * This is called when a feature is installed or discovered.
     */
    private fun registerFeaturePackages(featureName: String, sessionId: Int) {
        // Any exception that escapes the steps below is caught at the end and treated as a
        // non-retried failure that emits FAILED and cleans up the session.
        try {
            // Installing SplitCompat again lets the context see the freshly installed split before
            // its libraries and classes are loaded.
            SplitCompat.install(reactContext)

            preloadNativeLibraries(featureName)

            // Preloading runs first so that native code the packages need is already loaded when
            // the resolver instantiates them.
            val packages = packageRegistry.loadPackagesForFeature(featureName)
            // An empty result is the only failure here that is retried, and it emits no event; the
            // feature is put back in pending for the next ensurePendingRegistrations pass.
            if (packages.isEmpty()) {
                SentryLogcatAdapter.w(TAG, "No packages loaded for $featureName - classloader may not be ready yet, allowing retry")
                markFeatureRegistrationFailed(featureName, shouldRetry = true)
                cleanupSessionState(sessionId)
                return
            }

            // The application must be the app's own Application subclass, because that class
            // exposes the reactHost used here and in registerNativeModules.
            val application = reactContext.applicationContext as? WixApplication
            if (application == null) {
                SentryLogcatAdapter.e(TAG, "Failed to get WixApplication")
                markFeatureRegistrationFailed(featureName, shouldRetry = false)
                emitCustomStateSafe("FAILED", featureName, sessionId, -1)
                return
            }

            // getCurrentReactContext is looked up by reflection on the host's runtime class; any
            // lookup or call failure turns into null and then into FAILED.
            val currentReactContext = try {
                application.reactHost.javaClass.getMethod("getCurrentReactContext")
                    .invoke(application.reactHost) as? ReactContext
            } catch (e: Exception) {
                SentryLogcatAdapter.e(TAG, "Failed to get React context from ReactHost", e)
                null
            }

            if (currentReactContext == null) {
                SentryLogcatAdapter.e(TAG, "No current React context available")
                markFeatureRegistrationFailed(featureName, shouldRetry = false)
                emitCustomStateSafe("FAILED", featureName, sessionId, -1)
                return
            }

            // The context passed on is the host's current one, not the module's own reactContext
            // field, so modules are registered into the React instance that is live now.
            val success = registerNativeModules(packages, currentReactContext)

            if (success) {
                markFeatureRegistered(featureName)
                FS.log_d(TAG, "Registered ${packages.size} packages for $featureName")

                emitCustomStateSafe("READY", featureName, sessionId)

                // After READY the session is dropped from sessionStates; for lazy registrations
                // the id is -1 and nothing is removed.
                cleanupSessionState(sessionId)
            } else {
                SentryLogcatAdapter.e(TAG, "Failed to register native modules for $featureName")
                markFeatureRegistrationFailed(featureName, shouldRetry = false)
                emitCustomStateSafe("FAILED", featureName, sessionId, -1)
                cleanupSessionState(sessionId)
            }
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "Failed to register packages for $featureName", e)
            markFeatureRegistrationFailed(featureName, shouldRetry = false)
            emitCustomStateSafe("FAILED", featureName, sessionId, -1)
            cleanupSessionState(sessionId)
        }
    }

    /**
     * Removes a finished session from sessionStates.
     */
    private fun cleanupSessionState(sessionId: Int) {
        // -1 marks a registration that did not come from a Play session, so there is nothing to
        // remove.
        if (sessionId != -1) {
            sessionStates.remove(sessionId)
            FS.log_d(TAG, "Removed session $sessionId from sessionStates (registration complete)")
        }
    }

    /**
     * Registers native modules with TurboModuleManager.
     *
     * Strategy:
     * 1. Populate TurboModuleManager's moduleHolders cache via reflection
     * 2. Add a ModuleProvider to the delegate's mModuleProviders list via reflection
     */
    private fun registerNativeModules(
        packages: List<ReactPackage>,
        reactContext: ReactContext
    ): Boolean {
        // Any reflection failure below, including a missing field or a context that is not a
        // ReactApplicationContext, lands in the final catch and returns false.
        try {
            if (packages.isEmpty()) {
                FS.log_d(TAG, "No packages to register")
                return true
            }

            val application = reactContext.applicationContext as? WixApplication
                ?: run {
                    SentryLogcatAdapter.e(TAG, "Failed to get WixApplication for module registration")
                    return false
                }

            val reactHostImpl = application.reactHost
            // The reflection walks host, then mReactInstance, then mTurboModuleManager, then
            // mModuleHolders. A null at any step returns false before any module is created.
            val reactInstanceField = reactHostImpl.javaClass.getDeclaredField("mReactInstance")
            reactInstanceField.isAccessible = true
            val reactInstance = reactInstanceField.get(reactHostImpl) ?: run {
                SentryLogcatAdapter.e(TAG, "ReactInstance is null")
                return false
            }

            val turboModuleManagerField = reactInstance.javaClass.getDeclaredField("mTurboModuleManager")
            turboModuleManagerField.isAccessible = true
            val turboModuleManager = turboModuleManagerField.get(reactInstance) ?: run {
                SentryLogcatAdapter.e(TAG, "TurboModuleManager is null")
                return false
            }

            // The cache maps module names to holders. Writing a holder under a name makes the
            // manager return this module for that name, replacing any existing entry.
            val moduleHoldersField = turboModuleManager.javaClass.getDeclaredField("mModuleHolders")
            moduleHoldersField.isAccessible = true
            val moduleHolders = moduleHoldersField.get(turboModuleManager)
                as? MutableMap<Any, Any> ?: run {
                SentryLogcatAdapter.e(TAG, "mModuleHolders is null")
                return false
            }

            // The holder class and its methods are resolved once, before the loop, and reused for
            // every module.
            val moduleHolderClass = Class.forName("com.facebook.react.internal.turbomodule.core.TurboModuleManager\$ModuleHolder")
            val moduleHolderConstructor = moduleHolderClass.getDeclaredConstructor()
            moduleHolderConstructor.isAccessible = true
            val setModuleMethod = moduleHolderClass.getDeclaredMethod("setModule", NativeModule::class.java)
            setModuleMethod.isAccessible = true
            val endCreatingModuleMethod = moduleHolderClass.getDeclaredMethod("endCreatingModule")
            endCreatingModuleMethod.isAccessible = true

            var modulesRegistered = 0
            val registeredModuleNames = mutableListOf<String>()

            val reactApplicationContext = reactContext as ReactApplicationContext
            val registeredModules = mutableMapOf<String, NativeModule>()

            for (pkg in packages) {
                val modules = getModulesFromPackage(pkg, reactApplicationContext)
                for (module in modules) {
                    val name = module.name

                    // Each holder gets its module through setModule and then endCreatingModule,
                    // both before it is put in the cache, so the cache never holds a holder
                    // without its module.
                    val moduleHolder = moduleHolderConstructor.newInstance()
                    setModuleMethod.invoke(moduleHolder, module)
                    endCreatingModuleMethod.invoke(moduleHolder)

                    // initialize is called before the holder is published, so JavaScript cannot
                    // reach a module that has not been initialized.
                    module.initialize()

                    // Writes go through the map's own monitor, the same object the validation pass
                    // below locks.
                    synchronized(moduleHolders) {
                        moduleHolders[name] = moduleHolder
                    }

                    modulesRegistered++
                    registeredModuleNames.add(name)
                    registeredModules[name] = module
                    FS.log_d(TAG, "Registered module in TurboModuleManager cache: $name")
                }
            }

            FS.log_d(TAG, "Successfully registered $modulesRegistered modules via TurboModuleManager cache")

            // Delegate registration swallows its own errors, so a failure there does not change
            // the result; the modules remain reachable through the holder cache.
            registerWithDelegate(turboModuleManager, registeredModules)

            // The check only confirms that every name is still present after delegate
            // registration. A duplicate name appears twice in the list but maps to the last module
            // registered under it.
            val failedModules = mutableListOf<String>()
            synchronized(moduleHolders) {
                for (name in registeredModuleNames) {
                    if (!moduleHolders.containsKey(name)) {
                        failedModules.add(name)
                        SentryLogcatAdapter.e(TAG, "Validation failed: $name not found in moduleHolders after registration")
                    }
                }
            }

            if (failedModules.isNotEmpty()) {
                SentryLogcatAdapter.e(TAG, "Registration validation failed for ${failedModules.size} module(s): ${failedModules.joinToString()}")
                return false
            }

            FS.log_d(TAG, "Validation passed: all $modulesRegistered modules verified in TurboModuleManager cache")

            return true

        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "Failed to register native modules", e)
            return false
        }
    }

    /**
     * Registers modules with the TurboModuleManagerDelegate through a proxy ModuleProvider.
     */
    private fun registerWithDelegate(
        turboModuleManager: Any,
        modules: Map<String, NativeModule>
    ) {
        // Failures below are logged as warnings and the method returns; the holder cache written
        // earlier is left as it is.
        try {
            val delegateField = turboModuleManager.javaClass.getDeclaredField("mDelegate")
            delegateField.isAccessible = true
            val delegate = delegateField.get(turboModuleManager) ?: run {
                SentryLogcatAdapter.w(TAG, "TurboModuleManager delegate is null, skipping delegate registration")
                return
            }

            val delegateClass = delegate.javaClass

            // The field is looked up on the delegate's class and then only on its direct
            // superclass. If neither declares it, the superclass lookup throws and the outer catch
            // logs it.
            val moduleProvidersField = try {
                delegateClass.getDeclaredField("mModuleProviders")
            } catch (e: NoSuchFieldException) {
                delegateClass.superclass?.getDeclaredField("mModuleProviders")
            }

            if (moduleProvidersField == null) {
                SentryLogcatAdapter.w(TAG, "Could not find mModuleProviders field in delegate")
                return
            }
            moduleProvidersField.isAccessible = true
            // Unchecked cast: a field of another type gives null and the method returns early.
            val moduleProviders = moduleProvidersField.get(delegate) as? MutableList<Any> ?: run {
                SentryLogcatAdapter.w(TAG, "mModuleProviders is null")
                return
            }

            val packageModuleInfosField = try {
                delegateClass.getDeclaredField("mPackageModuleInfos")
            } catch (e: NoSuchFieldException) {
                delegateClass.superclass?.getDeclaredField("mPackageModuleInfos")
            }

            if (packageModuleInfosField == null) {
                SentryLogcatAdapter.w(TAG, "Could not find mPackageModuleInfos field in delegate")
                return
            }
            packageModuleInfosField.isAccessible = true
            val packageModuleInfos = packageModuleInfosField.get(delegate)
                as? MutableMap<Any, Map<String, ReactModuleInfo>> ?: run {
                SentryLogcatAdapter.w(TAG, "mPackageModuleInfos is null")
                return
            }

            val moduleProviderClass = Class.forName(
                "com.facebook.react.ReactPackageTurboModuleManagerDelegate\$ModuleProvider"
            )

            // The proxy implements the delegate's ModuleProvider interface. getModule looks up the
            // name in the map of freshly created modules and returns null for names it does not
            // hold.
            val moduleProvider = Proxy.newProxyInstance(
                moduleProviderClass.classLoader,
                arrayOf(moduleProviderClass)
            ) { proxy, method, args ->
                when (method.name) {
                    "getModule" -> {
                        if (args != null && args.isNotEmpty()) {
                            modules[args[0] as String]
                        } else {
                            null
                        }
                    }
                    "toString" -> "DynamicFeatureModuleProvider(modules=${modules.keys.sorted()})"
                    "hashCode" -> System.identityHashCode(proxy)
                    "equals" -> proxy === (args?.getOrNull(0))
                    else -> null
                }
            }

            // Resolved by reflection with a name, a class name and four booleans. The
            // constructor's parameter order fixes what each boolean passed below means.
            val moduleInfoConstructor = ReactModuleInfo::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType
            )
            moduleInfoConstructor.isAccessible = true

            // One info entry per module. The last flag is true only when the module's class
            // implements TurboModule.
            val moduleInfos = modules.mapValues { (name, module) ->
                val isTurboModule = TurboModule::class.java.isAssignableFrom(module.javaClass)
                moduleInfoConstructor.newInstance(
                    name,
                    module.javaClass.name,
                    true,
                    false,
                    false,
                    isTurboModule
                ).also {
                    FS.log_d(TAG, "Created ReactModuleInfo for $name (isTurboModule=$isTurboModule)")
                }
            }

            // The provider is added to the list first and its infos second, each under the
            // collection's own monitor.
            synchronized(moduleProviders) {
                moduleProviders.add(moduleProvider)
            }

            synchronized(packageModuleInfos) {
                packageModuleInfos[moduleProvider] = moduleInfos
            }

            FS.log_d(TAG, "Successfully registered ${modules.size} modules with TurboModuleManagerDelegate")

        } catch (e: Exception) {
            // The message matches the caller's behaviour: registerNativeModules ignores this
            // failure and relies on the holder cache.
            SentryLogcatAdapter.e(TAG, "Failed to register with delegate (modules may still work via cache)", e)
        }
    }

    /**
     * Removes a feature from the registered set on failure, allowing retry.
     */
    private fun removeFromRegisteredModules(featureName: String) {
        synchronized(registeredFeatureModules) {
            registeredFeatureModules.remove(featureName)
            FS.log_d(TAG, "Removed $featureName from registeredFeatureModules due to failure")
        }
    }

    /**
     * Extracts NativeModule instances from a ReactPackage.
     * Uses getModule() for each entry of the package's ReactModuleInfoProvider when available,
     * otherwise falls back to createNativeModules().
     */
    private fun getModulesFromPackage(
        reactPackage: ReactPackage,
        reactContext: ReactApplicationContext
    ): List<NativeModule> {
        // Packages that expose getReactModuleInfoProvider are asked for each listed module by
        // name. Otherwise, or when the info map is null or empty, createNativeModules is used. An
        // exception from either path yields an empty list.
        val modules = mutableListOf<NativeModule>()

        try {
            // getMethod finds public methods declared on the package or inherited by it, so the
            // lookup works even when the method comes from a base class.
            val getReactModuleInfoProviderMethod = try {
                reactPackage.javaClass.getMethod("getReactModuleInfoProvider")
            } catch (e: NoSuchMethodException) {
                null
            }

            if (getReactModuleInfoProviderMethod != null) {
                val reactModuleInfoProvider = getReactModuleInfoProviderMethod.invoke(reactPackage)

                if (reactModuleInfoProvider != null) {
                    val getReactModuleInfosMethod = reactModuleInfoProvider.javaClass.getMethod("getReactModuleInfos")
                    val moduleInfoMap = getReactModuleInfosMethod.invoke(reactModuleInfoProvider) as? Map<String, *>

                    // A module that throws or returns null from getModule is skipped while the
                    // others are kept, so the returned list can be shorter than the info map.
                    if (moduleInfoMap != null && moduleInfoMap.isNotEmpty()) {
                        val getModuleMethod = reactPackage.javaClass.getMethod("getModule", String::class.java, ReactApplicationContext::class.java)

                        for (moduleName in moduleInfoMap.keys) {
                            try {
                                val module = getModuleMethod.invoke(reactPackage, moduleName, reactContext) as? NativeModule
                                if (module != null) {
                                    modules.add(module)
                                    FS.log_d(TAG, "Got module via getModule(): $moduleName")
                                }
                            } catch (e: Exception) {
                                SentryLogcatAdapter.w(TAG, "Failed to get module $moduleName via getModule()", e)
                            }
                        }
                        // When the info map is not empty, this early return means
                        // createNativeModules is never tried, even if every getModule call failed.
                        return modules
                    }
                }

                // A provider that returns null falls through to createNativeModules, as does a
                // package without the method at the next return.
                return reactPackage.createNativeModules(reactContext)
            }

            return reactPackage.createNativeModules(reactContext)

        } catch (e: UnsupportedOperationException) {
            // Packages that only support lazy getModule may throw here from createNativeModules;
            // the result is then an empty list, which registerFeaturePackages treats as retryable.
            SentryLogcatAdapter.w(TAG, "Package ${reactPackage.javaClass.name} doesn't support createNativeModules and couldn't get modules via getModule()")
        } catch (e: Exception) {
            SentryLogcatAdapter.w(TAG, "Failed to get modules from package ${reactPackage.javaClass.name}", e)
        }

        return emptyList()
    }

    /**
     * Turns a Play session state into the event map that JavaScript receives. The feature name
     * follows the same first-module-or-"unknown" rule as the listener.
     */
    private fun emitState(state: SplitInstallSessionState) {
        val statusString = statusToString(state.status())
        val moduleNames = state.moduleNames()
        val featureName = moduleNames.firstOrNull() ?: "unknown"
        val sessionId = state.sessionId()

        FS.log_d(TAG, "Emitting state: sessionId=$sessionId, status=$statusString, feature=$featureName")

        val params = Arguments.createMap().apply {
            putInt(PARAM_SESSION_ID, sessionId)
            putString(PARAM_FEATURE_NAME, featureName)
            putString(PARAM_STATUS, statusString)
            putInt(PARAM_ERROR_CODE, state.errorCode())
            // Byte counts are sent as doubles because the bridge map has no long type, and
            // JavaScript numbers are doubles anyway.
            putDouble(PARAM_BYTES_DOWNLOADED, state.bytesDownloaded().toDouble())
            putDouble(PARAM_TOTAL_BYTES, state.totalBytesToDownload().toDouble())
            putBoolean(PARAM_REQUIRES_USER_CONFIRMATION, state.status() == SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION)
        }

        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(EVENT_NAME, params)
    }

    /**
     * Used by the listener so that an emit failure, such as no active JavaScript module, is only
     * logged.
     */
    private fun emitStateSafe(state: SplitInstallSessionState) {
        try {
            emitState(state)
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "Failed to emit state", e)
        }
    }

    private fun emitCustomState(status: String, featureName: String, sessionId: Int, errorCode: Int) {
        FS.log_d(TAG, "Emitting custom state: sessionId=$sessionId, status=$status, feature=$featureName, errorCode=$errorCode")

        val params = Arguments.createMap().apply {
            putInt(PARAM_SESSION_ID, sessionId)
            putString(PARAM_FEATURE_NAME, featureName)
            putString(PARAM_STATUS, status)
            putInt(PARAM_ERROR_CODE, errorCode)
            putDouble(PARAM_BYTES_DOWNLOADED, 0.0)
            putDouble(PARAM_TOTAL_BYTES, 0.0)
            putBoolean(PARAM_REQUIRES_USER_CONFIRMATION, false)
        }

        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(EVENT_NAME, params)
    }

    /**
     * errorCode defaults to 0, which READY events use; failures pass -1 explicitly.
     */
    private fun emitCustomStateSafe(status: String, featureName: String, sessionId: Int, errorCode: Int = 0) {
        try {
            emitCustomState(status, featureName, sessionId, errorCode)
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "Failed to emit custom state: $status", e)
        }
    }

    /**
     * Maps Play status codes to the strings sent to JavaScript. Codes not listed fall back to
     * "UNKNOWN".
     */
    private fun statusToString(status: Int) = when (status) {
        SplitInstallSessionStatus.UNKNOWN -> "UNKNOWN"
        SplitInstallSessionStatus.PENDING -> "PENDING"
        SplitInstallSessionStatus.DOWNLOADING -> "DOWNLOADING"
        SplitInstallSessionStatus.DOWNLOADED -> "DOWNLOADED"
        SplitInstallSessionStatus.INSTALLING -> "INSTALLING"
        SplitInstallSessionStatus.INSTALLED -> "INSTALLED"
        SplitInstallSessionStatus.FAILED -> "FAILED"
        SplitInstallSessionStatus.CANCELED -> "CANCELED"
        SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION -> "REQUIRES_USER_CONFIRMATION"
        SplitInstallSessionStatus.CANCELING -> "CANCELING"
        // 10 and 11 are matched as raw numbers rather than through named constants.
        10 -> "POST_INSTALLING"
        11 -> "REQUIRES_PERSONALIZATION"
        else -> "UNKNOWN"
    }

    companion object {
        private const val TAG = "DynamicFeatureInstaller"
        private const val MODULE_NAME = "DynamicFeatureInstaller"
        const val EVENT_NAME = "dynamicFeatureInstallState"
        private const val INSTALLER_PACKAGE = "com.android.vending"
        /**
         * The request code passed to startConfirmationDialogForResult. It is public, so other code
         * can recognise the resulting activity result.
         */
        const val DYNAMIC_FEATURE_CONFIRMATION_REQUEST_CODE = 4891

        private const val PARAM_SESSION_ID = "sessionId"
        private const val PARAM_FEATURE_NAME = "featureName"
        private const val PARAM_STATUS = "status"
        private const val PARAM_ERROR_CODE = "errorCode"
        private const val PARAM_BYTES_DOWNLOADED = "bytesDownloaded"
        private const val PARAM_TOTAL_BYTES = "totalBytes"
        private const val PARAM_REQUIRES_USER_CONFIRMATION = "requiresUserConfirmation"
    }
}
