package ly.img.android.pesdk.utils

import android.content.Context
import android.util.TypedValue
import android.view.ContextThemeWrapper
import com.alrolio.android.R
import ly.img.android.SdkUtils
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** Theme values for the editor's drawing. */
object w {

    /**
     * The colour of the theme attribute [attr] in the editor's context (the state handler's), or
     * in the editor theme (Theme.Imgly) when that context's theme does not set it.
     */
    @JvmStatic
    fun b(stateHandler: StateHandler, attr: Int): Int {
        val context: Context = stateHandler.contextRef.get() ?: SdkUtils.context
        val value = TypedValue()
        if (context.theme.resolveAttribute(attr, value, true)) {
            return value.data
        }
        val editorTheme = ContextThemeWrapper(context, R.style.Theme_Imgly)
        return if (editorTheme.theme.resolveAttribute(attr, value, true)) value.data else 0
    }
}
