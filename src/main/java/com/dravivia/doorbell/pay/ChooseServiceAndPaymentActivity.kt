/*
 * Shows a screen with two independent groups of tappable rows: three goods rows tied to 7, 15 and
 * 30 days, and four service-time rows tied to 30, 90, 180 and 365 days. In each group, a row's
 * click handler shows that row's check image, hides the others in the group, and passes its day
 * count to selectGoodsDays or selectServiceDays. The two groups never touch each other, so one
 * check from each can show at once. The left button finishes the activity.
 */
package com.dravivia.doorbell.pay

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dravivia.doorbell.R
import com.dravivia.doorbell.common.BaseActivity

class ChooseServiceAndPaymentActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigning, rather than or-ing in the flag, clears any other system UI flags already set
        // on the decor view.
        window.decorView.systemUiVisibility = ( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR )
        setContentView(R.layout.activity_choose_service_and_payment)

        val title = findViewById<TextView>(R.id.activity_title)
        title.text = "Cloud Storage Service "
        // finish() is called with no setResult, so a caller waiting for a result gets
        // RESULT_CANCELED.
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener {
            finish()
        }

        // Each handler sets every image in its group, so the outcome does not depend on the
        // earlier choice. For example, tapping row 1 leaves image 1 VISIBLE and images 2 and 3
        // GONE, then calls selectGoodsDays(7). A new row needs a GONE line in every other handler
        // of its group, or two checks can show.
        findViewById<RelativeLayout>(R.id.goods_views_level_1).setOnClickListener{
            findViewById<ImageView>(R.id.goods_views_level_1_img).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.goods_views_level_2_img).visibility = View.GONE
            findViewById<ImageView>(R.id.goods_views_level_3_img).visibility = View.GONE
            selectGoodsDays(7)
        }
        findViewById<RelativeLayout>(R.id.goods_views_level_2).setOnClickListener {
            findViewById<ImageView>(R.id.goods_views_level_1_img).visibility = View.GONE
            findViewById<ImageView>(R.id.goods_views_level_2_img).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.goods_views_level_3_img).visibility = View.GONE
            selectGoodsDays(15)
        }
        findViewById<RelativeLayout>(R.id.goods_views_level_3).setOnClickListener {
            findViewById<ImageView>(R.id.goods_views_level_1_img).visibility = View.GONE
            findViewById<ImageView>(R.id.goods_views_level_2_img).visibility = View.GONE
            findViewById<ImageView>(R.id.goods_views_level_3_img).visibility = View.VISIBLE
            selectGoodsDays(30)
        }

        // This group works like the goods group. For example, tapping service row 3 and then goods
        // row 2 leaves both of those images visible and calls selectServiceDays(180), then
        // selectGoodsDays(15).
        findViewById<RelativeLayout>(R.id.service_time_views_level_1).setOnClickListener{
            findViewById<ImageView>(R.id.service_time_views_level_1_img).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.service_time_views_level_2_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_3_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_4_img).visibility = View.GONE
            selectServiceDays(30)
        }
        findViewById<RelativeLayout>(R.id.service_time_views_level_2).setOnClickListener {
            findViewById<ImageView>(R.id.service_time_views_level_1_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_2_img).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.service_time_views_level_3_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_4_img).visibility = View.GONE
            selectServiceDays(90)
        }
        findViewById<RelativeLayout>(R.id.service_time_views_level_3).setOnClickListener {
            findViewById<ImageView>(R.id.service_time_views_level_1_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_2_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_3_img).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.service_time_views_level_4_img).visibility = View.GONE
            selectServiceDays(180)
        }
        findViewById<RelativeLayout>(R.id.service_time_views_level_4).setOnClickListener {
            findViewById<ImageView>(R.id.service_time_views_level_1_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_2_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_3_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_4_img).visibility = View.VISIBLE
            selectServiceDays(365)
        }
    }

    fun selectGoodsDays(days: Int) {

    }

    fun selectServiceDays(days: Int) {

    }
}
