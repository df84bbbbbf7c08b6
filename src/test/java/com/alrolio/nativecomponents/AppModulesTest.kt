/*
 * Exercises the app's native modules under Robolectric. Each test installs one or more packages
 * into a new ReactApplicationContext tied to a resumed activity, then invokes a method by name
 * through reflection once it has checked that the method is exposed to JS. It then inspects the
 * intents that were started, the promise or callback outcome, or the recorded JS event calls.
 * Every promise writes its outcome into the same two fields, so each assertion sees the most
 * recent settle. Work posted to the main looper runs before each call returns, and work on other
 * threads is awaited by bounded polling loops.
 */
package com.alrolio.nativecomponents

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDelegate
import com.alrolio.nativecomponents.interfacestyle.InterfaceStyleManager
import com.alrolio.nativecomponents.interfacestyle.InterfaceStylePackage
import com.alrolio.nativecomponents.rndevicedata.RNDeviceDataPackage
import com.alrolio.nativecomponents.sendcall.SendCallPackage
import com.alrolio.nativecomponents.sendsms.SendSMSPackage
import com.alrolio.nativecomponents.shareutils.ShareUtilsPackage
import com.alrolio.nativecomponents.smsreceiver.SMSReceiverPackage
import com.alrolio.nativecomponents.storeReviewManager.StoreReviewPackage
import com.alrolio.nativecomponents.utilities.UtilitiesPackage
import com.dranovio.HeadlessWebviewModule
import com.dranovio.HeadlessWebviewPackage
import com.eltero.voice.VoicePackage
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.util.ReactFindViewUtil
import com.facebook.react.views.image.ReactImageView
import com.ixravex.IxraVexModule
import com.ixravex.IxraVexPackage
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.browser.auth.AuthTabIntent
import androidx.core.app.ActivityOptionsCompat
import org.junit.After
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import com.rennevik.KeyboardControllerPackage
import com.tellatro.PerfLogger
import com.tellatro.PerfLoggerPackage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSpeechRecognizer

/** Each module is built through its package as EngineRN builds it, and called by name as JS would. */
@RunWith(RobolectricTestRunner::class)
class AppModulesTest {
    /**
     * Rebuilt before every test, so modules and recorded JS calls never carry over between tests.
     */
    private lateinit var ctx: ReactApplicationContext
    private lateinit var activity: Activity
    /**
     * Holds the first argument of the latest resolve from any promise handed out by the promise
     * property.
     */
    private var resolved: Any? = null
    /**
     * Holds the error map of the latest reject, from which tests read the code entry.
     */
    private var rejected: ReadableMap? = null
    /**
     * Every read builds a new PromiseImpl, but all of them write into resolved and rejected. A
     * later call in the same test therefore overwrites the earlier outcome, which is why each
     * result is asserted before the next call.
     */
    private val promise get() = PromiseImpl({ resolved = it[0] }, { rejected = it[0] as ReadableMap })

