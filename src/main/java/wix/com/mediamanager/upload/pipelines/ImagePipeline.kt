/*
 * Shrinks an editable image that is not already in the temp dir so that its long edge fits
 * imagePipelineConfig.requestedLongEdge, and writes the result under the config's cacheDir plus
 * WIX_CACHE_COMPRESS_DIR. apply is the public entry point: it computes target dimensions, prepares
 * the output directory, runs the Resizer and hands the outcome to checkReturnResult.
 * checkReturnResult changes and returns the same MediaThumbedItem that was passed in. If the
 * resize throws, the item comes back unchanged.
 */
package wix.com.mediamanager.upload.pipelines

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import me.echodev.resizer.Resizer
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.commons.extensions.scaleDownImageDimensions
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem

class ImagePipeline (val context : Context,
                     private val imagePipelineConfig : ImagePipelineConfig
                     = ImagePipelineConfig.createConfig(context)){


    companion object {
        private val TAG = "ImagePipeline"
        const val WIX_CACHE_COMPRESS_DIR = "/.Wix/compressed"
    }

    fun apply(t: MediaThumbedItem): MediaThumbedItem {
        // Only items with isEditable exactly true and isInWixTempDir exactly false are resized;
        // every other combination goes to the else branch and is returned as is.
        if(t.isEditable == true && t.isInWixTempDir == false){

            val fileName = t.asFile().extension
            // Only lowercase jpg or jpeg keep JPEG output; every other extension, including
            // uppercase ones, is written as PNG.
            val isJpeg = fileName == "jpg" || fileName == "jpeg"

            // Target dimensions come from the item's stored width and height, not from the resized
            // file, and they are applied only if the resize succeeds.
            val (newWidth, newHeight) = calculateNewDims(t)

            // Start resize and swap uri with new path
            var endPath = checkTmpDirAndCreateFile(t)
            var res = true
            try{
                val resizer: Resizer = Resizer(context)
                resizer.setSourceImage(t.asFile())
                resizer.setQuality(imagePipelineConfig.quality)
                resizer.setOutputFormat(if(isJpeg) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG)
                resizer.setOutputDirPath(imagePipelineConfig.cacheDir.absolutePath + WIX_CACHE_COMPRESS_DIR)
                resizer.setOutputFilename(t.asFile().nameWithoutExtension)
                resizer.setTargetLength(imagePipelineConfig.requestedLongEdge)

                // Replaces the pre-built path; the output directory set above is the same one
                // checkTmpDirAndCreateFile created.
                endPath = resizer.getResizedFile()

                log("Image resize done successfully", fileName = TAG)
            }
            catch (ex : Exception) {
                log("Image resize failed due to ${ex.suppressed}",true, fileName = TAG)
                res = false;
            }



            // Check if Returned item was supposed to reach the server in a different name (the editUri)
            //if yes the new compressed Uri must be returned on that place (the path)
            // if not just use the normal way
            return checkReturnResult(res,t, endPath, newWidth, newHeight)

        }
        else
        {
            log("No need for scale down image , Editable:${t.isEditable}, inTemp:${t.isInWixTempDir}", fileName = TAG)
            return t;
        }
    }



    /**
     * Writes the new path to editedUri when one exists, so the edited copy is the one replaced,
     * and otherwise to uri; when r is false nothing is changed.
     */
    private fun checkReturnResult(r: Boolean,t : MediaThumbedItem, endPath: File, newWidth: Int, newHeight: Int) : MediaThumbedItem{
        if(r){
            if(t.editedUri != null){
                t.editedUri = endPath.absolutePath
            }
            else{
                t.uri = endPath.absolutePath
            }
            t.width = newWidth
            t.height = newHeight
        }
        return t;
    }



    private fun checkTmpDirAndCreateFile(t: MediaThumbedItem) : File {
        val cacheDir = File(imagePipelineConfig.cacheDir.absolutePath + WIX_CACHE_COMPRESS_DIR)
        if(!cacheDir.exists()){
            cacheDir.mkdirs()
        }


        return File(cacheDir,t.asFile().name)
    }


    private fun calculateNewDims(t : MediaThumbedItem) : Pair<Int,Int> {
        return scaleDownImageDimensions(t.width,t.height, imagePipelineConfig.requestedLongEdge)
    }


}
