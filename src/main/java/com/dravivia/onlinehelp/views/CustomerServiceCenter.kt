package com.dravivia.onlinehelp.views

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import app.net.callback.ApiCallback
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.util.OssUploader
import com.dravivia.doorbell.widget.LoadingDialog
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.Random

class CustomerServiceCenter {
    /**
     * The chat message is sent only if the page is still alive when uploadPicture returns.
     */
    class UploadImageTask(var filePath: String?, var center: CustomerServiceCenter, var uri: Uri): () -> Unit {
        override fun invoke() {
            // Uploads the picture as "<date>/<prefix>_<time><ext>" and posts its URL as an img[...] chat message
            val imagePath = filePath
            val fileName = File(imagePath).getName()
            // The extension runs from the first dot, so "a.b.JPG" gives ".b.jpg". A name without a
            // dot makes substring throw.
            var ext = fileName!!.substring(fileName!!.indexOf("."))
            // Locale.US keeps lowercasing independent of the device language.
            ext = ext!!.toLowerCase(Locale.US)
            val random: Random = Random()
            var uuid: String = FileUtils.getPrefix(DoorbellApplication.mCurrentUid)
            // Adds up to 9999 to the millisecond clock to reduce name clashes. For example, time
            // 5000 plus random 42 gives the suffix 5042.
            val name = center.dateFormat!!.format(Date())+"/" + uuid+"_"+(System.currentTimeMillis()+random.nextInt(10000))
            val imageName = name + ext
            val uploader = OssUploader(center, uri)
            uploader.uploadPicture(imagePath, imageName)
            // The URL is built from imageName locally, not taken from the upload result.
            var fileUrl: String = "https://image-store.example/"+imageName
            var imgMsg = "img["+fileUrl+"]"


            if(!center.isPageDestroyed) {
                Thread.sleep(20)
                if(!TextUtils.isEmpty(imgMsg) && !imgMsg.trim().isEmpty()) {
                    center.presenter.sendMessage(center.messageType, imgMsg)
                }
            }
        }
    }

    /**
     * Views are only touched inside runOnUiThread, so onProgress may be called from any thread.
     */
    class UploadProgressBarListener(private var center: CustomerServiceCenter) : OssUploader.ProgressListener {
        private fun updateUploadProgress(center: CustomerServiceCenter, progress: Int) {
            var progressBar : ProgressBar = center!!.uploadProgressBar
            progressBar!!.setProgress(progress.toInt())
            var percentageText : TextView = center.uploadProgressTV
            percentageText!!.setText(progress.toString() + "%")

        }

        private fun dismissProgressDialog(center: CustomerServiceCenter) {
            if (center.photoDialog != null && center.photoDialog!!.isShowing()) {
                center.photoDialog!!.dismiss()
            }
        }

        override fun onProgress(progress: Int) {
            center!!.runOnUiThread(Runnable { updateUploadProgress(center, progress) })
            // At 100 the dialog stays up for 1000 ms, so the full value is shown before it closes.
            if (progress == 100) {
                center!!.handler.postDelayed(Runnable {
                    dismissProgressDialog(center)
                }, 1000)
            }
        }

    }

    /**
     * Behaves the same as UploadProgressBarListener: it drives uploadProgressBar and closes
     * photoDialog.
     */
    class UploadProgressTextListener(private var center: CustomerServiceCenter) : OssUploader.ProgressListener {
        private fun updateUploadProgress(center: CustomerServiceCenter, progress: Int) {
            var progressBar : ProgressBar = center!!.uploadProgressBar
            progressBar!!.setProgress(progress.toInt())
            var percentageText : TextView = center.uploadProgressTV
            percentageText!!.setText(progress.toString() + "%")

        }

        private fun dismissProgressDialog(center: CustomerServiceCenter) {
            if (center.photoDialog != null && center.photoDialog!!.isShowing()) {
                center.photoDialog!!.dismiss()
            }
        }

        override fun onProgress(progress: Int) {
            center!!.runOnUiThread(Runnable { updateUploadProgress(center, progress) })
            if (progress == 100) {
                center!!.handler.postDelayed(Runnable {
                    dismissProgressDialog(center)
                }, 1000)
            }
        }

    }

    /**
     * On success, promotion is stored in mPromotionType and broadcast under mPromotionAction as
     * the "promotion" extra.
     */
    class PromotionCallback(private var promotion: Int, private var center: CustomerServiceCenter) : ApiCallback {
        private fun refreshPromotionState(center: CustomerServiceCenter) {
            // Type 0 hides the promotion row. Otherwise the switch is unchecked and the row is
            // shown only when messageType is 2.
            if(DoorbellApplication.mPromotionType == 0) {
                center.findViewById<LinearLayout>(R.id.promotion_layout).setVisibility(View.GONE)
            } else {
                center.findViewById<Switch>(R.id.promotion_sw).setChecked(false)
                if(center.messageType == 2) {
                    center.findViewById<LinearLayout>(R.id.promotion_layout).setVisibility(View.VISIBLE)
                }
            }
            center.messageForAdvertiseAdapter.notifyDataSetChanged()
            LoadingDialog.dismiss()
        }

        private fun postRefreshDelayed(center: CustomerServiceCenter) {
            // Handler() binds to the calling thread's Looper, which is why it is created inside
            // runOnUiThread.
            Handler().postDelayed({
                refreshPromotionState(center)
            }, 1000);
        }

        private fun showPromotionFailure(center: CustomerServiceCenter) {
            LoadingDialog.dismiss()
            Toast.makeText(center, R.string.update_promotion_failed, Toast.LENGTH_SHORT).show()
        }

        override fun onResult(type: Int, result: Any?) {
            if(type == 0) {
                // The new value is stored and broadcast before the UI refresh, so receivers
                // already see it.
                DoorbellApplication.mPromotionType = promotion
                var action: String = DoorbellApplication.mPromotionAction
                val i = Intent(action)
                i.putExtra("promotion", promotion)
                center.sendBroadcast(i)

                center.runOnUiThread(Runnable {
                    postRefreshDelayed(center)
                })
            } else {
                center.runOnUiThread(Runnable {
                    showPromotionFailure(center)
                })
            }
        }

    }

    class UploadDialogListener(private var center: CustomerServiceCenter) : OssUploader.ProgressListener {
        private fun updateUploadDialogProgress(center: CustomerServiceCenter, progress: Int) {
            // Offsets this stage by 100, so progress 40 is stored as 140.
            center.uploadProgressValue = progress + 100
            center.refreshUploadProgress(center.uploadProgressMax)
        }

        private fun dismissUploadDialog(center: CustomerServiceCenter) {
            if(center.uploadDialog != null && center.uploadDialog!!.isShowing()) {
                center.uploadDialog!!.dismiss()
                // The value resets to 0 only when the dialog was actually showing.
                center.uploadProgressValue = 0
            }
        }

        override fun onProgress(progress: Int) {
            center!!.runOnUiThread(Runnable { updateUploadDialogProgress(center, progress) })
            if (progress == 100) {
                center!!.handler.postDelayed(Runnable {
                    dismissUploadDialog(center)
                }, 1000)
            }
        }

    }
}
