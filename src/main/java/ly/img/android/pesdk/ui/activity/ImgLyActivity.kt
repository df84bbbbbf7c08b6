/*
 * Base editor activity that owns one StateHandler, the default themed inflaters and context, and a
 * table of pending activity-result callbacks. readStateHandler loads the handler lazily from, in
 * order, the instance retained across a configuration change, the bundle saved in
 * onSaveInstanceState, or the launch intent. onCreate and setTheme fill the defaults that the
 * EditorActivityContext methods hand out, and StyledContext routes its calls back here through a
 * weak reference. getActivityResult stores a callback under a new request code, and
 * onActivityResult removes it and queues it on the worker thread.
 */
package ly.img.android.pesdk.ui.activity

import android.content.Context
import android.content.Intent
import android.net.http.HttpResponseCache
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import io.sentry.android.core.SentryLogcatAdapter
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import ly.img.android.IMGLYProduct
import ly.img.android.SdkUtils
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.EditorPreview
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.utils.ThreadUtils

@Suppress("DEPRECATION")
open class ImgLyActivity : AppCompatActivity(), EditorActivityContext {

  /**
   * Style 0 returns the shared default context instead of a new wrapper; it throws if called
   * before onCreate or setTheme has set that default.
   */
  override fun createStyledContext(styleRes: Int): StyledContext {
    return if (styleRes == 0) defaultStyleContext!! else StyledContext(
      this,
      styleRes
    )
  }

  /**
   * Same rule as createStyledContext: 0 yields the cached inflater, any other style a fresh
   * inflater over a new StyledContext.
   */
  override fun createStyledInflater(styleRes: Int): LayoutInflater {
    return if (styleRes == 0) defaultStyleInflater!! else LayoutInflater.from(StyledContext(this, styleRes))
  }

  /**
   * The three default fields are set in onCreate and setTheme, read with !! by the getters and
   * StyledContext, and cleared in onDestroy when finishing; reading them outside that window
   * throws NullPointerException.
   */
  private var defaultStyleAsyncInflater: AsyncLayoutInflater? = null
  override fun getAsyncInflater(): AsyncLayoutInflater = defaultStyleAsyncInflater!!
  private var defaultStyleInflater: LayoutInflater? = null
  override fun getInflater() = defaultStyleInflater!!
  private var defaultStyleContext: StyledContext? = null


  /**
   * Themed wrapper that is itself an EditorActivityContext by delegating each call to the activity
   * it was made from; the weak reference keeps it from holding that activity alive, and each call
   * throws once the activity is collected.
   */
  class StyledContext(activity: ImgLyActivity, styleRes: Int) : ContextThemeWrapper(
    activity,
    styleRes
  ), EditorActivityContext {
    val activityRef: WeakReference<ImgLyActivity> = WeakReference(activity)

    override fun getStateHandler() = activityRef.get()!!.getStateHandler()
    override fun getConfig() = activityRef.get()!!.getConfig()
    override fun getAsyncInflater() = activityRef.get()!!.defaultStyleAsyncInflater!!
    override fun getInflater() = activityRef.get()!!.defaultStyleInflater!!
    override fun createStyledContext(styleRes: Int) = activityRef.get()!!.createStyledContext(styleRes)
    override fun createStyledInflater(styleRes: Int) = activityRef.get()!!.createStyledInflater(styleRes)
  }

  /**
   * Next request code; it only grows, so each pending callback gets its own key, e.g. the first
   * call uses 0 and the second 1.
   */
  private var CURRENT_ACTIVITY_RESULT_ID: Int = 0
  private val activityResultHashMap = hashMapOf<Int, ImgLyActivity.ResultCallback>()
  private var imgLyIntent: ActivityIntentBase? = null

  @Deprecated("")
  override fun getIntent(): Intent {
    return super.getIntent()
  }


