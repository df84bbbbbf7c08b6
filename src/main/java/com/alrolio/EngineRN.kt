/*
 * Sets up the React Native host that the navigation library starts. It names the JavaScript entry
 * module from a string resource, runs JavaScript on Hermes, and keeps developer support off.
 * getPackages builds the list of native packages: a fixed set, then Google Cast only when Google
 * Play services report success, then any feature packages that can be loaded. Four packages are
 * created once and kept in fields, so the instance registered with React Native is the same one
 * other code reaches. stripePackage gets permission results only when a caller forwards them
 * through onRequestPermissionsResult.
 */
package com.alrolio

import cl.json.RNSharePackage

import com.ReactNativeBlobUtil.ReactNativeBlobUtilPackage
import com.airbnb.android.react.lottie.LottiePackage
import com.alon.ReactNativeSpringboardShortcuts.RNSpringboardShortcutsPackage
import com.appsflyer.reactnative.RNAppsFlyerPackage
import com.ixravex.IxraVexPackage
import com.brentvatne.react.ReactVideoPackage
import com.calendarevents.RNCalendarEventsPackage
import com.christopherdro.RNPrint.RNPrintPackage
import com.dooboolab.audiorecorderplayer.RNAudioRecorderPlayerPackage
import com.dylanvann.fastimage.FastImageViewPackage
import com.emeraldsanto.encryptedstorage.RNEncryptedStoragePackage
import com.escposprinter.EscPosPrinterPackage
import com.facebook.hermes.reactexecutor.HermesExecutorFactory
import com.facebook.react.bridge.JavaScriptExecutorFactory
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.facebook.reactnative.androidsdk.FBSDKPackage
import com.fullstory.reactnative.FullStoryPackage
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.recaptchaenterprisereactnative.RecaptchaEnterpriseReactNativePackage
import com.horcrux.svg.SvgPackage
import com.learnium.RNDeviceInfo.RNDeviceInfo
import com.levelasquez.androidopensettings.AndroidOpenSettingsPackage
import com.livekit.reactnative.LivekitReactNativePackage
import com.mkuczera.RNReactNativeHapticFeedbackPackage
import com.mrousavy.camera.react.CameraPackage
import com.mrousavy.mmkv.MmkvPackage
import com.oblador.keychain.KeychainPackage
import com.oney.WebRTCModule.WebRTCModulePackage
import com.ovalmoney.fitness.RNFitnessPackage
import com.proyecto26.inappbrowser.RNInAppBrowserPackage
import com.reactcommunity.rndatetimepicker.RNDateTimePickerPackage
import com.reactlibrary.RNImageRounderPackage
import com.reactlibrary.scanner.ScannerViewPackage
import com.reactnative.googlecast.GoogleCastPackage
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage
import com.reactnativecommunity.blurview.BlurViewPackage
import com.reactnativecommunity.cameraroll.CameraRollPackage
import com.reactnativecommunity.clipboard.ClipboardPackage
import com.reactnativecommunity.cookies.CookieManagerPackage
import com.reactnativecommunity.geolocation.GeolocationPackage
import com.reactnativecommunity.netinfo.NetInfoPackage
import com.reactnativecommunity.rctaudiotoolkit.AudioPackage
import com.reactnativecommunity.slider.ReactSliderPackage
import com.reactnativecommunity.webview.RNCWebViewPackage
import com.reactnativegooglesignin.RNGoogleSigninPackage
import com.dranovio.HeadlessWebviewPackage
import com.rennevik.KeyboardControllerPackage
import com.reactnativenavigation.NavigationApplication
import com.reactnativenavigation.NavigationPackage
import com.reactnativenavigation.react.NavigationReactNativeHost
import com.reactnativepasskey.PasskeyPackage
import com.tellatro.PerfLoggerPackage
import com.tellatro.PerfLogger
import com.garlanex.SharedStoragePackage
import com.dorterel.StripePosPackage
import com.rivereactnative.RiveReactNativePackage
import com.rnappauth.RNAppAuthPackage
import com.rnfs.RNFSPackage
import com.selvaren.LinearGradientPackage
import com.rnmaps.maps.MapsPackage
import com.rpt.reactnativecheckpackageinstallation.CheckPackageInstallationPackage
import com.rssignaturecapture.RSSignatureCapturePackage
import com.sayem.keepawake.KCKeepAwakePackage
import com.sensors.RNSensorsPackage
import com.belvomex.CaptureSdkPackage
import com.swmansion.gesturehandler.RNGestureHandlerPackage
import com.swmansion.reanimated.ReanimatedPackage
import com.th3rdwave.safeareacontext.SafeAreaContextPackage
import com.vonovak.AddCalendarEventPackage
import com.eltero.voice.VoicePackage
import com.alrolio.android.R
import com.alrolio.appinfo.AppInfoPackage
import com.alrolio.nativecomponents.appsettingsutils.AppSettingsUtilsPackage
import com.alrolio.nativecomponents.branded.BrandedAppsPackage
import com.alrolio.nativecomponents.cellulardata.CellularDataPackage
import com.alrolio.nativecomponents.dynamicfeatures.DynamicFeatureInstallerPackage
import com.alrolio.nativecomponents.dynamicfeatures.DynamicFeatureResolver
import com.alrolio.nativecomponents.i18n.WixRTLPackage
import com.alrolio.nativecomponents.interfacestyle.InterfaceStylePackage
import com.alrolio.nativecomponents.restartmanager.RestartAppManagerPackage
import com.alrolio.nativecomponents.rndevicedata.RNDeviceDataPackage
import com.alrolio.nativecomponents.scaleview.react.ScaleViewPackage
import com.alrolio.nativecomponents.sendcall.SendCallPackage
import com.alrolio.nativecomponents.sendsms.SendSMSPackage
import com.alrolio.nativecomponents.shareutils.ShareUtilsPackage
import com.alrolio.nativecomponents.smsreceiver.SMSReceiverPackage
import com.alrolio.nativecomponents.storeReviewManager.StoreReviewPackage
import com.alrolio.nativecomponents.utilities.UtilitiesPackage
import com.alrolio.reactnativenotifications.RNNotificationsPackage
import com.alrolio.reactnativeuilib.dynamicfont.DynamicFontPackage
import com.alrolio.reactnativeuilib.highlighterview.HighlighterViewPackage
import com.alrolio.reactnativeuilib.keyboardinput.KeyboardInputPackage
import com.alrolio.rnlivevideo.RNLiveVideoViewPackage
import com.alrolio.rntextsize.WixRNTextSizePackage
import com.alrolio.social.RNSocialPackage
import com.alrolio.wixpagedcontacts.WixPagedContactsPackage
import com.wixreactnativewebbrowser.WixReactNativeWebBrowserPackage
import com.zmxv.RNSound.SoundPackage
import com.zoontek.rnpermissions.RNPermissionsPackage