    @Before
    fun setUp() {
        ctx = ReactApplicationContext(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Makes the built activity the host's current activity, so modules that start activities
        // or change the window act on this one.
        ctx.onHostResume(activity)
    }

    private fun install(vararg packages: ReactPackage) {
        // Every module the given packages create goes into the context in package order, just as a
        // host would collect them.
        ctx.setNativeModules(packages.flatMap { it.createNativeModules(ctx) })
    }

    /**
     * The module is fetched by its JS name, and the !! makes a missing registration fail the test
     * at once.
     */
    private fun call(module: String, method: String, vararg args: Any?) {
        val m = ctx.getNativeModule(module)!!
        // The @ReactMethod mark may sit on the spec a module overrides.
        val marked = generateSequence<Class<*>>(m.javaClass) { it.superclass }
            .flatMap { it.declaredMethods.asSequence() }
            .any { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
        assertEquals(true, marked)
        // The first public method with this name is invoked, so with overloads the pick depends on
        // reflection order. The arguments must match the JVM parameter types exactly.
        m.javaClass.methods.first { it.name == method }.invoke(m, *args)
        // Idling the main looper runs any work the method posted there before the test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each recorded JS call becomes an (event name, payload) pair, taken from its first and second
     * arguments.
     */
    private fun events() = ctx.jsCalls.map { it.args[0] as String to it.args[1] }

    @Test
    fun interfaceStyleOverrideThenGetReturnsOverride() {
        // Any stored override is loaded and applied before the module exists, so the test starts
        // from the persisted state.
        InterfaceStyleManager.loadAndApplyStyleOverride(ctx)
        install(InterfaceStylePackage())
        call("InterfaceStyle", "overrideStyle", "dark", promise)
        call("InterfaceStyle", "getOverrideStyle", promise)
        assertEquals("dark", resolved)
        // The dark override maps to MODE_NIGHT_YES on the app-wide delegate, not only to the
        // stored value.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // Anything but light/dark clears the stored override.
        call("InterfaceStyle", "overrideStyle", "sepia", promise)
        call("InterfaceStyle", "getOverrideStyle", promise)
        assertEquals("default", resolved)
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun deviceDataConstantsFollowTheLocale() {
        install(RNDeviceDataPackage())
        // Constants are read through BaseJavaModule directly because they are a property and not a
        // method JS calls.
        val constants = ctx.getNativeModule("RNDeviceData")!!.let { (it as com.facebook.react.bridge.BaseJavaModule).constants!! }
        assertEquals(ctx.packageName, constants["bundleId"])
        assertEquals("de-DE", constants["deviceLocale"])
        assertEquals("DE", constants["deviceCountry"])
        assertEquals(true, constants["usesMetricSystem"])
        // The de-DE locale gives a comma as its decimal separator, which shows the number format
        // follows the configured locale.
        assertEquals(",", (constants["numberFormatSettings"] as ReadableMap).getString("decimalSeparator"))
    }

    @Test
    fun sendSmsStartsComposeWithBodyAndReportsCancel() {
        install(SendSMSPackage())
        val results = mutableListOf<List<Any?>>()
        // Two recipients and a body are sent, and each invocation of the callback is recorded as a
        // list of its arguments.
        call("SendSMS", "send", JavaOnlyMap.of("body", "Your code", "recipients", JavaOnlyArray.of("111", "222")),
            Callback { results.add(it.toList()) })
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_SENDTO, started.intent.action)
        // The recipients are joined with ';' after the smsto: scheme, so 111 and 222 give
        // smsto:111;222.
        assertEquals("smsto:111;222", started.intent.dataString)
        assertEquals("Your code", started.intent.getStringExtra("sms_body"))
        // A cancelled result is fed back under the request code the module used, as the activity
        // would report it.
        ctx.onActivityResult(activity, started.requestCode, Activity.RESULT_CANCELED, null)
        // A cancel gives false for the first flag, true for the second and false for the third,
        // and the callback runs exactly once.
        assertEquals(listOf(listOf(false, true, false)), results)
    }

    @Test
    fun sendCallDialsTheTrimmedNumber() {
        install(SendCallPackage())
        // The surrounding spaces and the newline are trimmed off. The # inside the number is then
        // percent-encoded, so the data becomes tel:*21%235.
        call("SendCall", "sendPhoneCall", "  *21#5 \n", promise)
        // The call intent is read from the application's record of started activities rather than
        // the activity's.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, intent.action)
        assertEquals("tel:*21%235", intent.dataString)
    }

    @Test
    fun smsReceiverGivesTheElevenCharacterAppHash() {
        // A signature is installed on the package so the hash has bytes to work from. Only the
        // length of the result is checked.
        shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).signatures = arrayOf(Signature("30820122"))
        install(SMSReceiverPackage())
        call("SMSReceiver", "getAppSignatureHash", promise)
        assertEquals(11, (resolved as String).length)
    }

    @Test
    fun utilitiesOpensTheStoreWhenNoAppTakesTheUrl() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.shop"))
        // Only the market details URL for the target package resolves, and it resolves to a store
        // activity.
        shadowOf(ctx.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" }
        })
        install(UtilitiesPackage())
        call("Utilities", "sendUrlIntent", "intent://open#Intent;scheme=shop;package=com.example.shop;end", promise)
        assertEquals(true, resolved)
        assertEquals(market.dataString, shadowOf(activity).nextStartedActivity.dataString)

        // The unresolvable settings target rejects under checkActivities. rejected was still null
        // before this call, so the code comes from this call.
        call("Utilities", "openSettings", "nowhere", promise)
        assertEquals("URL_INTENT_ERROR", rejected!!.getString("code"))
    }