  /**
   * Cached after the first call; unless a subclass supplies its own ActivityIntentBase, the raw
   * launch intent is wrapped in a PlainActivityIntent.
   */
  open fun getImgLyIntent(): ActivityIntentBase {
    imgLyIntent?.also {
      return it
    }
    val intent = super.getIntent()
    val plainActivityIntent = ActivityIntentBase.PlainActivityIntent()
    plainActivityIntent.intent = intent
    imgLyIntent = plainActivityIntent
    return plainActivityIntent
  }


  private var previewView: EditorPreview? = null

  private var stateHandler: StateHandler? = null
  /**
   * Fair lock that serialises readStateHandler, so concurrent first calls to getStateHandler
   * assign only one handler.
   */
  private var stateHandlerLock: Lock = ReentrantLock(true)
  protected var resultBroadcastAction: String? = null

  protected var resultBroadcastPermission: String? = null

  /**
   * Add a callback which will be called if the Activity return
   *
   * @param intent   to start
   * @param listener to callback
   */
  open fun getActivityResult(intent: Intent, listener: ImgLyActivity.ResultCallback) {
    // Posted to the main thread, where onActivityResult also reads the map, so the counter and map
    // are touched there.
    ThreadUtils.runOnMainThread(object : ThreadUtils.ThreadTask() {
      override fun run() {
        val key = CURRENT_ACTIVITY_RESULT_ID++
        activityResultHashMap[key] = listener
        startActivityForResult(intent, key)
      }
    })
  }

  override fun getStateHandler(): StateHandler {
    // Lazy load with no bundle, so only the retained instance or the launch intent can supply the
    // state.
    if (stateHandler == null) {
      readStateHandler(null)
    }
    return stateHandler!!
  }

  override fun getConfig() = getStateHandler().getStateModel(AssetConfig::class.java)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    installCache()

    defaultStyleInflater = LayoutInflater.from(this)
    defaultStyleAsyncInflater = AsyncLayoutInflater(this)
    // Created with style 0, which createStyledContext maps back to this cached instance.
    defaultStyleContext = StyledContext(this, 0)

    resultBroadcastAction = getImgLyIntent().intent.getStringExtra("BROADCAST_NAME")
    resultBroadcastPermission = getImgLyIntent().intent.getStringExtra("BROADCAST_PERMISSION")

