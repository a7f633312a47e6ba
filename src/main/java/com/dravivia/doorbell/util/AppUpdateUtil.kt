/*
 * Checks the server for a newer app version on a background coroutine and reports it through
 * UpdateCallback. startWork launches fetchVersionInfo on GlobalScope with Dispatchers.IO and keeps
 * the Job in mJob for cancelWork. fetchVersionInfo requests version info through DoorbellServerApi
 * and parses the JSON answer. When the installed version name converts to an integer, it compares
 * segment by segment with isNewerVersion; otherwise it repeats the request and compares
 * dot-stripped integers. The callback fires only for a newer version whose is_toast is 1.
 */
package com.dravivia.doorbell.util

import android.content.Context
import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi
import com.dravivia.doorbell.DoorbellApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class AppUpdateUtil {
    val tag = "APPUpdateUtil"
    lateinit var mJob: Job

    interface UpdateCallback {
        fun onUpdateAvailable(version: String, content: String)
    }

    private fun fetchVersionInfo(context: Context, updateCallback: UpdateCallback) {
        // This default stays in effect when the conversion below throws, and the fallback branch
        // then compares against it.
        var currentVersionInt = 281
        try {
            val currentVersion = DoorbellApplication.mCurrentAPKVersionName
            // For "2.8.1" this gives 281; a name with any non-digit besides dots, such as
            // "2.8.1-beta", throws NumberFormatException and sends control to the catch.
            currentVersionInt = currentVersion.replace(".", "").toInt()
            DoorbellServerApi.getInstance().getVersionInfo(context, object : ApiCallback {
                override fun onResult(errno: Int, data: Any?) {
                    if (errno == 0) {
                        val responseStr = data.toString()
                        try {
                            val jsonObject = JSONObject(responseStr)
                            val fullVersion = jsonObject.getString("version")
                            // Only a value with exactly two parts around "@" is read, e.g.
                            // "2.9.0@x" gives "2.9.0"; a value with no "@" or with several is
                            // ignored.
                            val versionParts = fullVersion.split("@").toTypedArray()
                            if (versionParts.size == 2) {
                                val versionNew = versionParts[0].replace(".", "").toInt()
                                val content = jsonObject.getString("content")
                                val isToast = jsonObject.getInt("is_toast")
                                // If is_force is absent or not an int, getInt throws JSONException
                                // and no update is reported.
                                jsonObject.getInt("is_force")
                                Logger.d(tag, "versionNew=$versionNew currentVersionInt=$currentVersionInt content:$content")
                                // Only a strictly higher version with is_toast equal to 1 reports
                                // an update.
                                if (isNewerVersion(versionParts[0], currentVersion) && isToast == 1) {
                                    updateCallback.onUpdateAvailable(versionParts[0], content)
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                }
            })
        } catch (e: Exception) {
            // Reached when anything in the try above throws, such as the version-name conversion;
            // the request is then sent again, with the integer comparison below.
            Logger.d(tag, "\u4ece\u8c37\u6b4c\u53d6\u7248\u672c\u4fe1\u606f\u5f02\u5e38\uff0c\u7ee7\u7eed\u4ece\u63a5\u53e3\u53d6\uff0ce.message=${e.message}")
            DoorbellServerApi.getInstance().getVersionInfo(context, object : ApiCallback {
                override fun onResult(errno: Int, data: Any?) {
                    if (errno == 0) {
                        val responseStr = data.toString()
                        try {
                            val jsonObject = JSONObject(responseStr)
                            val fullVersion = jsonObject.getString("version")
                            val versionParts = fullVersion.split("@").toTypedArray()
                            if (versionParts.size == 2) {
                                val versionNew = versionParts[0].replace(".", "").toInt()
                                val content = jsonObject.getString("content")
                                val isToast = jsonObject.getInt("is_toast")
                                jsonObject.getInt("is_force")
                                Logger.d(tag, "versionNew=$versionNew currentVersionInt=$currentVersionInt content:$content")
                                // Versions compare as dot-stripped integers here, e.g. "2.9.0"
                                // becomes 290, which beats the default 281 and reports if is_toast
                                // is 1.
                                if (versionNew > currentVersionInt && isToast == 1) {
                                    updateCallback.onUpdateAvailable(versionParts[0], content)
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                }
            })
        }
    }

    /**
     * Compares dotted versions numerically segment by segment, treating a missing segment as 0:
     * "2.10" against "2.9.1" returns true at 10 > 9, and "2.9" against "2.9.0" returns false as
     * equal. A non-numeric segment throws NumberFormatException, which the catch in the calling
     * callback prints.
     */
    private fun isNewerVersion(newVersion: String, currentVersion: String): Boolean {
        val newParts = newVersion.split(".").map { it.toInt() }
        val currentParts = currentVersion.split(".").map { it.toInt() }
        for (i in 0 until maxOf(newParts.size, currentParts.size)) {
            val n = newParts.getOrElse(i) { 0 }
            val c = currentParts.getOrElse(i) { 0 }
            if (n != c) return n > c
        }
        return false
    }

    /**
     * Each call overwrites mJob, so cancelWork reaches only the latest job; GlobalScope ties the
     * job to no lifecycle.
     */
    fun startWork(context: Context, updateAPPCallback: UpdateCallback) {
        mJob = GlobalScope.launch(Dispatchers.IO) {
            fetchVersionInfo(context, updateAPPCallback)
        }
    }

    /**
     * mJob is lateinit, so calling this before startWork throws
     * UninitializedPropertyAccessException.
     */
    fun cancelWork() {
        if (mJob.isActive) {
            mJob.cancel()
        }
    }
}
