/*
 * Sends the text typed on this screen to the server as feedback and reports the outcome with
 * toasts. onSendClick ignores empty text. submitFeedback calls DoorbellServerApi and, on the main
 * thread, closes the loading dialog and maps the response's resultCode to one of three messages.
 * Only success closes the screen.
 */
package com.dravivia.doorbell.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi
import com.dravivia.doorbell.R
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.widget.LoadingDialog
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class FeedbackActivity : BaseActivity() {
    private fun submitFeedback(feedBack: String) {
        DoorbellServerApi.getInstance().submitFeedback(this, feedBack, object : ApiCallback {
            override fun onResult(i: Int, o: Any?) {
                runOnUiThread {
                    // Dismissed first, so it closes whatever the outcome.
                    LoadingDialog.dismiss()
                    if (i == 0) {
                        try {
                            // For code 0 the payload is cast to a JSONObject.
                            val jsonObject = o as JSONObject
                            Logger.log("feedback", jsonObject.toString())
                            // resultCode 0 means success and finish, 10030 gets its own message,
                            // and a missing or other code gets the generic failure. has() is
                            // checked first, so getInt never meets an absent key.
                            if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0) {
                                Toast.makeText(this@FeedbackActivity, 2131821298, Toast.LENGTH_LONG).show()
                                finish()
                            } else if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 10030) {
                                Toast.makeText(this@FeedbackActivity, 2131820888, Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(this@FeedbackActivity, 2131821083, Toast.LENGTH_LONG).show()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    } else {
                        Toast.makeText(this@FeedbackActivity, 2131821083, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onSendClick(v: View) {
        val feedback = findViewById<EditText>(R.id.et_feedback).text.toString()
        // Empty input sends no request and shows no message.
        if (!TextUtils.isEmpty(feedback)) {
            submitFeedback(feedback)
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492928)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        findViewById<TextView>(R.id.activity_title).text = resources.getText(2131820893)
        // The right button gets its text but is hidden below; sending goes through feedback_send.
        findViewById<Button>(R.id.btn_right).text = resources.getText(2131820891)
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { v: View -> onBackClick(v) }
        findViewById<Button>(R.id.btn_right).visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.feedback_send).setOnClickListener { v: View -> onSendClick(v) }
    }
}
