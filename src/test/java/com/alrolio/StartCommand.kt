package com.alrolio

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import com.belvomex.companion.CaptureService
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.runtime.ReactHostImpl
import com.google.gson.GsonBuilder
import java.io.File
import java.lang.reflect.Method
import java.net.URLConnection
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import wix.com.mediamanager.newupload.FakeMediaStore

/**
 * The start command (not a test: surefire runs it only when named):
 *
 *     mvn -B -q test -Dtest=StartCommand -Dsurefire.failIfNoSpecifiedTests=false \
 *         -Dstart.intent='action=SEND;type=image/png;stream=content://media/external/images/media/7' \
 *         -Dstart.calls='[["RNDeviceData.getConstants"],["SharedStorage.set","key","value"]]'
 *
 * Starts the app (WixApplication, MainActivity launched with the intent, the React host building
 * every package of EngineRN), then calls each Module.method with its JSON arguments as JS would
 * (a Promise or Callback parameter is filled in, not taken from the arguments) and prints each
 * promise's result, each callback's arguments and every event sent to JS.
 *
 * start.intent: `;`-separated key=value: action (SEND, VIEW, MAIN or a full name), type, data
 * (a URI), stream (EXTRA_STREAM URI), category (e.g. NOTIFICATION_PREFERENCES or a full name).
 * start.media: `,`-separated image or video files the device's media store holds (content://media/external/file/1, 2, ...).
 * A string argument "$event.field" stands for that field of the last `event` sent to JS (e.g. "$onCallForToken.callbackId").
 *
 * The device has Bluetooth on, and the user allows each runtime permission the app asks for.
 */
