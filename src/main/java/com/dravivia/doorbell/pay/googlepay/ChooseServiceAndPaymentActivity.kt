/*
 * Runs a screen for picking one of three goods options and one of four service-time options, with
 * each option shown as a tappable row. Tapping a row shows its check image, hides the other checks
 * in the same group and stores that option's day count in goodsDays or serviceDays. The two groups
 * are separate, so a tap in one group never changes the other group's check or value. The back
 * button only finishes the activity.
 */
package com.dravivia.doorbell.pay.googlepay

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dravivia.doorbell.R
import com.dravivia.doorbell.util.BaseActivity

class ChooseServiceAndPaymentActivity : BaseActivity() {

    /**
     * Starts at 7, the same value selectGoodsLevel1 sets, so it holds the first goods option's
     * days before any tap.
     */
    private var goodsDays: Int = 7
    /**
     * Starts at 30, the same value selectServiceTimeLevel1 sets, so it holds the first
     * service-time option's days before any tap.
     */
    private var serviceDays: Int = 30

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The light-status-bar flag makes the status bar draw dark icons, to suit a light screen
        // background.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.choose_service_layout)

        findViewById<TextView>(R.id.activity_title).text = "Cloud Storage Service "
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener{ this.onCloseClicked(it) }

        // Each goods row has its own selector, and these three selectors touch only the
        // goods_views images and goodsDays.
        findViewById<RelativeLayout>(R.id.goods_views_level_1).setOnClickListener { this.selectGoodsLevel1(it) }
        findViewById<RelativeLayout>(R.id.goods_views_level_2).setOnClickListener { this.selectGoodsLevel2(it) }
        findViewById<RelativeLayout>(R.id.goods_views_level_3).setOnClickListener { this.selectGoodsLevel3(it) }

        // Each service-time row has its own selector, and these four selectors touch only the
        // service_time_views images and serviceDays.
        findViewById<RelativeLayout>(R.id.service_time_views_level_1).setOnClickListener { this.selectServiceTimeLevel1(it) }
        findViewById<RelativeLayout>(R.id.service_time_views_level_2).setOnClickListener { this.selectServiceTimeLevel2(it) }
        findViewById<RelativeLayout>(R.id.service_time_views_level_3).setOnClickListener { this.selectServiceTimeLevel3(it) }
        findViewById<RelativeLayout>(R.id.service_time_views_level_4).setOnClickListener { this.selectServiceTimeLevel4(it) }
    }


    private fun onCloseClicked(view: View) {
        finish()
    }


    /**
     * Each selector sets every check image in its group and does not track the earlier choice, so
     * exactly one check shows whatever the tap order. GONE also removes the hidden image from the
     * layout.
     */
    private fun selectGoodsLevel1(view: View) {
        findViewById<ImageView>(R.id.goods_views_level_1_img).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.goods_views_level_2_img).visibility = View.GONE
        findViewById<ImageView>(R.id.goods_views_level_3_img).visibility = View.GONE
        // The goods levels 1, 2 and 3 map to 7, 15 and 30 days.
        goodsDays = 7
    }
    private fun selectGoodsLevel2(view: View) {
        findViewById<ImageView>(R.id.goods_views_level_1_img).visibility = View.GONE
        findViewById<ImageView>(R.id.goods_views_level_2_img).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.goods_views_level_3_img).visibility = View.GONE
        goodsDays = 15

    }
    private fun selectGoodsLevel3(view: View) {
        findViewById<ImageView>(R.id.goods_views_level_1_img).visibility = View.GONE
        findViewById<ImageView>(R.id.goods_views_level_2_img).visibility = View.GONE
        findViewById<ImageView>(R.id.goods_views_level_3_img).visibility = View.VISIBLE
        goodsDays = 30

    }


    /**
     * The service-time levels 1 to 4 map to 30, 90, 180 and 365 days. For example, tapping level 3
     * and then level 2 leaves only image 2 visible and serviceDays at 90.
     */
    private fun selectServiceTimeLevel1(view: View) {
        findViewById<ImageView>(R.id.service_time_views_level_1_img).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.service_time_views_level_2_img).visibility = View.GONE
        findViewById<ImageView>(R.id.service_time_views_level_3_img).visibility = View.GONE
        findViewById<ImageView>(R.id.service_time_views_level_4_img).visibility = View.GONE
        serviceDays = 30
    }
    private fun selectServiceTimeLevel2(view: View) {
        findViewById<ImageView>(R.id.service_time_views_level_1_img).visibility = View.GONE
        findViewById<ImageView>(R.id.service_time_views_level_2_img).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.service_time_views_level_3_img).visibility = View.GONE
        findViewById<ImageView>(R.id.service_time_views_level_4_img).visibility = View.GONE
        serviceDays = 90

    }
    private fun selectServiceTimeLevel3(view: View) {
        findViewById<ImageView>(R.id.service_time_views_level_1_img).visibility = View.GONE
        findViewById<ImageView>(R.id.service_time_views_level_2_img).visibility = View.GONE
        findViewById<ImageView>(R.id.service_time_views_level_3_img).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.service_time_views_level_4_img).visibility = View.GONE
        serviceDays = 180

    }
    private fun selectServiceTimeLevel4(view: View) {
        findViewById<ImageView>(R.id.service_time_views_level_1_img).visibility = View.GONE
        findViewById<ImageView>(R.id.service_time_views_level_2_img).visibility = View.GONE
        findViewById<ImageView>(R.id.service_time_views_level_3_img).visibility = View.GONE
        findViewById<ImageView>(R.id.service_time_views_level_4_img).visibility = View.VISIBLE
        serviceDays = 365

    }


}