    @Test
    fun utilitiesRejectsARoundCropWithoutFileName() {
        install(UtilitiesPackage())
        // An empty options map has no file name. The crop finishes off the main thread, so the
        // test polls for up to 5 s in 20 ms steps.
        call("Utilities", "cropToRoundedImage", "https://example.com/logo.png", JavaOnlyMap(), promise)
        val deadline = System.currentTimeMillis() + 5000
        while (rejected == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // The safe call lets a timeout fail as a null code rather than as an exception.
        assertEquals("CROP_IMAGE_ERROR", rejected?.getString("code"))
    }

    @Test
    fun ixraVexFallsBackToCustomTabsWithoutLauncher() {
        install(IxraVexPackage())
        // The arguments are the auth URL, the redirect host, the redirect path and an empty
        // options map. The launcher is null here, which the @After method keeps true between
        // tests.
        call("IxraVexManager", "openAuth", "https://example.com/auth", "example.com", "/done", JavaOnlyMap(), promise)
        assertEquals("opened", (resolved as ReadableMap).getString("type"))
        // Without a launcher, the module opens the auth URL itself from the activity and resolves
        // with type opened instead of waiting for a redirect.
        assertEquals("https://example.com/auth", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun headlessWebviewRunsScriptInItsWebView() {
        install(HeadlessWebviewPackage())
        // injectJavaScript takes no promise, so the only result is what the module's WebView
        // evaluated.
        call("HeadlessWebview", "injectJavaScript", "window.ready = true")
        // The WebView exists once the call has run, and the shadow records the last script it
        // evaluated.
        val webView = (ctx.getNativeModule("HeadlessWebview") as HeadlessWebviewModule).webView!!
        assertEquals("window.ready = true", shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun keyboardControllerSetsTheSoftInputMode() {
        install(KeyboardControllerPackage())
        // JS numbers reach native code as Double, so the mode constant is passed as a double, as
        // the bridge would deliver it.
        call("KeyboardController", "setInputMode", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE.toDouble())
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
            activity.window.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
    }

    @Test
    fun voiceSendsRecognitionResultsToJs() {
        install(VoicePackage())
        // Starting speech creates a platform recognizer, which the shadow then exposes as the
        // latest one.
        call("VoiceWix", "startSpeech", "en-US", JavaOnlyMap(), Callback { })
        val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("hello")) }
        // Delivering the results bundle to that recognizer drives the module's listener as a real
        // recognition would.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results)
        val (name, data) = events().last()
        assertEquals("onSpeechResults", name)
        // The first recognized string is sent to JS as the first item of the value array.
        assertEquals("hello", (data as ReadableMap).getArray("value")!!.getString(0))
    }

    @Test
    fun perfLoggerMarksTtiWhenTheWatchedViewDraws() {
        // The logger is built here and passed to the package, so the test can read its marks
        // directly.
        val logger = PerfLogger()
        install(PerfLoggerPackage(logger))
        call("PerfLogger", "startTtiTracking", JavaOnlyArray.of("home"))
        val view = View(activity)
        // The native ID is set after tracking starts, so the tracker must find the view only when
        // it draws.
        ReactFindViewUtil.setNativeId(view, "home")
        // No tti mark exists before the watched view draws.
        assertNull(logger.getMarks()["tti:home"])
        // Dispatching pre-draw runs the draw listeners, which is where the tti mark is recorded.
        view.viewTreeObserver.dispatchOnPreDraw()
        assertNotNull(logger.getMarks()["tti:home"])
        // Exactly one JS event is emitted, the ttiEnded notice.
        assertEquals("PerfLogger::ttiEnded", events().single().first)
    }

    @Test
    fun shareUtilsSharesTheImageOfAViewThroughTheFileProvider() {
        val uiManager = UIManagerModule(ctx)
        // UIManagerModule is registered beside the share module so it can resolve a view tag to a
        // native view.
        ctx.setNativeModules(ShareUtilsPackage().createNativeModules(ctx) + uiManager)
        val image = ReactImageView(activity)
        image.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        // Tag 42 now maps to an image view holding a 4x4 bitmap, so there is an image to write
        // out.
        uiManager.addView(42, image)
        call("ShareUtils", "shareImage", 42, "Share", promise)
        val chooser = shadowOf(activity).nextStartedActivity
        // The started intent is a chooser, and the actual send intent is wrapped in its
        // EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The shared image goes out through a FileProvider content URI under this authority, not
        // as a file path.
        assertEquals("com.alrolio.android.shareutils.fileprovider", stream.authority)
        // The promise resolves with the same URI string that was placed in the send intent.
        assertEquals(stream.toString(), resolved)
    }

    @Test
    fun storeReviewRejectsWithoutThePlayStore() {
        install(StoreReviewPackage())
        // The review request settles asynchronously. The loop waits up to 50 × 100 ms and idles
        // the main looper each round so that posted callbacks run.
        call("StoreReview", "requestReview", promise)
        for (i in 0 until 50) {
            if (rejected != null || resolved != null) break
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("REVIEW_FLOW_ERROR", rejected?.getString("code"))
    }

    @After
    fun dropAuthTabLauncher() {
        // The launcher is held statically on IxraVexModule. The test that registers one would
        // otherwise leave it in place for later tests, including the fallback test that needs it
        // null.
        IxraVexModule.authTabLauncher = null
    }

    @Test
    fun ixraVexResolvesWithTheAuthTabRedirect() {
        val launched = mutableListOf<Intent>()
        // This fake launcher only records the intents it is asked to launch, and nothing is
        // started.
        IxraVexModule.registerLauncher(object : ActivityResultLauncher<Intent>() {
            override fun launch(input: Intent, options: ActivityOptionsCompat?) {
                launched.add(input)
            }

            override fun unregister() {}

            // Reading the contract throws, and the module is not expected to touch it here.
            override val contract: ActivityResultContract<Intent, *> get() = error("unused")
        })
        install(IxraVexPackage())
        call("IxraVexManager", "openAuth", "https://example.com/auth", "example.com", "/done", JavaOnlyMap(), promise)
        assertEquals("https://example.com/auth", launched.single().dataString)
        // The redirect host travels to the Auth Tab as an intent extra, beside the auth URL in the
        // data.
        assertEquals("example.com", launched.single().getStringExtra("androidx.browser.auth.extra.HTTPS_REDIRECT_HOST"))
        // While the Auth Tab is pending the promise stays unsettled, and it settles only once a
        // result arrives.
        assertNull(resolved)

        // What the activity's AuthTab launcher hands back when the browser reaches the redirect.
        val result = AuthTabIntent.AuthResult::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, Uri::class.java)
            .apply { isAccessible = true }.newInstance(Activity.RESULT_OK, Uri.parse("https://example.com/done?code=42"))
        // Passing the result to the module's static handler settles the promise left pending by
        // openAuth.
        IxraVexModule.handleAuthResult(result)
        assertEquals("success", (resolved as ReadableMap).getString("type"))
        // The full redirect URL, query included, is returned to JS unchanged.
        assertEquals("https://example.com/done?code=42", (resolved as ReadableMap).getString("url"))
    }

    /** The SMS provider's sent box, holding one sent message. */
    class SentBoxProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf("body")).apply { addRow(arrayOf("Your code")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun sendSmsReportsCompletedOnceTheMessageIsInTheSentBox() {
        // The provider is registered under the sms authority, so the module's lookup of sent
        // messages reaches it.
        Robolectric.buildContentProvider(SentBoxProvider::class.java).create("sms")
        install(SendSMSPackage())
        val results = mutableListOf<List<Any?>>()
        // The message has no recipients. Completion is detected by polling the sent box, so the
        // test waits up to 50 × 50 ms, idling the main looper between checks.
        call("SendSMS", "send", JavaOnlyMap.of("body", "Your code"), Callback { results.add(it.toList()) })
        for (i in 0 until 50) {
            if (results.isNotEmpty()) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A message found in the sent box reports true for the first flag and false for the other
        // two, and the callback runs exactly once.
        assertEquals(listOf(listOf(true, false, false)), results)
    }
}
