/*
 * Builds the item lists of the built-in asset packs: filters, fonts, frames, overlays, emoticon
 * stickers and one shape sticker category. Each call returns a new mutable list with new items and
 * image sources, so a caller can change its copy without affecting later calls. Each item's string
 * id must match the id its asset is registered under, or the item will point at no asset. The
 * filter, frame and overlay lists take their first item's label from a string resource, while the
 * other items carry a fixed display name.
 */
package ly.img.android.pesdk.assets

import com.alrolio.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.FilterItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.panels.item.OverlayItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerItem

/**
 * The item lists of the built-in asset packs, for the host's UiConfigFilter/Text/Frame/Overlay/Sticker lists. Each item
 * carries the id its asset is registered under (AssetsInitializer, FrameAssetsInit, OverlayAssetsInit); the filter,
 * frame and overlay lists start with their "none" asset.
 */
object AssetPacks {

  /**
   * The first item is the "none" filter, followed by the LUT filters and then the duotone filters.
   */
  @JvmStatic
  fun filters(): ArrayList<AbstractIdItem> {
    // A single preview image source is created and shared by all the filter items, instead of one
    // per item.
    val preview = ImageSource.create(R.drawable.imgly_filter_preview_photo)
    // Two items share the label "Sunset", one LUT and one duotone, but their ids differ, so they
    // stay separate items. A new filter must use the exact id of its registered asset and should
    // go into its matching group.
    return arrayListOf(
      FilterItem("imgly_filter_none", R.string.imgly_asset_pack_none, preview),
      FilterItem("imgly_lut_ad1920", "Ad1920", preview),
      FilterItem("imgly_lut_ancient", "Ancient", preview),
      FilterItem("imgly_lut_bleached", "Bleached", preview),
      FilterItem("imgly_lut_bleachedblue", "Bleachedblue", preview),
      FilterItem("imgly_lut_blues", "Blues", preview),
      FilterItem("imgly_lut_blueshadows", "Blueshadows", preview),
      FilterItem("imgly_lut_breeze", "Breeze", preview),
      FilterItem("imgly_lut_bw", "Bw", preview),
      FilterItem("imgly_lut_celsius", "Celsius", preview),
      FilterItem("imgly_lut_chest", "Chest", preview),
      FilterItem("imgly_lut_classic", "Classic", preview),
      FilterItem("imgly_lut_colorful", "Colorful", preview),
      FilterItem("imgly_lut_cool", "Cool", preview),
      FilterItem("imgly_lut_cottoncandy", "Cottoncandy", preview),
      FilterItem("imgly_lut_creamy", "Creamy", preview),
      FilterItem("imgly_lut_eighties", "Eighties", preview),
      FilterItem("imgly_lut_elder", "Elder", preview),
      FilterItem("imgly_lut_evening", "Evening", preview),
      FilterItem("imgly_lut_fall", "Fall", preview),
      FilterItem("imgly_lut_fixie", "Fixie", preview),
      FilterItem("imgly_lut_food", "Food", preview),
      FilterItem("imgly_lut_fridge", "Fridge", preview),
      FilterItem("imgly_lut_front", "Front", preview),
      FilterItem("imgly_lut_clam", "Clam", preview),
      FilterItem("imgly_lut_gobblin", "Gobblin", preview),
      FilterItem("imgly_lut_highcarb", "Highcarb", preview),
      FilterItem("imgly_lut_highcontrast", "Highcontrast", preview),
      FilterItem("imgly_lut_k1", "K1", preview),
      FilterItem("imgly_lut_k2", "K2", preview),
      FilterItem("imgly_lut_k6", "K6", preview),
      FilterItem("imgly_lut_kdynamic", "Kdynamic", preview),
      FilterItem("imgly_lut_keen", "Keen", preview),
      FilterItem("imgly_lut_lenin", "Lenin", preview),
      FilterItem("imgly_lut_litho", "Litho", preview),
      FilterItem("imgly_lut_lomo", "Lomo", preview),
      FilterItem("imgly_lut_lomo100", "Lomo100", preview),
      FilterItem("imgly_lut_lucid", "Lucid", preview),
      FilterItem("imgly_lut_mellow", "Mellow", preview),
      FilterItem("imgly_lut_neat", "Neat", preview),
      FilterItem("imgly_lut_nogreen", "Nogreen", preview),
      FilterItem("imgly_lut_orchid", "Orchid", preview),
      FilterItem("imgly_lut_pale", "Pale", preview),
      FilterItem("imgly_lut_pitched", "Pitched", preview),
      FilterItem("imgly_lut_plate", "Plate", preview),
      FilterItem("imgly_lut_pola669", "Pola669", preview),
      FilterItem("imgly_lut_polasx", "Polasx", preview),
      FilterItem("imgly_lut_pro400", "Pro400", preview),
      FilterItem("imgly_lut_quozi", "Quozi", preview),
      FilterItem("imgly_lut_sepiahigh", "Sepiahigh", preview),
      FilterItem("imgly_lut_settled", "Settled", preview),
      FilterItem("imgly_lut_seventies", "Seventies", preview),
      FilterItem("imgly_lut_sin", "Sin", preview),
      FilterItem("imgly_lut_soft", "Soft", preview),
      FilterItem("imgly_lut_steel", "Steel", preview),
      FilterItem("imgly_lut_summer", "Summer", preview),
      FilterItem("imgly_lut_sunset", "Sunset", preview),
      FilterItem("imgly_lut_tender", "Tender", preview),
      FilterItem("imgly_lut_texas", "Texas", preview),
      FilterItem("imgly_lut_twilight", "Twilight", preview),
      FilterItem("imgly_lut_winter", "Winter", preview),
      FilterItem("imgly_lut_x400", "X400", preview),
      FilterItem("imgly_duotone_breezy", "Breezy", preview),
      FilterItem("imgly_duotone_clash", "Clash", preview),
      FilterItem("imgly_duotone_deepblue", "Deepblue", preview),
      FilterItem("imgly_duotone_desert", "Desert", preview),
      FilterItem("imgly_duotone_frog", "Frog", preview),
      FilterItem("imgly_duotone_peach", "Peach", preview),
      FilterItem("imgly_duotone_plum", "Plum", preview),
      FilterItem("imgly_duotone_sunset", "Sunset", preview)
    )
  }

