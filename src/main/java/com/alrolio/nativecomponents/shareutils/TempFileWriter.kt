/*
 * Temporary share file whose backing file is created on construction, with output streams opened
 * onto it.
 */
package com.alrolio.nativecomponents.shareutils

import android.content.Context
import java.io.FileNotFoundException
import java.io.FileOutputStream

class TempFileWriter(context: Context): TempShareFile(context) {
    init {
        openNewTemp()
    }

    @Throws(FileNotFoundException::class)
    fun createWriteStream(): FileOutputStream {
        // Each call opens a fresh stream that overwrites the file.
        return FileOutputStream(mFile)
    }
}