import fr.greweb.reactnativeviewshot.RNViewShotPackage

import io.invertase.firebase.app.ReactNativeFirebaseAppPackage
import io.sentry.android.core.SentryLogcatAdapter
import io.sentry.react.RNSentryPackage

import org.linusu.RNGetRandomValuesPackage
import org.pgsqlite.SQLitePluginPackage
import org.reactnative.maskedview.RNCMaskedViewPackage
import org.wonday.orientation.OrientationPackage
import org.wonday.pdf.RNPDFPackage

import galvovia.RNStarPrntPackage

import wix.com.mediamanager.react_module.RNMediaManagerPackage

/**
 * perfLogger is handed to PerfLoggerPackage, so the JavaScript side and the code that built this
 * host share one logger.
 */
class EngineRN(navigationApplication: NavigationApplication, private val perfLogger: PerfLogger) : NavigationReactNativeHost(navigationApplication) {
    /**
     * These four packages are created once, when the host is built, and kept in public fields.
     * Every getPackages call reuses these same instances, while most other entries are created
     * fresh on each call. Code holding the host can therefore reach the exact objects React Native
     * registered.
     */
    val appInfoPackage = AppInfoPackage()
    val smsPackage = SendSMSPackage()
    val pagedContactsPackage = WixPagedContactsPackage()
    val stripePackage = StripePosPackage()

    /**
     * The resolver is built on first access, normally the first getPackages call, with the host's
     * application as its context. If building it throws, Kotlin's lazy keeps no value and tries
     * again on the next access.
     */
    private val packageRegistry by lazy { DynamicFeatureResolver(application) }

    /**
     * Any Exception, whether from building the resolver or from loading packages, is caught here.
     * The problem is logged as a warning and an empty list is returned, so the fixed packages
     * still register. Throwables that are not Exceptions, such as Errors, are not caught and still
     * propagate.
     */
    private fun getDynamicFeaturePackages(): List<ReactPackage> = try {
        packageRegistry.loadAllInstalledFeaturePackages()
    } catch (e: Exception) {
        // The warning goes to Sentry's logcat adapter with the tag "EngineRN" and keeps the
        // exception, so the failure stays visible even though startup goes on.
        SentryLogcatAdapter.w("EngineRN", "Failed to load dynamic feature packages", e)
        emptyList()
    }

    /**
     * Returns a list of zero or one package, so the result can be added straight onto the package
     * list in getPackages.
     */
    private fun getPossibleGoogleCastPackage(): List<ReactPackage> {
        val availability = GoogleApiAvailability.getInstance()
        // The check runs against the host's application context on every getPackages call, so its
        // result can differ between calls.
        val resultCode = availability.isGooglePlayServicesAvailable(this@EngineRN.application)
        // Only SUCCESS adds GoogleCastPackage. Every other result code gives an empty list, so the
        // cast module is simply absent for JavaScript.
        return when (resultCode) {
            ConnectionResult.SUCCESS -> listOf(GoogleCastPackage())
            else -> emptyList()
        }
    }