  /** The text tool's fonts: the font assets AssetsInitializer registers first, in its order. */
  @JvmStatic
  fun fonts(): ArrayList<FontItem> = arrayListOf(
      FontItem("imgly_font_aleo_bold", "Aleo Bold", null),
      FontItem("imgly_font_ostrich_sans_black", "Ostrich Sans Black", null),
      FontItem("imgly_font_amaticsc", "Amaticsc", null),
      FontItem("imgly_font_sancreek", "Sancreek", null),
      FontItem("imgly_font_kumar_one_outline", "Kumar One Outline", null),
      FontItem("imgly_font_fira_sans_regular", "Fira Sans Regular", null),
      FontItem("imgly_font_nixie_one", "Nixie One", null),
      FontItem("imgly_font_lobster", "Lobster", null),
      FontItem("imgly_font_molle", "Molle", null),
      FontItem("imgly_font_ostrich_sans_bold", "Ostrich Sans Bold", null),
      FontItem("imgly_font_oswald_semi_bold", "Oswald Semi Bold", null),
      FontItem("imgly_font_codystar", "Codystar", null),
      FontItem("imgly_font_poppins", "Poppins", null),
      FontItem("imgly_font_trash_hand", "Trash Hand", null),
      FontItem("imgly_font_archivo_black", "Archivo Black", null),
      FontItem("imgly_font_carter_one", "Carter One", null),
      FontItem("imgly_font_krona_one", "Krona One", null),
      FontItem("imgly_font_monoton", "Monoton", null),
      FontItem("imgly_font_notable", "Notable", null),
      FontItem("imgly_font_palanquin_dark_semi_bold", "Palanquin Dark Semi Bold", null),
      FontItem("imgly_font_stint_ultra_expanded", "Stint Ultra Expanded", null),
      FontItem("imgly_font_yeseva_one", "Yeseva One", null),
      FontItem("imgly_font_vt323", "Vt323", null),
      FontItem("imgly_font_bernier_regular", "Bernier Regular", null),
      FontItem("imgly_font_cheque_regular", "Cheque Regular", null),
      FontItem("imgly_font_gagalin_regular", "Gagalin Regular", null),
      FontItem("imgly_font_hagin_caps_thin", "Hagin Caps Thin", null),
      FontItem("imgly_font_nexa_script", "Nexa Script", null),
      FontItem("imgly_font_perfograma", "Perfograma", null)
  )

