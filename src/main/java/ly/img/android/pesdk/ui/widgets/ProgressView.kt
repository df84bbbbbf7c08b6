/*
 * An overlay that starts hidden and is shown while ProgressState.finished or ProgressState.started
 * is true. With finished set, it shows a percentage through c; otherwise it shows the loading
 * text. d is just another entry point to onProgressStateChanged.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.alrolio.android.R
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer
import ly.img.android.pesdk.ui.activity.ImgLyActivity

/**
 * Overlay shown while an export (ProgressState.finished set) or a loading (ProgressState.started
 * set) runs; during an export it shows how far it got.
 */
open class ProgressView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : ImgLyUIRelativeContainer(context, attrs, 0) {

  private val progressText: TextView?

  init {
    ImgLyActivity.createStyledInflater(context, 0).inflate(R.layout.imgly_widget_progress, this)
    progressText = findViewById(R.id.progressText)
    visibility = View.GONE
  }

  open fun onProgressStateChanged(progressState: ProgressState) {
    val exporting = progressState.finished.get()
    // Either flag alone makes the view visible; when started and finished are both false, it
    // becomes GONE.
    visibility = if (exporting || progressState.started.get()) View.VISIBLE else View.GONE
    if (exporting) {
      c(progressState)
    } else {
      progressText?.text = context.getString(R.string.pesdk_editor_text_loading)
    }
  }

  /**
   * Shows or hides the overlay when an export or a loading starts or ends.
   */
  fun d(progressState: ProgressState) = onProgressStateChanged(progressState)

  /**
   * Shows the export progress: the sample nearest to its end (smallest maximum-to-value ratio).
   */
  fun c(progressState: ProgressState) {
    val data = progressState.progressData
    val percent = synchronized(data) {
      // Holds the lock on data while reading the first element, and an empty collection gives 0.
      // Otherwise the result is b over a times 100, truncated: b 3 and a 4 give 75.
      data.a.firstOrNull()?.let { (it.b.toDouble() / it.a.toDouble() * 100).toInt() } ?: 0
    }
    // The percent fills the single format argument of the export progress string.
    progressText?.text = context.getString(R.string.pesdk_editor_text_exportProgress, percent)
  }
}
