/*
 * Uploads files to an Alibaba Cloud OSS bucket and returns a presigned URL for the stored object.
 * Each instance builds one OSSClient from the region and STS credentials in ServerConfig. It also
 * keeps the uri given at construction, which supplies the body for every upload except
 * uploadPicture. uploadPicture and uploadPictureWithProgress block until the put finishes, the
 * latter reporting percent through ProgressListener; uploadLogFile and uploadFile start an
 * asynchronous put whose callback deletes the local file on success. Every method presigns its URL
 * for 315,360,000 seconds, the product 10*365*24*60*60.
 */
package com.dravivia.doorbell.util

import android.content.Context
import android.net.Uri
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.widget.DeviceInfo
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

class OssUploader(private val context: Context, private val uri: Uri) {
    private val bucket = ServerConfig.oss_bucket
    /**
     * Credentials are read from ServerConfig once, here, so reassigning those fields later does
     * not reach an existing instance.
     */
    private val ossClient = OSSClient(context, ServerConfig.oss_region, 
        OSSStsTokenCredentialProvider(
            ServerConfig.accessKeyId,  // AccessKeyId
            ServerConfig.accessKeySecret,     // AccessKeySecret
            ServerConfig.securityToken       // SecurityToken
        ))

    /**
     * Gives the yyyyMMdd prefix of log object keys; Locale.US keeps the digits ASCII.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

    interface ProgressListener {
        fun onProgress(progress: Int)
    }

    /**
     * Converts the SDK's byte counts into a whole percent for the listener.
     */
    private class ProgressCallbackAdapter(
        private val listener: ProgressListener
    ) : OSSProgressCallback<PutObjectRequest> {
        override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
            // For 512 of 2048 bytes this is 25; a totalSize of 0 throws ArithmeticException from
            // the Long division.
            val progress = (currentSize * 100 / totalSize).toInt()
            listener.onProgress(if (progress <= 100) progress else 100)
        }
    }

    /**
     * Used by uploadFile: success deletes the File passed there, while failure only logs and
     * leaves the file in place.
     */
    private class FileUploadCallback(
        private val file: File
    ) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
        override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
            // Delete file after successful upload
            if (file.exists()) {
                file.delete()
            }
        }

        override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
            // The service error message is used when present; otherwise the client error message
            // is logged.
            Logger.e("uploadLogToOSS", "onFailure:" + (serviceException?.message ?: clientException?.message))
        }
    }

    /**
     * Used by uploadLogFile; deletes by path, and File.delete simply returns false when nothing is
     * there.
     */
    private class LogUploadCallback(
        private val path: String
    ) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
        override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
            // Delete file after successful upload
            val uploadFile = File(path)
            uploadFile.delete()
        }

        override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
            Logger.e("uploadLogToOSS", "onFailure:" + (serviceException?.message ?: clientException?.message))
        }
    }

    /**
     * Matches suffixes case-insensitively, so it accepts either a full path or an extension such
     * as ".LOG"; any unmatched suffix falls back to image/jpeg.
     */
    private fun getMimeType(fileName: String): String {
        return when {
            fileName.endsWith(".bmp", true) -> "image/bmp"
            fileName.endsWith(".gif", true) -> "image/gif"
            fileName.endsWith(".jpeg", true) || fileName.endsWith(".jpg", true) -> "image/jpeg"
            fileName.endsWith(".png", true) -> "image/png"
            fileName.endsWith(".html", true) -> "text/html"
            fileName.endsWith(".txt", true) -> "text/plain"
            fileName.endsWith(".log", true) -> "text/plain"
            fileName.endsWith(".vsd", true) -> "application/vnd.visio"
            fileName.endsWith(".pptx", true) || fileName.endsWith(".ppt", true) -> "application/vnd.ms-powerpoint"
            fileName.endsWith(".docx", true) || fileName.endsWith(".doc", true) -> "application/msword"
            fileName.endsWith(".xml", true) -> "text/xml"
            else -> "image/jpeg" // Default to image/jpeg
        }
    }

    /**
     * Reads the compressed copy from DeviceInfo.compressPicture into memory and puts it
     * synchronously; a failed put throws before uploadReady is set or a URL is made.
     */
    @Throws(ClientException::class, ServiceException::class, IOException::class)
    fun uploadPicture(picPath: String, objectKey: String): String {
        val file = File(picPath)
        val compressFile = DeviceInfo.compressPicture(picPath)
        val fileName = file.name
        val contentResolver = context.applicationContext.contentResolver
        val inputStream: InputStream = FileInputStream(compressFile)
        // use closes the stream even when reading fails; the whole compressed file is held in
        // memory for the request.
        val data = inputStream.use { it.readBytes() }
        
        val meta = ObjectMetadata().apply {
            // The size of the compressed bytes is taken as the content length.
            contentLength = data.size.toLong()
            cacheControl = "no-cache"
            setHeader("Pragma", "no-cache")
            // The type follows the bytes sent: compressPicture writes a JPEG unless it falls back
            // to the picture itself.
            contentType = getMimeType(compressFile)
            // inline asks a browser to show the object rather than download it, with the object
            // key as filename.
            contentDisposition = "inline;filename=$objectKey"
        }

        // The object body is the compressed picture read above.
        val por = PutObjectRequest(bucket, objectKey, data, meta)
        ossClient.putObject(por)
        DoorbellApplication.uploadReady = true
        Logger.d(">><<<", ossClient.presignConstrainedObjectURL(bucket, objectKey, 10 * 365 * 24 * 60 * 60.toLong()))
        return ossClient.presignConstrainedObjectURL(bucket, objectKey, 10 * 365 * 24 * 60 * 60.toLong())
    }

    /**
     * Checks that picPath exists and takes its extension, but the bytes sent come from the
     * constructor's uri; returns "" when the path is missing.
     */
    fun uploadLogFile(picPath: String): String {
        val file = File(picPath)
        if (!file.exists()) {
            return ""
        }
        val fileName = file.name
        // Takes the text from the last dot, e.g. "app.LOG" gives ".log"; a name with no dot makes
        // lastIndexOf return -1 and substring throw.
        val extensionName = fileName.substring(fileName.lastIndexOf(".")).lowercase(Locale.US)
        // The key is android_logs/, the log folder name, then the date and a number: current
        // millis plus a random 0 to 9999, added rather than joined.
        val newFilePath = "android_logs/${DoorbellApplication.mLogFolderName}/${dateFormat.format(Date())}${System.currentTimeMillis() + Random().nextInt(10000)}$extensionName"
        val contentResolver = context.applicationContext.contentResolver
        // openInputStream can return null, which !! turns into a NullPointerException; the stream
        // only sizes the content and is closed before the put starts.
        val inputStream: InputStream = contentResolver.openInputStream(uri)!!
        
        val meta = ObjectMetadata().apply {
            contentLength = inputStream.available().toLong()
            cacheControl = "no-cache"
            setHeader("Pragma", "no-cache")
            contentType = getMimeType(extensionName)
            contentDisposition = "inline;filename=$newFilePath"
        }

        val por = PutObjectRequest(bucket, newFilePath, uri, meta)
        inputStream.close()
        // The put runs in the background and this method returns at once, so the URL can be handed
        // out before the object exists.
        ossClient.asyncPutObject(por, LogUploadCallback(picPath))
        Logger.d(">><<<", ossClient.presignConstrainedObjectURL(bucket, newFilePath, 10 * 365 * 24 * 60 * 60.toLong()))
        return ossClient.presignConstrainedObjectURL(bucket, newFilePath, 10 * 365 * 24 * 60 * 60.toLong())
    }

    /**
     * Same flow as uploadLogFile with a caller-chosen key; FileUploadCallback deletes file after a
     * successful put.
     */
    @Throws(ClientException::class, IOException::class)
    fun uploadFile(file: File, objectKey: String): String {
        if (!file.exists()) {
            return ""
        }
        val fileName = file.name
        val extensionName = fileName.substring(fileName.lastIndexOf(".")).lowercase(Locale.US)
        val contentResolver = context.applicationContext.contentResolver
        val inputStream: InputStream = contentResolver.openInputStream(uri)!!
        
        val meta = ObjectMetadata().apply {
            contentLength = inputStream.available().toLong()
            cacheControl = "no-cache"
            setHeader("Pragma", "no-cache")
            contentType = getMimeType(extensionName)
            contentDisposition = "inline;filename=$objectKey"
        }

        val por = PutObjectRequest(bucket, objectKey, uri, meta)
        inputStream.close()
        ossClient.asyncPutObject(por, FileUploadCallback(file))
        Logger.d(">><<<", ossClient.presignConstrainedObjectURL(bucket, objectKey, 10 * 365 * 24 * 60 * 60.toLong()))
        return ossClient.presignConstrainedObjectURL(bucket, objectKey, 10 * 365 * 24 * 60 * 60.toLong())
    }

    /**
     * Like uploadFile but synchronous and without deleting anything; picPath only supplies the
     * extension and is not checked for existence.
     */
    @Throws(ClientException::class, ServiceException::class, IOException::class)
    fun uploadPictureWithProgress(picPath: String, objectKey: String, ossCallBack: ProgressListener): String {
        val file = File(picPath)
        val fileName = file.name
        val extensionName = fileName.substring(fileName.lastIndexOf(".")).lowercase(Locale.US)
        val contentResolver = context.applicationContext.contentResolver
        val inputStream: InputStream = contentResolver.openInputStream(uri)!!
        
        val meta = ObjectMetadata().apply {
            contentLength = inputStream.available().toLong()
            cacheControl = "no-cache"
            setHeader("Pragma", "no-cache")
            contentType = getMimeType(extensionName)
            contentDisposition = "inline;filename=$objectKey"
        }

        val por = PutObjectRequest(bucket, objectKey, uri, meta)
        inputStream.close()
        // Set before putObject so the SDK reports progress for this request through
        // ProgressCallbackAdapter.
        por.progressCallback = ProgressCallbackAdapter(ossCallBack)
        ossClient.putObject(por)
        Logger.d(">><<<", ossClient.presignConstrainedObjectURL(bucket, objectKey, 10 * 365 * 24 * 60 * 60.toLong()))
        return ossClient.presignConstrainedObjectURL(bucket, objectKey, 10 * 365 * 24 * 60 * 60.toLong())
    }
}