  /**
   * Returns the frame items, starting with "none".
   */
  @JvmStatic
  fun frames(): ArrayList<AbstractIdItem> = arrayListOf(
      FrameItem("imgly_frame_none", R.string.imgly_asset_pack_none, null),
      // A frame's top edge stands for it in the list.
      FrameItem("imgly_frame_dia", "Dia", ImageSource.create(R.drawable.imgly_frame_dia_top)),
      FrameItem("imgly_frame_art_decor", "Art Decor", ImageSource.create(R.drawable.imgly_frame_art_decor_top)),
      FrameItem("imgly_frame_black_passepartout", "Black Passepartout", ImageSource.create(R.drawable.imgly_frame_black_passepartout_top)),
      FrameItem("imgly_frame_wood_passepartout", "Wood Passepartout", ImageSource.create(R.drawable.imgly_frame_wood_passepartout_top))
  )

  /**
   * The "none" overlay uses the filter preview photo as its image. Every other overlay previews
   * with its own drawable, whose name matches its id.
   */
  @JvmStatic
  fun overlays(): ArrayList<AbstractIdItem> = arrayListOf(
      OverlayItem("imgly_overlay_none", R.string.imgly_asset_pack_none, ImageSource.create(R.drawable.imgly_filter_preview_photo)),
      OverlayItem("imgly_overlay_golden", R.string.imgly_overlay_name_golden, ImageSource.create(R.drawable.imgly_overlay_golden)),
      OverlayItem("imgly_overlay_lightleak1", R.string.imgly_overlay_name_lightleak1, ImageSource.create(R.drawable.imgly_overlay_lightleak1)),
      OverlayItem("imgly_overlay_rain", R.string.imgly_overlay_name_rain, ImageSource.create(R.drawable.imgly_overlay_rain)),
      OverlayItem("imgly_overlay_mosaic", R.string.imgly_overlay_name_mosaic, ImageSource.create(R.drawable.imgly_overlay_mosaic)),
      OverlayItem("imgly_overlay_paper", R.string.imgly_overlay_name_paper, ImageSource.create(R.drawable.imgly_overlay_paper)),
      OverlayItem("imgly_overlay_vintage", R.string.imgly_overlay_name_vintage, ImageSource.create(R.drawable.imgly_overlay_vintage))
  )