    /**
     * The entry module name comes from resources rather than code, so a resource value can change
     * which bundle entry is loaded.
     */
    override fun getJSMainModuleName(): String = application.resources.getString(R.string.javascript_root)

    /**
     * A new Hermes executor factory is returned on each call, so JavaScript in this host always
     * runs on Hermes.
     */
    override fun getJavaScriptExecutorFactory(): JavaScriptExecutorFactory = HermesExecutorFactory()

    /**
     * The result is joined from four lists in this order: the fixed list, three packages that are
     * always present, the cast package if Play services report success, and the feature packages.
     * Each call runs the Play services check and the feature loading again, and creates new
     * instances for everything except the fields above. For example, with Play services
     * unavailable and no features installed, only the fixed list and the three extra packages are
     * returned.
     */
    override fun getPackages(): List<ReactPackage> = listOf<ReactPackage>(
            MainReactPackage(),
            WixRTLPackage(),
            NavigationPackage(),
            BrandedAppsPackage(),
            RNGoogleSigninPackage(),
            RNImageRounderPackage(),
            RNDeviceInfo(),
            RNSocialPackage(),
            WixReactNativeWebBrowserPackage(),
            RNSharePackage(),
            ShareUtilsPackage(),
            RNNotificationsPackage(application),
            LinearGradientPackage(),
            RNCWebViewPackage(),
            RNFSPackage(),
            LottiePackage(),
            AppSettingsUtilsPackage(),
            ScaleViewPackage(),
            RNLiveVideoViewPackage(),
            SoundPackage(),
            RNGestureHandlerPackage(),
            StoreReviewPackage(),
            smsPackage,
            FBSDKPackage(),
            ReactVideoPackage(),
            RNSentryPackage(),
            RestartAppManagerPackage(),
            CheckPackageInstallationPackage(),
            AddCalendarEventPackage(),
            RNCalendarEventsPackage(),
            RNAppsFlyerPackage(),
            RNMediaManagerPackage(),
            UtilitiesPackage(),
            WixRNTextSizePackage(),
            RNDeviceDataPackage(),
            SvgPackage(),
            SQLitePluginPackage(),
            AsyncStoragePackage(),
            MmkvPackage(),
            NetInfoPackage(),
            ReactSliderPackage(),
            pagedContactsPackage,
            AndroidOpenSettingsPackage(),
            RNReactNativeHapticFeedbackPackage(),
            CameraRollPackage(),
            AudioPackage(),
            RNDateTimePickerPackage(),
            ReactNativeFirebaseAppPackage(),
            RNSpringboardShortcutsPackage(),
            ScannerViewPackage(),
            ClipboardPackage(),
            RNPrintPackage(),
            RNViewShotPackage(),
            PerfLoggerPackage(perfLogger),
            SendCallPackage(),
            appInfoPackage,
            CellularDataPackage(),
            CookieManagerPackage(),
            FastImageViewPackage(),
            MapsPackage(),
            SharedStoragePackage(),
            GeolocationPackage(),
            OrientationPackage(),
            FullStoryPackage(),
            CaptureSdkPackage(),
            RNFitnessPackage(),
            RNAppAuthPackage(),
            RSSignatureCapturePackage(),
            RNSensorsPackage(),
            RNEncryptedStoragePackage(),
            RNStarPrntPackage(),
            EscPosPrinterPackage(),
            RNGetRandomValuesPackage(),
            EmptyPackage(),
            HeadlessWebviewPackage(),
            InterfaceStylePackage(),
            ReanimatedPackage(),
            KCKeepAwakePackage(),
            RNPermissionsPackage(),
            RNPDFPackage(),
            ReactNativeBlobUtilPackage(),
            VoicePackage(),
            RNInAppBrowserPackage(),
            BlurViewPackage(),
            KeychainPackage(),
            RecaptchaEnterpriseReactNativePackage(),
            CameraPackage(),
            KeyboardControllerPackage(),
            RNAudioRecorderPlayerPackage(),
            RiveReactNativePackage(),
            WebRTCModulePackage(),
            PasskeyPackage(),
            RNCMaskedViewPackage(),
            SMSReceiverPackage(),
            DynamicFeatureInstallerPackage(),
            SafeAreaContextPackage(),
            IxraVexPackage(),
            LivekitReactNativePackage(),
            stripePackage
    ) + listOf<ReactPackage>(
            DynamicFontPackage(),
            HighlighterViewPackage(),
            KeyboardInputPackage(application),
    ) + getPossibleGoogleCastPackage() + getDynamicFeaturePackages()

    /**
     * Developer support is reported as off whatever the build type, so React Native treats this
     * host as a production host.
     */
    override fun getUseDeveloperSupport(): Boolean = false

    /**
     * Whoever receives Android permission results must call this for the Stripe package to see
     * them. The result goes only to stripePackage; no other package receives it through this
     * method.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // stripePackage is the same instance registered in getPackages, so the forwarded result
        // reaches the package React Native is actually using.
        stripePackage.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
