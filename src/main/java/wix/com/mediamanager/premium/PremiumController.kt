/*
 * Shows a full-screen white frame holding a WebView that loads a premium start page for the given
 * businessId, with a centred progress spinner drawn over it. createView builds the spinner before
 * the WebView, because the WebView's page-finished callback hides that spinner through the shared
 * lateinit field. The helpers that build the layout params and the WebView settings return their
 * objects so they can be chained inside the apply blocks.
 */
package wix.com.mediamanager.premium

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import wix.com.mediamanager.commons.extensions.backgroundColor
import wix.com.mediamanager.commons.extensions.setMargin
import wix.com.mediamanager.commons.externalcomponent.BaseWixExtComponent
import wix.com.mediamanager.util.gone

class PremiumController(context: Context, private val businessId: String) : BaseWixExtComponent<View>(context) {

    /**
     * Assigned in createView before any WebView exists, so the onPageFinished callback never reads
     * it uninitialised.
     */
    private lateinit var progressBar: ProgressBar

    override fun createView(context: Context): View {
        // Must run before createWebView, since the WebViewClient created there captures
        // progressBar.
        progressBar = createProgressBarView(context)
        return FrameLayout(context).apply {
            layoutParams = matchParent()
            backgroundColor = Color.WHITE
            addView(createWebView(context))
            // Added last so it stacks above the WebView; FrameLayout draws children in the order
            // they are added.
            addView(progressBar)
        }
    }

    private fun createWebView(context: Context): WebView {
        return WebView(context).init().apply {
            layoutParams = matchParent()
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, s: String) {
                    super.onPageFinished(view, s)
                    // Hides the spinner as soon as a page load finishes, and leaves the WebView
                    // showing.
                    progressBar.gone()
                }
            }
            webChromeClient = WebChromeClient()
            // businessId is placed as-is into the siteGuid query parameter.
            val url = "https://premium.example/app/api/premiumStart?siteGuid=$businessId"
            loadUrl(url)
        }
    }

    private fun createProgressBarView(context: Context): ProgressBar {
        return ProgressBar(context).apply {
            layoutParams = wrapParent().also { it.gravity = Gravity.CENTER }
        }
    }

    private fun matchParent(margin: Int = 0) = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).also { it.setMargin(margin) }

    private fun wrapParent(margin: Int = 0) = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).also { it.setMargin(margin) }

    @SuppressLint("SetJavaScriptEnabled")
    private fun WebView.init(): WebView {
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        return this
    }
}