  /**
   * Each sticker's drawable name is the same as its id, so adding a sticker means registering an
   * asset and a drawable under one shared name.
   */
  @JvmStatic
  fun emoticonStickers(): ArrayList<StickerItem> = arrayListOf(
      StickerItem("imgly_sticker_emoticons_grin", "Grin", ImageSource.create(R.drawable.imgly_sticker_emoticons_grin)),
      StickerItem("imgly_sticker_emoticons_laugh", "Laugh", ImageSource.create(R.drawable.imgly_sticker_emoticons_laugh)),
      StickerItem("imgly_sticker_emoticons_smile", "Smile", ImageSource.create(R.drawable.imgly_sticker_emoticons_smile)),
      StickerItem("imgly_sticker_emoticons_wink", "Wink", ImageSource.create(R.drawable.imgly_sticker_emoticons_wink)),
      StickerItem("imgly_sticker_emoticons_tongue_out_wink", "Tongue Out Wink", ImageSource.create(R.drawable.imgly_sticker_emoticons_tongue_out_wink)),
      StickerItem("imgly_sticker_emoticons_angel", "Angel", ImageSource.create(R.drawable.imgly_sticker_emoticons_angel)),
      StickerItem("imgly_sticker_emoticons_kisses", "Kisses", ImageSource.create(R.drawable.imgly_sticker_emoticons_kisses)),
      StickerItem("imgly_sticker_emoticons_loving", "Loving", ImageSource.create(R.drawable.imgly_sticker_emoticons_loving)),
      StickerItem("imgly_sticker_emoticons_kiss", "Kiss", ImageSource.create(R.drawable.imgly_sticker_emoticons_kiss)),
      StickerItem("imgly_sticker_emoticons_wave", "Wave", ImageSource.create(R.drawable.imgly_sticker_emoticons_wave)),
      StickerItem("imgly_sticker_emoticons_nerd", "Nerd", ImageSource.create(R.drawable.imgly_sticker_emoticons_nerd)),
      StickerItem("imgly_sticker_emoticons_cool", "Cool", ImageSource.create(R.drawable.imgly_sticker_emoticons_cool)),
      StickerItem("imgly_sticker_emoticons_blush", "Blush", ImageSource.create(R.drawable.imgly_sticker_emoticons_blush)),
      StickerItem("imgly_sticker_emoticons_duckface", "Duckface", ImageSource.create(R.drawable.imgly_sticker_emoticons_duckface)),
      StickerItem("imgly_sticker_emoticons_furious", "Furious", ImageSource.create(R.drawable.imgly_sticker_emoticons_furious)),
      StickerItem("imgly_sticker_emoticons_angry", "Angry", ImageSource.create(R.drawable.imgly_sticker_emoticons_angry)),
      StickerItem("imgly_sticker_emoticons_steaming_furious", "Steaming Furious", ImageSource.create(R.drawable.imgly_sticker_emoticons_steaming_furious)),
      StickerItem("imgly_sticker_emoticons_sad", "Sad", ImageSource.create(R.drawable.imgly_sticker_emoticons_sad)),
      StickerItem("imgly_sticker_emoticons_anxious", "Anxious", ImageSource.create(R.drawable.imgly_sticker_emoticons_anxious)),
      StickerItem("imgly_sticker_emoticons_cry", "Cry", ImageSource.create(R.drawable.imgly_sticker_emoticons_cry)),
      StickerItem("imgly_sticker_emoticons_sobbing", "Sobbing", ImageSource.create(R.drawable.imgly_sticker_emoticons_sobbing)),
      StickerItem("imgly_sticker_emoticons_loud_cry", "Loud Cry", ImageSource.create(R.drawable.imgly_sticker_emoticons_loud_cry)),
      StickerItem("imgly_sticker_emoticons_wide_grin", "Wide Grin", ImageSource.create(R.drawable.imgly_sticker_emoticons_wide_grin)),
      StickerItem("imgly_sticker_emoticons_impatient", "Impatient", ImageSource.create(R.drawable.imgly_sticker_emoticons_impatient)),
      StickerItem("imgly_sticker_emoticons_tired", "Tired", ImageSource.create(R.drawable.imgly_sticker_emoticons_tired)),
      StickerItem("imgly_sticker_emoticons_asleep", "Asleep", ImageSource.create(R.drawable.imgly_sticker_emoticons_asleep)),
      StickerItem("imgly_sticker_emoticons_sleepy", "Sleepy", ImageSource.create(R.drawable.imgly_sticker_emoticons_sleepy)),
      StickerItem("imgly_sticker_emoticons_deceased", "Deceased", ImageSource.create(R.drawable.imgly_sticker_emoticons_deceased)),
      StickerItem("imgly_sticker_emoticons_attention", "Attention", ImageSource.create(R.drawable.imgly_sticker_emoticons_attention)),
      StickerItem("imgly_sticker_emoticons_question", "Question", ImageSource.create(R.drawable.imgly_sticker_emoticons_question)),
      StickerItem("imgly_sticker_emoticons_not_speaking_to_you", "Not Speaking To You", ImageSource.create(R.drawable.imgly_sticker_emoticons_not_speaking_to_you)),
      StickerItem("imgly_sticker_emoticons_sick", "Sick", ImageSource.create(R.drawable.imgly_sticker_emoticons_sick)),
      StickerItem("imgly_sticker_emoticons_pumpkin", "Pumpkin", ImageSource.create(R.drawable.imgly_sticker_emoticons_pumpkin)),
      StickerItem("imgly_sticker_emoticons_boxer", "Boxer", ImageSource.create(R.drawable.imgly_sticker_emoticons_boxer)),
      StickerItem("imgly_sticker_emoticons_idea", "Idea", ImageSource.create(R.drawable.imgly_sticker_emoticons_idea)),
      StickerItem("imgly_sticker_emoticons_smoking", "Smoking", ImageSource.create(R.drawable.imgly_sticker_emoticons_smoking)),
      StickerItem("imgly_sticker_emoticons_beer", "Beer", ImageSource.create(R.drawable.imgly_sticker_emoticons_beer)),
      StickerItem("imgly_sticker_emoticons_skateboard", "Skateboard", ImageSource.create(R.drawable.imgly_sticker_emoticons_skateboard)),
      StickerItem("imgly_sticker_emoticons_guitar", "Guitar", ImageSource.create(R.drawable.imgly_sticker_emoticons_guitar)),
      StickerItem("imgly_sticker_emoticons_music", "Music", ImageSource.create(R.drawable.imgly_sticker_emoticons_music)),
      StickerItem("imgly_sticker_emoticons_sunbathing", "Sunbathing", ImageSource.create(R.drawable.imgly_sticker_emoticons_sunbathing)),
      StickerItem("imgly_sticker_emoticons_hippie", "Hippie", ImageSource.create(R.drawable.imgly_sticker_emoticons_hippie)),
      StickerItem("imgly_sticker_emoticons_humourous", "Humourous", ImageSource.create(R.drawable.imgly_sticker_emoticons_humourous)),
      StickerItem("imgly_sticker_emoticons_hitman", "Hitman", ImageSource.create(R.drawable.imgly_sticker_emoticons_hitman)),
      StickerItem("imgly_sticker_emoticons_harry_potter", "Harry Potter", ImageSource.create(R.drawable.imgly_sticker_emoticons_harry_potter)),
      StickerItem("imgly_sticker_emoticons_business", "Business", ImageSource.create(R.drawable.imgly_sticker_emoticons_business)),
      StickerItem("imgly_sticker_emoticons_batman", "Batman", ImageSource.create(R.drawable.imgly_sticker_emoticons_batman)),
      StickerItem("imgly_sticker_emoticons_skull", "Skull", ImageSource.create(R.drawable.imgly_sticker_emoticons_skull)),
      StickerItem("imgly_sticker_emoticons_ninja", "Ninja", ImageSource.create(R.drawable.imgly_sticker_emoticons_ninja)),
      StickerItem("imgly_sticker_emoticons_masked", "Masked", ImageSource.create(R.drawable.imgly_sticker_emoticons_masked)),
      StickerItem("imgly_sticker_emoticons_alien", "Alien", ImageSource.create(R.drawable.imgly_sticker_emoticons_alien)),
      StickerItem("imgly_sticker_emoticons_wrestler", "Wrestler", ImageSource.create(R.drawable.imgly_sticker_emoticons_wrestler)),
      StickerItem("imgly_sticker_emoticons_devil", "Devil", ImageSource.create(R.drawable.imgly_sticker_emoticons_devil)),
      StickerItem("imgly_sticker_emoticons_star", "Star", ImageSource.create(R.drawable.imgly_sticker_emoticons_star)),
      StickerItem("imgly_sticker_emoticons_baby_chicken", "Baby Chicken", ImageSource.create(R.drawable.imgly_sticker_emoticons_baby_chicken)),
      StickerItem("imgly_sticker_emoticons_rabbit", "Rabbit", ImageSource.create(R.drawable.imgly_sticker_emoticons_rabbit)),
      StickerItem("imgly_sticker_emoticons_pig", "Pig", ImageSource.create(R.drawable.imgly_sticker_emoticons_pig)),
      StickerItem("imgly_sticker_emoticons_chicken", "Chicken", ImageSource.create(R.drawable.imgly_sticker_emoticons_chicken))
  )