    // A null retained instance means a fresh start rather than a configuration change, so the GL
    // render is acquired once and released by saveReleaseGlRender when finishing.
    if (lastCustomNonConfigurationInstance == null) {
      ThreadUtils.acquireGlRender()
    }
  }

  /**
   * Null by default; when a subclass returns a product, an intent-loaded handler is built with it
   * instead of the product stored in the settings.
   */
  open fun getProduct(): IMGLYProduct? = null

  open fun installCache() {
    try {
      val externalCacheDir = SdkUtils.getContext().externalCacheDir
      val cacheSubDirectory = if (externalCacheDir == null || !externalCacheDir.exists()) {
        SdkUtils.getContext().cacheDir
      } else {
        externalCacheDir
      }

      val httpCacheDir = File(cacheSubDirectory, "http")
      // Size in bytes from cacheSizeInMB, e.g. the default 12 gives 12 * 1024 * 1024 = 12582912.
      HttpResponseCache.install(httpCacheDir, (cacheSizeInMB * 1024 * 1024).toLong())
    } catch (e: IOException) {
      // Install failures are only printed, so the activity still starts without an HTTP cache.
      e.printStackTrace()
    }
  }

  override fun onDestroy() {
    val theme = stateHandler!!.getStateModel(UiConfigTheme::class.java).getTheme()
    ImageSource.setContextThemeWrapper(ContextThemeWrapper(SdkUtils.getContext(), theme))
    // Teardown happens only on a real finish; on a configuration change the handler lives on
    // through onRetainCustomNonConfigurationInstance.
    if (isFinishing) {
      getEditorPreview()?.getShowState()?.dispatchEvent("EditorShowState.SHUTDOWN", false)

      removeCache()

      ThreadUtils.saveReleaseGlRender()

      // Drops pending callbacks, so results arriving after finishing find no entry.
      activityResultHashMap.clear()
      imgLyIntent = null
      stateHandler = null
      defaultStyleContext = null
      defaultStyleInflater = null
      defaultStyleAsyncInflater = null
    }
    super.onDestroy()
  }

  open fun removeCache() {
    // Flushes the installed cache to storage without uninstalling it; does nothing if no cache is
    // installed.
    val cache = HttpResponseCache.getInstalled()
    cache?.flush()
  }

  override fun onRetainCustomNonConfigurationInstance(): Any? {
    // Detach this activity from the retained state handler
    val handler = stateHandler!!
    // The new activity instance re-attaches itself in readStateHandler.
    handler.activityRef = WeakReference(null)
    return stateHandler
  }

  override fun onPause() {
    super.onPause()
    // Snapping is switched off here and back on in onResume, each paired with the matching
    // show-state event.
    getEditorPreview()?.getShowState()?.apply {
      dispatchEvent("EditorShowState.PAUSE", false)
      isSnapping = false
    }
  }

  open fun getActivity(): ImgLyActivity {
    return this
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // remove fetches and drops the callback in one step, so each stored callback runs at most
    // once; codes with no entry only log an error.
    val resultCallback = activityResultHashMap.remove(requestCode)
    if (resultCallback != null) {
      // The callback runs on the worker thread, not the main thread.
      ThreadUtils.worker.addTask(ActivityResultTask(resultCallback, resultCode, data))
    } else {
      SentryLogcatAdapter.e("IMGLY", "OnActivityResult callback is null")
    }
  }

  override fun onResume() {
    super.onResume()
    getEditorPreview()?.getShowState()?.apply {
      dispatchEvent("EditorShowState.RESUME", false)
      isSnapping = true
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Skipped during configuration changes because the retained instance already carries the
    // handler.
    if (!isChangingConfigurations) {
      outState.putParcelable(SETTINGS_LIST_BUNDLE_KEY, getStateHandler().export())
    }
  }

  override fun onStop() {
    super.onStop()
  }

  override fun setTheme(themeResId: Int) {
    super.setTheme(themeResId)
    // Each call builds fresh StyledContexts for the new theme, so inflaters handed out earlier
    // keep the old theme.
    defaultStyleInflater = LayoutInflater.from(StyledContext(this, themeResId))
    defaultStyleAsyncInflater = AsyncLayoutInflater(StyledContext(this, themeResId))
    defaultStyleContext = StyledContext(this, themeResId)
    ImageSource.setContextThemeWrapper(StyledContext(this, themeResId))
  }

  open fun getEditorPreview(): EditorPreview? {
    // Only a found preview is cached; a miss repeats the search on the next call.
    if (previewView == null) {
      previewView = findEditorPreview(window.decorView.rootView as ViewGroup)
    }
    return previewView
  }

  /**
   * Read the state handler from the retained instance, the saved bundle or the intent
   *
   * @return true if the state handler was loaded by this call
   */
  open fun readStateHandler(bundle: Bundle?): Boolean {
    // Held around the whole check-and-load so only one handler is assigned; each of the two
    // returns below unlocks it.
    stateHandlerLock.lock()
    if (stateHandler == null) {
      var loadedStateHandler: StateHandler? = lastCustomNonConfigurationInstance as StateHandler?
      if (loadedStateHandler == null) {
        var settingsList: SettingsList? = bundle?.getParcelable(SETTINGS_LIST_BUNDLE_KEY)
        if (settingsList != null) {
          loadedStateHandler = StateHandler(this, settingsList.product, settingsList)
        }

        if (loadedStateHandler == null) {
          // Last source is the launch intent's settings bundle; without it a RuntimeException is
          // thrown.
          val settingsBundleIntent = getImgLyIntent().intent.getBundleExtra("SETTINGS_LIST")
          settingsList = settingsBundleIntent?.getParcelable("BUNDLE")
            ?: throw RuntimeException("Editor Started without Intent, please use CameraPreviewBuilder or PhotoEditorBuilder")

          loadedStateHandler = getProduct()?.let { StateHandler(this, it, settingsList) }
            ?: StateHandler(this, settingsList.product, settingsList)
        }
        // Released once a handler has been built from it, on both the bundle and intent paths.
        settingsList!!.release()
      }

      // Re-attaches the handler after onRetainCustomNonConfigurationInstance cleared its activity
      // reference.
      loadedStateHandler.activityRef = WeakReference(this)
      stateHandler = loadedStateHandler

      stateHandlerLock.unlock()
      // True only when this call assigned the handler, false when one was already present.
      return true
    } else {
      stateHandlerLock.unlock()
      return false
    }
  }

  /**
   * Find the first preview of an layout.
   *
   * @param group is the the root viewgroup
   * @return the first preview object
   */
  open fun findEditorPreview(group: ViewGroup): EditorPreview? {
    // Depth-first in child order: each child is checked before its subtree, so a preview nested in
    // the first child wins over a direct preview as the second child.
    for (i in 0 until group.childCount) {
      val view = group.getChildAt(i)
      if (view is EditorPreview) {
        return view
      }
      if (view is ViewGroup) {
        val gchildTransMatrix = findEditorPreview(view)
        if (gchildTransMatrix != null) {
          return gchildTransMatrix
        }
      }
    }
    return null
  }

  open fun <ViewClass : View> findView(@IdRes id: Int): ViewClass? {
    return findViewById<ViewClass>(id)
  }

  interface ResultCallback {
    fun onResult(resultCode: Int, data: Intent?)
  }

  companion object {

    private var SETTINGS_LIST_BUNDLE_KEY = "settingsList"

    /**
     * Requires an EditorActivityContext and throws IllegalArgumentException otherwise; style 0
     * returns that context's default StyledContext.
     */
    @JvmStatic
    fun getStyledContext(context: Context): StyledContext {
      if (context !is EditorActivityContext) throw IllegalArgumentException("Context needs to be an ImgLyContext")
      return context.createStyledContext(0)
    }

    @JvmStatic
    fun createStyledContext(context: Context, styleRes: Int): StyledContext {
      if (context !is EditorActivityContext) throw IllegalArgumentException("Context needs to be an ImgLyContext")
      return context.createStyledContext(styleRes)
    }

    @JvmStatic
    fun getStyledInflater(context: Context, styleRes: Int): LayoutInflater {
      if (context !is EditorActivityContext) throw IllegalArgumentException("Context needs to be an ImgLyContext")
      return context.createStyledInflater(styleRes)
    }

    /**
     * Unlike getStyledInflater, any plain Context is accepted and gets an inflater over a new
     * ContextThemeWrapper.
     */
    @JvmStatic
    fun createStyledInflater(context: Context, styleRes: Int): LayoutInflater {
      return if (context is EditorActivityContext) context.createStyledInflater(styleRes)
      else LayoutInflater.from(ContextThemeWrapper(context, styleRes))
    }

    @JvmStatic
    fun getInflater(context: Context): LayoutInflater {
      return if (context is EditorActivityContext) context.getInflater() else LayoutInflater.from(
        context
      )
    }

    @JvmStatic
    fun getAsyncInflater(context: Context): AsyncLayoutInflater {
      return if (context is EditorActivityContext) context.getAsyncInflater()
      else AsyncLayoutInflater(context)
    }

    /**
     * Read by installCache in onCreate, so a new value must be set before an activity is created
     * to change its cache size.
     */
    @JvmField
    var cacheSizeInMB: Int = 12
  }

}
