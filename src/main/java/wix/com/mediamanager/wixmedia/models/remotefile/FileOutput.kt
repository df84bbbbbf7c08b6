/*
 * Gson maps the JSON output lists onto this class; createFrom reads only video and image, and the
 * other lists stay untyped.
 */
package wix.com.mediamanager.wixmedia.models.remotefile

import com.google.gson.annotations.SerializedName

data class FileOutput(
        @SerializedName("adaptive_video")
        val adaptiveVideo: List<Any>,
        @SerializedName("image")
        val image: List<Image>,
        @SerializedName("storyboard")
        val storyboard: List<Any>,
        @SerializedName("video")
        val video: List<Video>
)