  /**
   * The category's icon uses the same drawable as its first sticker, badge 01. The stickers are
   * listed in the order given here, not by their numbers.
   */
  @JvmStatic
  fun shapesCategory(): StickerCategoryItem = StickerCategoryItem(
    "imgly_sticker_category_shapes",
    R.string.imgly_sticker_category_name_shapes,
    ImageSource.create(R.drawable.imgly_sticker_shapes_badge_01),
    arrayListOf(
        StickerItem("imgly_sticker_shapes_badge_01", "Badge 01", ImageSource.create(R.drawable.imgly_sticker_shapes_badge_01)),
        StickerItem("imgly_sticker_shapes_badge_04", "Badge 04", ImageSource.create(R.drawable.imgly_sticker_shapes_badge_04)),
        StickerItem("imgly_sticker_shapes_badge_12", "Badge 12", ImageSource.create(R.drawable.imgly_sticker_shapes_badge_12)),
        StickerItem("imgly_sticker_shapes_badge_06", "Badge 06", ImageSource.create(R.drawable.imgly_sticker_shapes_badge_06)),
        StickerItem("imgly_sticker_shapes_badge_13", "Badge 13", ImageSource.create(R.drawable.imgly_sticker_shapes_badge_13)),
        StickerItem("imgly_sticker_shapes_badge_36", "Badge 36", ImageSource.create(R.drawable.imgly_sticker_shapes_badge_36)),
        StickerItem("imgly_sticker_shapes_badge_08", "Badge 08", ImageSource.create(R.drawable.imgly_sticker_shapes_badge_08)),
        StickerItem("imgly_sticker_shapes_badge_11", "Badge 11", ImageSource.create(R.drawable.imgly_sticker_shapes_badge_11)),
        StickerItem("imgly_sticker_shapes_badge_35", "Badge 35", ImageSource.create(R.drawable.imgly_sticker_shapes_badge_35)),
        StickerItem("imgly_sticker_shapes_badge_28", "Badge 28", ImageSource.create(R.drawable.imgly_sticker_shapes_badge_28)),
        StickerItem("imgly_sticker_shapes_badge_32", "Badge 32", ImageSource.create(R.drawable.imgly_sticker_shapes_badge_32)),
        StickerItem("imgly_sticker_shapes_badge_15", "Badge 15", ImageSource.create(R.drawable.imgly_sticker_shapes_badge_15)),
        StickerItem("imgly_sticker_shapes_badge_20", "Badge 20", ImageSource.create(R.drawable.imgly_sticker_shapes_badge_20)),
        StickerItem("imgly_sticker_shapes_badge_18", "Badge 18", ImageSource.create(R.drawable.imgly_sticker_shapes_badge_18)),
        StickerItem("imgly_sticker_shapes_badge_19", "Badge 19", ImageSource.create(R.drawable.imgly_sticker_shapes_badge_19)),
        StickerItem("imgly_sticker_shapes_arrow_02", "Arrow 02", ImageSource.create(R.drawable.imgly_sticker_shapes_arrow_02)),
        StickerItem("imgly_sticker_shapes_arrow_03", "Arrow 03", ImageSource.create(R.drawable.imgly_sticker_shapes_arrow_03)),
        StickerItem("imgly_sticker_shapes_spray_01", "Spray 01", ImageSource.create(R.drawable.imgly_sticker_shapes_spray_01)),
        StickerItem("imgly_sticker_shapes_spray_04", "Spray 04", ImageSource.create(R.drawable.imgly_sticker_shapes_spray_04)),
        StickerItem("imgly_sticker_shapes_spray_03", "Spray 03", ImageSource.create(R.drawable.imgly_sticker_shapes_spray_03))
    )
  )
}