@RunWith(RobolectricTestRunner::class)
class StartCommand {
    private var printedJsCalls = 0
    private var answeredRequest: ShadowActivity.PermissionsRequest? = null
    private lateinit var screen: Activity
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as WixApplication
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        System.getProperty("start.media")?.let { mediaStore(it) }
        val intent = intentFrom(System.getProperty("start.intent").orEmpty())
        println("start: launching MainActivity with $intent")
        screen = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        val host = app.reactHost as ReactHostImpl
        val context = host.currentReactContext ?: error("the React context did not start")
        val manager = host.reactInstanceManager
        println("start: React host up: ${manager.packages.size} packages, ${context.nativeModules.size} native modules " +
                "${context.nativeModules.map { it.name }.sorted()}, ${manager.viewManagers.size} view managers " +
                "${manager.viewManagers.map { it.name }.sorted()}")
        printJsCalls(context)
        allowPermissions(context)
        // The scanner's local capture-service stand-in runs when its application is named (-Dcapture.appId ...).
        if (System.getProperty("capture.appId") != null) CaptureService.startFromSystemProperties()
        val calls = gson.fromJson(System.getProperty("start.calls") ?: "[]", List::class.java)
        for (call in calls) {
            val items = call as List<*>
            call(host, items[0] as String, items.drop(1).map { fromEvent(context, it) })
            idle()
            printJsCalls(context)
            allowPermissions(context)
        }
    }

    /** The device's media store, holding the given image or video files (the app reads them through content:// URIs). */
    private fun mediaStore(paths: String) {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        paths.split(',').filter { it.isNotBlank() }.forEach { path ->
            val file = File(path.trim()).absoluteFile
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.path, bounds)
            val uri = RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
                put(MediaStore.MediaColumns.DATA, file.path)
                put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                val mime = URLConnection.guessContentTypeFromName(file.name)
                put(MediaStore.MediaColumns.MIME_TYPE, mime)
                put(MediaStore.MediaColumns.WIDTH, bounds.outWidth)
                put(MediaStore.MediaColumns.HEIGHT, bounds.outHeight)
                put(MediaStore.MediaColumns.SIZE, file.length())
                put(MediaStore.Files.FileColumns.MEDIA_TYPE, if (mime?.startsWith("video/") == true)
                    MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO else MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                put(MediaStore.MediaColumns.BUCKET_ID, "start")
                put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "Start")
                put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000)
            })
            println("start: media store holds $uri = $file")
        }
    }

    /** "$event.field": that field of the last event of that name sent to JS; any other value as it is. */
    private fun fromEvent(context: ReactContext, arg: Any?): Any? {
        if (arg !is String || !arg.startsWith("$") || !arg.contains('.')) return arg
        val event = arg.drop(1).substringBefore('.')
        val payload = context.jsCalls.lastOrNull { it.method == "emit" && it.args.firstOrNull() == event }?.args?.getOrNull(1)
        return (toJava(payload) as? Map<*, *>)?.get(arg.substringAfter('.')) ?: arg
    }

    /** Answers the app's last runtime-permission request as a user who allows it. */
    private fun allowPermissions(context: ReactContext) {
        val request = shadowOf(screen).lastRequestedPermission
        if (request == null || request === answeredRequest) return
        answeredRequest = request
        println("  allow permissions ${request.requestCode} ${gson.toJson(request.requestedPermissions)}")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle()
        printJsCalls(context)
    }

    private fun intentFrom(spec: String): Intent {
        val fields = spec.split(';').filter { it.contains('=') }.associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }
        val intent = Intent(Intent.ACTION_MAIN)
        if (fields["action"] == null && fields["category"] == null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
        }
        fields["action"]?.let { intent.action = if (it.contains('.')) it else "android.intent.action.$it" }
        fields["category"]?.let { intent.addCategory(if (it.contains('.')) it else "android.intent.category.$it") }
        val data = fields["data"]?.let { Uri.parse(it) }
        val type = fields["type"]
        when {
            data != null && type != null -> intent.setDataAndType(data, type)
            data != null -> intent.data = data
            type != null -> intent.type = type
        }
        fields["stream"]?.let { intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(it)) }
        return intent
    }

    private fun call(host: ReactHostImpl, name: String, args: List<Any?>) {
        val moduleName = name.substringBefore('.')
        val methodName = name.substringAfter('.')
        val module = host.getNativeModule(moduleName) ?: run {
            println("call $name: no native module $moduleName")
            return
        }
        val method = module.javaClass.methods
            .filter { it.name == methodName }
            .sortedByDescending { it.isAnnotationPresent(ReactMethod::class.java) }
            .firstOrNull() ?: run {
            println("call $name: $moduleName has no method $methodName")
            return
        }
        println("call $name ${gson.toJson(args)}")
        try {
            val result = method.invoke(module, *parameters(name, method, args))
            if (method.returnType != Void.TYPE) {
                println("  $name returned ${gson.toJson(toJava(result))}")
            }
        } catch (e: java.lang.reflect.InvocationTargetException) {
            println("  $name threw ${e.targetException}")
        }
    }

    private fun parameters(name: String, method: Method, args: List<Any?>): Array<Any?> {
        val jsArgs = args.iterator()
        return method.parameterTypes.map { type ->
            when {
                Promise::class.java.isAssignableFrom(type) -> PromiseImpl(
                    { result -> println("  $name resolved ${gson.toJson(result.map { toJava(it) }.firstOrNull())}") },
                    { error -> println("  $name rejected ${gson.toJson(error.map { toJava(it) }.firstOrNull())}") })
                Callback::class.java.isAssignableFrom(type) ->
                    Callback { result -> println("  $name callback ${gson.toJson(result.map { toJava(it) })}") }
                else -> convert(if (jsArgs.hasNext()) jsArgs.next() else null, type)
            }
        }.toTypedArray()
    }

    @Suppress("UNCHECKED_CAST")
    private fun convert(value: Any?, type: Class<*>): Any? = when {
        value == null -> null
        type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> (value as Number).toInt()
        type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> (value as Number).toLong()
        type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType -> (value as Number).toFloat()
        type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> (value as Number).toDouble()
        ReadableMap::class.java.isAssignableFrom(type) -> Arguments.makeNativeMap(value as Map<String, Any?>)
        ReadableArray::class.java.isAssignableFrom(type) -> Arguments.makeNativeArray(value)
        else -> value
    }

    private fun toJava(value: Any?): Any? = when (value) {
        is ReadableMap -> value.toHashMap().mapValues { toJava(it.value) }
        is ReadableArray -> value.toArrayList().map { toJava(it) }
        is Map<*, *> -> value.mapValues { toJava(it.value) }
        is List<*> -> value.map { toJava(it) }
        else -> value
    }

    private fun printJsCalls(context: ReactContext) {
        val calls = context.jsCalls
        calls.drop(printedJsCalls).forEach { call ->
            println("  to JS: ${call.module}.${call.method}(${call.args.joinToString(", ") { gson.toJson(toJava(it)) }})")
        }
        printedJsCalls = calls.size
    }

    /** Lets posted work and retries run: the main looper's clock moves on, background threads get time. */
    private fun idle() {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
    }
}
