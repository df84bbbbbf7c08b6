/*
 * Holds the text tool's UI settings as delegated settings properties on an ImglySettings base,
 * which can also be rebuilt from a Parcel: bottom-panel options, quick options, fonts, text and
 * background colour lists, and defaults for colour, font id and alignment. A listener on fontList
 * clears fontPreviewList and refills it through copyFontsToPreview after every add, removal,
 * change or invalidation, so the preview list follows fontList. The default text and background
 * colours are worked out on first read from their lists and then stored, so later edits to those
 * lists no longer move a default that has already been read. onCreate prunes optionList by product
 * after the base class has run its own setup. CREATOR recreates instances by passing the parcel to
 * the constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable

import com.alrolio.android.R

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings.SettingsProperty
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.NoColorItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpacerItem
import ly.img.android.pesdk.ui.panels.item.TextAlignmentOptionItem
import ly.img.android.pesdk.ui.panels.item.TextColorOptionItem
import ly.img.android.pesdk.ui.panels.item.TextOptionItem
import ly.img.android.pesdk.ui.panels.item.TextQuickOptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Settings class for the text editor customization.
 */
@Suppress("UNUSED", "MemberVisibilityCanBePrivate")
open class UiConfigText @JvmOverloads constructor(
    parcel: Parcel? = null
) : ImglySettings(parcel) {
  /**
   * All options which can appear on the bottom panel of the text tool.
   * Outside of [IMGLYProduct.VESDK] the option with id 13 is removed in [onCreate].
   */
  val optionList: DataSourceArrayList<OptionItem> by SettingsProperty(
      DataSourceArrayList<OptionItem>().apply {
        add(TextOptionItem(13))
        add(TextOptionItem(2))

        add(TextColorOptionItem(3))

        add(TextColorOptionItem(4))

        // The alignment item starts at CENTER, the same value defaultTextAlignmentValue uses as
        // its default.
        add(TextAlignmentOptionItem(5).also {
          it.alignment = Paint.Align.CENTER
          // The array has one slot per Paint.Align constant and is indexed by ordinal, so LEFT,
          // CENTER and RIGHT fill slots 0, 1 and 2 and every slot gets an icon.
          it.alignmentIcons = arrayOfNulls(Paint.Align.values().size)
          // An Align constant other than the three handled here would reach the else branch and
          // throw while this default list is being built.
          Paint.Align.values().forEach { align: Paint.Align ->
            it.alignmentIcons[align.ordinal] = ImageSource.create(
                when (align) {
                  Paint.Align.LEFT -> R.drawable.imgly_icon_option_align_left_normal
                  Paint.Align.CENTER -> R.drawable.imgly_icon_option_align_center_normal
                  Paint.Align.RIGHT -> R.drawable.imgly_icon_option_align_right_normal
                  else -> throw RuntimeException("Unsupported align")
                })
          }
        })
      },
      DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )


  /**
   * Items which are shown as quick buttons of the text tool, see [TextQuickOptionItem].
   */
  val quickOptionsList: DataSourceArrayList<OptionItem> by SettingsProperty(
      DataSourceArrayList<OptionItem>().apply {
        add(TextQuickOptionItem(0))
        add(TextQuickOptionItem(9))

        // Spacer items split the quick options into three runs: the two quick items, the
        // bring-to-front toggle, then undo and redo.
        add(SpacerItem())
        add(ToggleOption(
            8,
            R.string.pesdk_text_button_bringToFront,
            0
        ))

        add(SpacerItem())
        add(ToggleOptionItem(11, R.drawable.imgly_icon_undo))
        add(ToggleOptionItem(12, R.drawable.imgly_icon_redo))
      },
      DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * A List of all available Fonts
   * Item should be added to this List as Font Item
   */
  val fontList: DataSourceIdItemList<FontItem> by SettingsProperty(
      DataSourceIdItemList<FontItem>().apply {
        // Every change rebuilds the font preview list
        addCallback(object : DataSourceArrayList.ListChangeListener {
          // Nothing happens before a removal; the preview is rebuilt afterwards in listItemRemoved
          // and listItemsRemoved.
          override fun beforeListItemsRemoved(data: MutableList<*>, startAt: Int, count: Int) {
          }

          override fun beforeListItemRemoved(data: MutableList<*>, startAt: Int) {
          }

          // Each after-change callback does the same full rebuild and ignores the index and count
          // arguments; adding one font to a list of 5 leaves a preview of 6 new copies.
          override fun listInvalid(data: MutableList<*>) {
            val textTable = this@UiConfigText.fontPreviewList
            // Clearing first stops duplicates from building up, because copyFontsToPreview only
            // appends.
            textTable.clear()
            copyFontsToPreview(this@UiConfigText, data, textTable)
          }

          // A changed font also triggers the full rebuild, so the preview picks up the edit as a
          // fresh copy.
          override fun listItemChanged(data: MutableList<*>, indexStart: Int) {
            val textTable = this@UiConfigText.fontPreviewList
            textTable.clear()
            copyFontsToPreview(this@UiConfigText, data, textTable)
          }

          override fun listItemAdded(data: MutableList<*>, indexStart: Int) {
            val textTable = this@UiConfigText.fontPreviewList
            textTable.clear()
            copyFontsToPreview(this@UiConfigText, data, textTable)
          }

          override fun listItemRemoved(data: MutableList<*>, indexStart: Int) {
            val textTable = this@UiConfigText.fontPreviewList
            textTable.clear()
            copyFontsToPreview(this@UiConfigText, data, textTable)
          }

          override fun listItemsAdded(data: MutableList<*>, indexStart: Int, count: Int) {
            val textTable = this@UiConfigText.fontPreviewList
            textTable.clear()
            copyFontsToPreview(this@UiConfigText, data, textTable)
          }

          override fun listItemsRemoved(data: MutableList<*>, startAt: Int, count: Int) {
            val textTable = this@UiConfigText.fontPreviewList
            textTable.clear()
            copyFontsToPreview(this@UiConfigText, data, textTable)
          }
        })
      },
      DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )


  /**
   * Preview items for the font panel.
   * It is filled and synchronized automatically from the [fontList].
   */
  val fontPreviewList: DataSourceIdItemList<FontItem> by SettingsProperty(
      DataSourceIdItemList<FontItem>(),
      DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )


  /**
   * A List of all available Colors of a text
   * Item should be added to this List as Color Item
   */
  val textColorList: DataSourceArrayList<ColorItem2> by SettingsProperty(
      DataSourceArrayList<ColorItem2>().apply {
        // NoColorItem comes first, so when no colour is set, defaultTextColor skips it and returns
        // the white entry that follows.
        add(NoColorItem())

        // The literal is a Long because it exceeds Int.MAX_VALUE, and toInt() turns it into the
        // signed Int ARGB value that ColorConfig takes.
        add(ColorItem2(R.string.pesdk_common_title_whiteColor, ColorConfig(0xFFFFFFFF.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_grayColor, ColorConfig(0xFF7D7D7D.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_blackColor, ColorConfig(0xFF000000.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_lightBlueColor, ColorConfig(0xFF66CCFF.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_blueColor, ColorConfig(0xFF6686FF.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_purpleColor, ColorConfig(0xFF8666FF.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_orchidColor, ColorConfig(0xFFBD67E3.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_pinkColor, ColorConfig(0xFFFF65CB.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_redColor, ColorConfig(0xFFE75050.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_orangeColor, ColorConfig(0xFFF28855.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_goldColor, ColorConfig(0xFFFECC66.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_yellowColor, ColorConfig(0xFFFFF763.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_oliveColor, ColorConfig(0xFFCBFF65.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_greenColor, ColorConfig(0xFF9CEF96.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_aquamarinColor, ColorConfig(0xFF54FFEA.toInt())))
      },
      DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )


  /**
   * A List of all available Colors of the text background
   * Item should be added to this List as Color Item
   */
  val textBackgroundColorList: DataSourceArrayList<ColorItem2> by SettingsProperty(
      DataSourceArrayList<ColorItem2>().apply {
        add(NoColorItem())

        // This entry sits right after NoColorItem, so with no explicit setting
        // getDefaultTextBackgroundColor returns the transparent colour. The literal already fits
        // in an Int, so it needs no toInt().
        add(ColorItem2(R.string.pesdk_common_title_transparentColor, ColorConfig(0x00000000)))

        add(ColorItem2(R.string.pesdk_common_title_whiteColor, ColorConfig(0xFFFFFFFF.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_grayColor, ColorConfig(0xFF7D7D7D.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_blackColor, ColorConfig(0xFF000000.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_lightBlueColor, ColorConfig(0xFF66CCFF.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_blueColor, ColorConfig(0xFF6686FF.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_purpleColor, ColorConfig(0xFF8666FF.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_orchidColor, ColorConfig(0xFFBD67E3.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_pinkColor, ColorConfig(0xFFFF65CB.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_redColor, ColorConfig(0xFFE75050.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_orangeColor, ColorConfig(0xFFF28855.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_goldColor, ColorConfig(0xFFFECC66.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_yellowColor, ColorConfig(0xFFFFF763.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_oliveColor, ColorConfig(0xFFCBFF65.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_greenColor, ColorConfig(0xFF9CEF96.toInt())))

        add(ColorItem2(R.string.pesdk_common_title_aquamarinColor, ColorConfig(0xFF54FFEA.toInt())))
      },
      DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )


  /**
   * If set the [textColorList] (UiConfigText) items are ignored
   */
  private var defaultTextColorRaw: Int? by SettingsProperty(
      null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * Set your default text color. If you don't set any color the first color item in the
   * [textColorList] (UiConfigText) is taken as default
   */
  var defaultTextColor: Int
    get() = defaultTextColorRaw ?: run {
        // An empty list cannot supply a default, so reading the property throws unless a colour
        // was set explicitly beforehand.
        if (textColorList.size <= 0) {
          throw RuntimeException("The UiConfigText.textColorList is empty, please provide at minimum one item or set UiConfigText.setDefaultTextColor(int color)")
        }
        // First item that is not a NoColorItem, else the last item
        var firstItem: ColorItem2? = null
        // The loop keeps the item it last visited and stops at the first item that is not a
        // NoColorItem. With [NoColorItem, white, gray] it stops at white; if every entry is a
        // NoColorItem, it ends on the last one.
        for (item in textColorList) {
          firstItem = item
          if (item !is NoColorItem) break
        }
        // firstItem is non-null here because the size check guarantees at least one pass through
        // the loop.
        val color = firstItem!!.colorConfig.color
        // Storing the result means later reordering of textColorList does not change a default
        // that has already been read.
        defaultTextColorRaw = color
        color
    }
    set(value) {
      // After an explicit value is set, the getter returns it directly and never looks at
      // textColorList.
      defaultTextColorRaw = value
    }


  /**
   * If set the [textBackgroundColorList](UiConfigText) items are ignored
   */
  private var defaultTextBackgroundColor: Int? by SettingsProperty(
      null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * Default text background color. If you don't set any color the first color item in the
   * [textBackgroundColorList] (UiConfigText) is taken as default
   */
  fun getDefaultTextBackgroundColor(): Int = defaultTextBackgroundColor ?: run {
      // Works the same way as the defaultTextColor getter, but on textBackgroundColorList,
      // including the exception when the list is empty.
      if (textBackgroundColorList.size <= 0) {
        throw RuntimeException("The UiConfigText.textBackgroundColorList is empty, please provide at minimum one item or set UiConfigText.setDefaultTextBackgroundColor(int color)")
      }
      // First item that is not a NoColorItem, else the last item
      var firstItem: ColorItem2? = null
      // With the default list this stops at the transparent entry, the first item that is not a
      // NoColorItem.
      for (item in textBackgroundColorList) {
        firstItem = item
        if (item !is NoColorItem) break
      }
      val color = firstItem!!.colorConfig.color
      // The first read fixes the background default, just as it does for the text colour.
      defaultTextBackgroundColor = color
      color
  }

  /**
   * A Java-style setter is needed because the backing property is private; it goes with
   * getDefaultTextBackgroundColor.
   */
  fun setDefaultTextBackgroundColor(color: Int) {
    defaultTextBackgroundColor = color
  }

  /**
   * ID of the default font.
   */
  private var defaultFontIdValue: String? by SettingsProperty(
      null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * Alignment of the text, default is [Paint.Align.CENTER]
   */
  private var defaultTextAlignmentValue: Paint.Align by SettingsProperty(
      Paint.Align.CENTER, Paint.Align::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * Always reports the settings as unlocked, and being final, subclasses cannot change that.
   */
  final override fun isLocked() = false

  /**
   * Being final, subclasses cannot override or skip the product-based pruning below.
   */
  final override fun onCreate() {
    super.onCreate()
    // The option with id 13 is only kept for VESDK
    if (getProduct() != IMGLYProduct.VESDK) {
      // Removes every entry whose type is 13, not only the first, and changes optionList in place
      // after the base onCreate has run.
      optionList.removeAll { it.type == 13 }
    }
  }

  companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<UiConfigText> {
      override fun createFromParcel(source: Parcel): UiConfigText {
        // Hands the parcel to the constructor, which passes it on to ImglySettings.
        return UiConfigText(source)
      }

      override fun newArray(size: Int): Array<UiConfigText?> {
        // Only allocates the array; its slots stay null until callers fill them.
        return arrayOfNulls(size)
      }
    }

    /**
     * Appends a new FontItem for each FontItem in fontItems, copying its id and font name and
     * passing null as the third argument. Other element types are skipped. Nothing is cleared
     * here, so callers must clear the table first to avoid duplicates.
     */
    private fun copyFontsToPreview(text: UiConfigText, fontItems: MutableList<*>, table: DataSourceIdItemList<FontItem>) {
      fontItems.forEach {
        when (it) {
          is FontItem -> {
            table.add(FontItem(it.id, it.fontName, null))
          }
        }
      }
    }

  }

}
