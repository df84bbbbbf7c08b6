/*
 * Two panels are equal when both the tool id and the panel class match. The hash uses only the id,
 * which stays consistent with equals.
 */
package ly.img.android.pesdk.ui.model.data

/**
 * A tool panel of the editor: the class the menu makes for the tool [id].
 */
class PanelData(val panelClass: Class<*>, val id: String) {
    override fun equals(other: Any?): Boolean = other is PanelData && other.id == id && other.panelClass == panelClass

    override fun hashCode(): Int = id.hashCode()
}
