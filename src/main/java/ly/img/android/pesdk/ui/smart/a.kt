/*
 * Declares a single no-argument callback a for implementers to fill in; the interface holds no
 * state of its own.
 */
package ly.img.android.pesdk.ui.smart

/**
 * A dialog that asks for a sticker's data before the sticker is added (the sticker panel shows it for a
 * DialogFragmentOption item under the tag "CUSTOM_METADATA_FRAGMENT_TAG"). The panel calls [a] on a new dialog before it
 * shows it and on a dialog still open when the panel is shown again, so the dialog binds itself to the panel's state.
 */
interface a {
  fun a()
}
