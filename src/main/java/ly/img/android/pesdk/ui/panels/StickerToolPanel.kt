/*
 * Runs the sticker tool: a horizontal option list of stickers and categories sits above an
 * expandable area, which shows either a sticker grid or a fragment for a custom category.
 * onAttached binds the views and adapters, registers the panel on the configured sticker list and
 * replays the stored category through onItemClick. onItemClick handles taps from both adapters and
 * the delayed reselection after list removals. A sticker tap either opens a dialog fragment or
 * calls applySticker, which adds a new image sticker layer or swaps the asset of the selected one.
 * isApplyingSticker gates sticker taps across these paths, and fragments are found in the support
 * fragment manager by tag prefix.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.Toast

import androidx.annotation.Keep
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import com.alrolio.android.R

import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CanvasSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEntity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateSticker
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.DialogFragmentOption
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem2
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.ui.panels.item.StickerUploadItem
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.DataSourceArrayList

open class StickerToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
  DataSourceListAdapter.ItemClickListener<AdapterEntity>, DataSourceArrayList.ListChangeListener {
  override fun getLayoutResource(): Int = layoutResId
  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

  /**
   * These views and adapters stay null until onAttached runs, so every method that dereferences
   * them with !! assumes the panel is attached.
   */
  protected var expandView: DraggableExpandView? = null
  protected var customStickersContainer: FragmentContainerView? = null
  protected var optionListAdapter: DataSourceListAdapter? = null
  protected var gridAdapter: DataSourceListAdapter? = null
  protected var optionList: HorizontalListView? = null
  protected var grid: RecyclerView? = null
  protected val assetConfig: AssetConfig = stateHandler.getStateModel(AssetConfig::class.java)
  protected val layerListSettings: LayerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
  /**
   * Set in onAttached only when the selected layer is an image sticker; while it is non-null,
   * applySticker replaces that layer's asset instead of adding a new layer.
   */
  protected var currentStickerSettings: ImageStickerLayerSettings? = null
  protected val uiConfigSticker: UiConfigSticker = stateHandler.getStateModel(UiConfigSticker::class.java)
  protected val uiStateSticker: UiStateSticker = stateHandler.getStateModel(UiStateSticker::class.java)

  /**
   * Set to `true` the moment a sticker is tapped, so that further sticker taps are ignored
   * until it is reset.
   */
  @JvmField
  var isApplyingSticker = false

  /**
   * Only an animated detach clears the layer selection; an immediate detach leaves the selected
   * layer as it is.
   */
  override fun onBeforeDetach(root: View, animate: Boolean): Int {
    if (animate) {
      layerListSettings.setSelectedLayer(null)
    }

    return super.onBeforeDetach(root, animate)
  }

  /**
   * Fades the whole root out while sliding it down by the option list's height, for example 0 to
   * 120 px for a 120 px list, over 300 ms.
   */
  override fun createExitAnimator(root: View): Animator {
    val animatorSet = AnimatorSet()

    animatorSet.playTogether(
      ObjectAnimator.ofFloat(root, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(root, "translationY", 0f, optionList!!.height.toFloat())
    )

    animatorSet.addListener(ly.img.android.pesdk.utils.LayerTypeRestorer(root))

    animatorSet.duration = 300
    return animatorSet
  }

  /**
   * The option list slides up from its full height and the expand view from half its height, both
   * fading in together over 300 ms.
   */
  override fun createShowAnimator(root: View): Animator {
    val animatorSet = AnimatorSet()

    animatorSet.playTogether(
      ObjectAnimator.ofFloat(optionList, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(expandView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(optionList, "translationY", optionList!!.height.toFloat(), 0f),
      ObjectAnimator.ofFloat(expandView, "translationY", expandView!!.height / 2f, 0f)
    )

    animatorSet.addListener(ly.img.android.pesdk.utils.LayerTypeRestorer(optionList!!, expandView!!))

    animatorSet.duration = 300
    return animatorSet
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    // Tags are matched by substring, so this also drops the per-category fragments whose tags
    // append an id to this prefix.
    removeFragmentsWithTag("CUSTOM_STICKERS_FRAGMENT_TAG")

    val supportFragmentManager = supportFragmentManager
    val embroideryDialogFragment = supportFragmentManager?.findFragmentByTag(
      "CUSTOM_METADATA_FRAGMENT_TAG"
    ) as DialogFragment?
    (embroideryDialogFragment as ly.img.android.pesdk.ui.smart.a?)?.a()


    // This writes to the single companion intent on every attach, so all panels share these data,
    // type and MIME extras.
    pickImageIntent.apply {
      val type = "image/*"
      setDataAndType(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        type
      )
      putExtra(Intent.EXTRA_MIME_TYPES, arrayOf(type))
    }
    val selectedLayer = layerListSettings.selectedLayer
    // Capturing the selection here decides for the whole session whether sticker taps replace an
    // existing sticker or add a new one.
    currentStickerSettings = (if (selectedLayer is ImageStickerLayerSettings) selectedLayer else null)

    grid = panelView.findViewById(R.id.grid)
    optionList = panelView.findViewById(R.id.optionList)
    expandView = panelView.findViewById(R.id.expandView)
    customStickersContainer = panelView.findViewById(R.id.custom_stickers_container)

    val stickerListsValue = uiConfigSticker.stickerListsValue
    // Registering here routes removals from the configured list to listItemRemoved and
    // listItemsRemoved.
    stickerListsValue.addCallback(this)

    optionList?.apply {
      optionListAdapter = DataSourceListAdapter().apply {
        setData(stickerListsValue)
      }

      optionListAdapter?.onItemClickListener = this@StickerToolPanel

      setAdapter(optionListAdapter)
    }
    // Both adapters report to the same onItemClick, which tells grid stickers and option entries
    // apart by their item type.
    grid?.apply {
      gridAdapter = DataSourceListAdapter()
      gridAdapter?.onItemClickListener = this@StickerToolPanel
      setAdapter(gridAdapter)
    }

    // Select category

    var selectedCategoryItem = optionListAdapter!!.dataSource.getOrNull(
      uiStateSticker.selectedCategoryIndex
    )

    // If the stored index points at a non-category, the loop scans from the start. For example,
    // with an upload item at 0 and a category at 1 and a stored index of 0, it reads item 0 again,
    // then item 1, and stops with i at 2. An out-of-range stored index gives null, so nothing is
    // selected.
    var i = 0
    while (selectedCategoryItem != null
      && selectedCategoryItem !is StickerCategoryItem
      && selectedCategoryItem !is StickerCategoryItem2 && i < optionListAdapter!!.itemCount
    ) {
      selectedCategoryItem = optionListAdapter!!.dataSource.getOrNull(i)
      i++
    }

    // Going through the listener runs the same branch as a user tap, so the grid or fragment gets
    // filled before the entry is highlighted.
    if (selectedCategoryItem != null) {
      optionListAdapter!!.onItemClickListener?.onItemClick(selectedCategoryItem)
      optionListAdapter!!.setSelection(selectedCategoryItem)
    }
  }

  override fun onDetach() {
    supportFragmentManager?.fragments?.forEach { fragment ->
      if (fragment is ly.img.android.pesdk.ui.sticker.custom.CustomStickersFragment) {
      }
    }
    // Both tag families are removed with state-loss commits, so detaching still works after the
    // activity has saved its state.
    removeFragmentsWithTag("CUSTOM_STICKERS_FRAGMENT_TAG")
    removeFragmentsWithTag("CUSTOM_METADATA_FRAGMENT_TAG")
  }

  override fun onDetached() {
    // Clearing the guard here means a later attach accepts sticker taps again.
    isApplyingSticker = false
  }

  override fun onItemClick(item: AdapterEntity) {
    // Any adapter entry that is not an AbstractIdItem makes this cast throw.
    val item = item as AbstractIdItem

    val uiStateSticker = uiStateSticker

    // Once a sticker tap sets the guard, later sticker taps fall through every branch and are
    // ignored.
    if (!isApplyingSticker && item is StickerItem) {
      isApplyingSticker = true
      // The asset is looked up before branching but is used only on the applySticker path.
      val asset = item.findConfig(assetConfig.getAssetLinker(ImageStickerAsset::class.java))

      if (item is DialogFragmentOption) {
        try {
          // Reflection needs a public no-argument constructor. Any failure is caught below, which
          // also clears the guard.
          val dialogFragment = item.dialogClass.newInstance()
          (dialogFragment as ly.img.android.pesdk.ui.smart.a).a()
          val supportFragmentManager = supportFragmentManager
          if (supportFragmentManager != null) {
            dialogFragment.show(
              supportFragmentManager,
              "CUSTOM_METADATA_FRAGMENT_TAG"
            )
            // The observer is tied to the dialog's lifecycle and gets this panel.
            dialogFragment.lifecycle.addObserver(StickerLifecycleObserver(this))
          }
        } catch (ex: Exception) {
          ex.printStackTrace()
          isApplyingSticker = false
        }

      } else {
        applySticker(asset)
      }
    } else if (item is StickerUploadItem) {
      (activity as ly.img.android.pesdk.ui.activity.ImgLyActivity?)?.also { activity ->
        val intent = Intent(pickImageIntent)
        try {
          activity.getActivityResult(intent, StickerUploadResultCallback(this))
        } catch (e: ActivityNotFoundException) {
          // ActivityNotFoundException means no app can handle the pick intent, so the panel shows
          // a toast instead of failing.
          Toast.makeText(ly.img.android.SdkUtils.getContext(), R.string.imgly_no_gallery_found, Toast.LENGTH_LONG).show()
        }
      }
    } else if (item is StickerCategoryItem) {
      grid!!.visibility = View.VISIBLE
      customStickersContainer!!.visibility = View.GONE
      // Passing null hides every custom-sticker fragment, because none is exempt.
      removeCustomStickersFragments(null)

      // indexOf returns -1 if the item is not in the option data source.
      uiStateSticker.selectedCategoryIndex = optionListAdapter!!.dataSource.indexOf(item)
      uiStateSticker.dispatchEvent("UiStateSticker.SELECTED_CATEGORY_CHANGED", false)
      grid!!.scrollToPosition(0)
      gridAdapter!!.setData(item.stickers)
      // Posting defers expand until pending view work, such as the new grid data, has been
      // handled.
      expandView?.post(Runnable {
        expandView?.expand()
      })
    } else if (item is StickerCategoryItem2) {
      val id = item.id
      val manager = supportFragmentManager
      var customStickersFragment: ly.img.android.pesdk.ui.sticker.custom.CustomStickersFragment? = null
      if (manager != null) {
        // The tag carries the category id, so each custom category keeps its own fragment and it
        // is reused on later taps.
        customStickersFragment =
          manager.findFragmentByTag("CUSTOM_STICKERS_FRAGMENT_TAG" + id) as ly.img.android.pesdk.ui.sticker.custom.CustomStickersFragment?
      }
      grid!!.visibility = View.GONE
      customStickersContainer!!.visibility = View.VISIBLE

      uiStateSticker.selectedCategoryIndex = optionListAdapter!!.dataSource.indexOf(item)
      uiStateSticker.dispatchEvent("UiStateSticker.SELECTED_CATEGORY_CHANGED", false)
      val supportFragmentManager = supportFragmentManager
      if (customStickersFragment == null) {
        try {
          customStickersFragment = item.fragmentClass.newInstance()
          if (supportFragmentManager != null) {
            val fragment = supportFragmentManager.beginTransaction().apply {
              this.add(
                R.id.custom_stickers_container,
                customStickersFragment!!,
                "CUSTOM_STICKERS_FRAGMENT_TAG" + item.id
              )
            }
            // commit is asynchronous, so the fragment appears in the container only after the
            // transaction runs.
            fragment.commit()
          }
        } catch (ex: Exception) {
          ex.printStackTrace()
        }

      } else if (supportFragmentManager != null) {
        // A reused fragment may have been hidden by an earlier category switch, so it is shown
        // again.
        supportFragmentManager.beginTransaction().show(customStickersFragment).commit()
      }
      // Hides every other custom-sticker fragment and keeps the current one.
      removeCustomStickersFragments(customStickersFragment)
      expandView?.post(Runnable {
        expandView?.expand()
      })
    }
  }


  override fun listItemAdded(sender: List<*>, index: Int) {}
  override fun listItemChanged(sender: List<*>, index: Int) {}
  override fun beforeListItemRemoved(sender: List<*>, index: Int) {}

  override fun listItemRemoved(sender: List<*>, index: Int) {
    // After 100 ms the panel selects the entry that now occupies the removed slot, or the last
    // one. For example, removing index 4 of 5 leaves 4 items and selects index 3; an empty list
    // selects nothing.
    optionList!!.postDelayed(Runnable {
      val count = optionListAdapter!!.itemCount
      if (count == 0) return@Runnable
      val item = optionListAdapter!!.getEntityAt(minOf(index, count - 1))
      optionListAdapter!!.onItemClickListener?.onItemClick(item)
    }, 100)
  }

  override fun listInvalid(sender: List<*>) {}
  override fun listItemsAdded(sender: List<*>, index: Int, count: Int) {}
  override fun beforeListItemsRemoved(sender: List<*>, index: Int, count: Int) {}

  /**
   * For example, removing 3 items at index 2 from 6 leaves 3 items, and min(2, 2) selects the
   * entry at index 2.
   */
  override fun listItemsRemoved(sender: List<*>, index: Int, count: Int) {
    optionList!!.postDelayed(Runnable {
      // As for a single removal: the item now at the first removed index becomes selected.
      val count = optionListAdapter!!.itemCount
      if (count == 0) return@Runnable
      val item = optionListAdapter!!.getEntityAt(minOf(index, count - 1))
      optionListAdapter!!.onItemClickListener?.onItemClick(item)
    },
      100
    )
  }

  /**
   * Builds one transaction only when a matching fragment exists and commits with state loss
   * allowed, so a call after state saving does not throw.
   */
  protected fun removeFragmentsWithTag(tag: String) {
    supportFragmentManager?.also { supportFragmentManager ->
      var transaction: FragmentTransaction? = null
      for (fragment in supportFragmentManager.fragments) {
        if (fragment.tag != null && fragment.tag!!.contains(tag)) {

          if (transaction == null) {
            transaction = supportFragmentManager.beginTransaction()
          }

          transaction.remove(fragment)
        }
      }

      transaction?.commitAllowingStateLoss()
    }
  }

  /**
   * Unlike removeFragmentsWithTag, this hides the matching fragments, so their state survives a
   * return to the same category. Only fr is left untouched.
   */
  protected fun removeCustomStickersFragments(fr: ly.img.android.pesdk.ui.sticker.custom.CustomStickersFragment?) {
    supportFragmentManager?.also { supportFragmentManager ->
      var transaction: FragmentTransaction? = null
      for (fragment in supportFragmentManager.fragments) {
        if (fragment !== fr && fragment.tag != null && fragment.tag!!.contains(
            "CUSTOM_STICKERS_FRAGMENT_TAG"
          )
        ) {

          if (transaction == null) {
            transaction = supportFragmentManager.beginTransaction()
          }

          transaction.hide(fragment)
        }
      }
      transaction?.commit()
    }
  }

  /**
   * Adds a layer when no image sticker was selected at attach; otherwise it retargets that layer.
   * Both paths end by expanding the panel.
   */
  open fun applySticker(asset: ImageStickerAsset?) {
    val currentStickerSettings = currentStickerSettings

    if (currentStickerSettings == null) {
      // asset!! throws if the item's config lookup returned null.
      val layer = ImageStickerLayerSettings(asset!!)


      // With auto-select on, the new sprite becomes the selected layer; otherwise the layer is
      // added and the tool is left at once.
      val shouldAutoSelectSprites = (stateHandler.getStateModel(CanvasSettings::class.java)).autoSelectSprites
      layerListSettings.run {
        if (shouldAutoSelectSprites) {
          addLayer(layer)
          setSelectedLayer(layer)
        } else {
          addLayer(layer)
          stateHandler.getStateModel(UiStateMenu::class.java).leaveTool(false)
        }
      }
    } else {
      val stickerAsset = asset
      currentStickerSettings.setStickerAsset(stickerAsset!!)

      // Other option modes keep the layer's existing solid and colorize colors.
      if (ImageStickerAsset.OPTION_MODE.NO_OPTIONS == stickerAsset.optionMode) {
        // Reset the solid color and the colorize color through their property delegates.
        currentStickerSettings.solidColorValue = 0
        currentStickerSettings.invalidateColorMatrix()
        currentStickerSettings.fireEvent("SpriteLayer.SOLID_COLOR")
        currentStickerSettings.colorizeColorValue = 0
        currentStickerSettings.invalidateColorMatrix()
        currentStickerSettings.fireEvent("SpriteLayer.COLORIZE_COLOR")
      }
      // Clears the tap guard after the existing layer has been retargeted.
      isApplyingSticker = false
    }

    expandView?.expand()
  }

  companion object {
    /**
     * From API 33 (TIRAMISU) the action becomes the system photo picker; below that it stays
     * ACTION_PICK with single selection. One instance is shared by every panel.
     */
    val pickImageIntent = Intent(Intent.ACTION_PICK).apply {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        setAction(MediaStore.ACTION_PICK_IMAGES)
      } else {
        setAction(Intent.ACTION_PICK)
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
      }
      val type = "image/*"
      setDataAndType(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        type
      )
      putExtra(Intent.EXTRA_MIME_TYPES, arrayOf(type))
      addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    val layoutResId: Int = R.layout.imgly_panel_tool_sticker

  }
}
