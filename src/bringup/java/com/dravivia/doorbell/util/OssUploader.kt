// Bring-up placeholder: OssUploader comes into the build with its own issue.
package com.dravivia.doorbell.util

import android.content.Context
import android.net.Uri
import java.io.File

class OssUploader(private val context: Context, private val uri: Uri) {
    fun uploadFile(file: File, objectKey: String): String = ""

    fun uploadLogFile(picPath: String): String = ""
}
