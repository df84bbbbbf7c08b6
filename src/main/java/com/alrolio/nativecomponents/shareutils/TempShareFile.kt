package com.alrolio.nativecomponents.shareutils

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * TempShareFile
 * Temporary file to be shared with other apps through the FileProvider (this wrapper also handles deletion of the temporary file)
 */
open class TempShareFile(private val mContext: Context) {
    var mFile: File? = null

    private val sharablesDir: File
        get() {
            // Under internal files storage; mkdir's result is ignored since the directory may
            // already exist.
            val result = File(mContext.filesDir.absolutePath, EXTERNAL_SHARED_PATH);
            result.mkdir();
            return result;
        }

    /**
     * Delete temporary file
     *
     * @return true if the file was deleted, false otherwise
     */
    fun delete(): Boolean {
        try {
            // Throws if no file is open; mFile is cleared either way so openNewTemp can run again.
            return mFile!!.delete();
        } finally {
            mFile = null;
        }
    }

    fun getShareUri(): Uri {
        // The authority must match the provider declared for this package with the
        // ".shareutils.fileprovider" suffix.
        return FileProvider.getUriForFile(mContext, mContext.packageName + ".shareutils.fileprovider", mFile!!)
    }

    fun openNewTemp() {
        // One wrapper holds one file at a time; delete it before opening another.
        if (mFile != null) {
            throw IllegalStateException("File already set (" + mFile!!.absolutePath + ")");
        }
        mFile = File.createTempFile(TEMP_PREFIX, TEMP_SUFFIX, sharablesDir);
        // Deletion on exit is only a fallback if delete is never called.
        mFile?.deleteOnExit();
    }

    companion object {
        private const val EXTERNAL_SHARED_PATH: String = "external_shared/"

        private const val TEMP_PREFIX: String = "wixmedia_"
        private const val TEMP_SUFFIX: String = ".jpg"
    }
}
