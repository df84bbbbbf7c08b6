/*
 * Draws the round record button as three stacked layers, a base circle, a centred check mark and a
 * morphing circle, and keeps its capture state in the base circle's tag, which state exposes. Each
 * public move method sets that tag and chooses which of the check and the morphing overlay are
 * visible: idle picture and video sessions clear it to null, a captured image or a running
 * recording set 0, and a finished recording sets 1. The controls view reads state to decide what a
 * tap means.
 */
package wix.com.mediamanager.camera.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.alrolio.android.R
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.setBackgroundResource
import wix.com.mediamanager.commons.extensions.setImageResource
import wix.com.mediamanager.wixmedia.views.MorphingCircleView

class WixCameraRecordButton(context: Context) : FrameLayout(context) {

    private val recordBtnView: ImageView
    private val doneImageView: ImageView
    private val morphingView: MorphingCircleView

    //record button view states
    private fun initDoneButton() {
        addView(doneImageView, LayoutParams(dip(DONE_ICON_SIZE_DP), dip(DONE_ICON_SIZE_DP)).apply {
            gravity = Gravity.CENTER or Gravity.CENTER_HORIZONTAL
        })
    }

    private fun initMorphingButton() {
        addView(morphingView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun initRecordButton() {
        addView(recordBtnView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Tag 0 is shared with the recording state; the controls view tells them apart by its session
     * type.
     */
    private fun moveRecordBtnToDoneState() {
        setBackgroundResource(recordBtnView, R.drawable.circle_white)
        recordBtnView.tag = 0
    }

    /**
     * The picture idle look is the only one with the grey-inside circle.
     */
    private fun moveRecordBtnToImageSessionState() {
        recordBtnView.setImageDrawable(null)
        setBackgroundResource(recordBtnView, R.drawable.circle_white_grey_inside)
        recordBtnView.tag = null
    }

    private fun moveRecordBtnToVideoSessionState() {
        recordBtnView.tag = null
        recordBtnView.setImageDrawable(null)
        setBackgroundResource(recordBtnView, R.drawable.circle_white)
    }

    /**
     * Keeps the current background and sets tag 0, the value that lets the next tap stop
     * recording.
     */
    private fun moveRecordingBtnToVideoRecordingState() {
        recordBtnView.setPadding(0, 0, 0, 0)
        recordBtnView.setImageDrawable(null)
        recordBtnView.tag = 0
    }


    // public methods

    fun moveToImageSessionState() {
        moveRecordBtnToImageSessionState()
        doneImageView.visibility = View.GONE
        morphingView.visibility = View.GONE
    }

    fun moveToCapturedImageDoneState() {
        moveRecordBtnToDoneState()
        doneImageView.visibility = View.VISIBLE
        morphingView.visibility = View.GONE
    }

    /**
     * The morphing overlay is visible only in the video states.
     */
    fun moveToVideoSessionState() {
        moveRecordBtnToVideoSessionState()

        morphingView.visibility = View.VISIBLE
        doneImageView.visibility = View.GONE
    }

    /**
     * Passes an empty block, so nothing else changes when the morph finishes.
     */
    fun moveToVideoRecordingState() {
        moveRecordingBtnToVideoRecordingState()
        morphingView.animateMorph { }
    }

    fun moveToVideoRecordingDoneState() {
        // This block reveals the check and makes the button clickable again.
        morphingView.animateMorph {
            morphingView.visibility = View.GONE
            setBackgroundResource(recordBtnView, R.drawable.circle_white)
            doneImageView.visibility = View.VISIBLE
            isClickable = true
        }
        // Set at once, so state reads 1 while the morph is still running; until the block runs,
        // isClickable is false, though callOnClick still goes through.
        recordBtnView.tag = 1
        isClickable = false
    }

    // null before a capture, 0 while recording or after an image capture, 1 once a video recording is done
    val state: Int?
        get() {
            // as? yields null for a missing or non-Int tag, which reads as the idle state.
            return recordBtnView.tag as? Int
        }

    companion object {
        const val DONE_ICON_SIZE_DP = 24
    }

    /**
     * Assigns the vals declared above; the add calls below need all three views to exist first.
     */
    init {
        this.recordBtnView = ImageView(context).apply {
            setBackgroundResource(this, R.drawable.circle_white)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }

        this.doneImageView = ImageView(context).apply {
            visibility = View.GONE
            setImageResource(this, R.drawable.ic_check_mark)
            imageTintList = ColorStateList.valueOf(Color.BLACK)
        }

        this.morphingView = MorphingCircleView(context)

        // init all the sub views
        initRecordButton()
        initDoneButton()
        // Added last, so while visible it covers the base circle and the check.
        initMorphingButton()
    }
}
