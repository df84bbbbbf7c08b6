package ly.img.android.pesdk.ui.activity

/**
 * The photo editor screen: the editor activity with the photo editor's settings list.
 */
open class PhotoEditorActivity : EditorActivity()
