/*
 * Binds chat messages to one recycled row layout in a RecyclerView and picks, for each message,
 * which panel to show: picture, video, redeemable cloud card, cloud-storage offer, rich-text
 * notice, satisfaction survey, link or plain text. The panel is chosen in a fixed order from
 * content markers in the text and from objects attached to the Message, and most branches hide the
 * panels they don't use because any holder may have shown another kind before. Apart from opening
 * previews, videos and links directly, user actions are handed to the TalkActionListener given at
 * construction. A single one-second Handler tick, started when the first holder is created, lowers
 * an offset that is applied to each message's expiry whenever a countdown clock is bound, and
 * stopCountdowns halts the tick and every registered clock. Selection mode and long-press menus
 * are switched from outside through setSelectMode and setLongPressEnabled.
 */
package app.talk.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.activity.CustomerOnlineActivity
import com.dravivia.doorbell.activity.CustomerServiceADDetailActivity
import com.dravivia.doorbell.activity.PreviewImage
import com.dravivia.doorbell.util.DisplayUtils
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.DeviceInfo
import com.dravivia.doorbell.widget.menu.ActionMenu
import com.dravivia.onlinehelp.bean.CloudStorage
import com.dravivia.onlinehelp.bean.Message
import com.dravivia.onlinehelp.widget.CloudStorageCard
import com.dravivia.onlinehelp.widget.TalkSurvey
import com.dravivia.timeticker.MyClockRedView
import com.dravivia.timeticker.MyClockView
import app.talk.SessionHolder
import app.net.callback.DoorbellServerApi
import org.json.JSONObject
import java.util.Locale

/**
 * The adapter keeps no copy of the message list: talks is read by position on every bind and
 * inside click listeners, and some Message fields (isAsync, survey star and choice) are changed in
 * place here.
 */
class TalkAdapter(
    val talks: ArrayList<Message>,
    private val clickListener: TalkActionListener,
    val activity: Activity
) : RecyclerView.Adapter<TalkAdapter.TalkViewHolder>() {
    /**
     * Every MyClockView started by the offer branch, kept so stopCountdowns can stop them; the
     * contains check keeps a recycled holder's clock from being listed twice, so the list holds at
     * most one clock per holder created.
     */
    private val clocks: ArrayList<MyClockView> = ArrayList()
    /**
     * Every MyClockRedView started by a bind, for stopCountdowns. Nothing is removed, and each
     * holder can add at most two: expiryTime2 and adExpiryTime.
     */
    private val redClocks: ArrayList<MyClockRedView> = ArrayList()
    /**
     * When true, every row shows a check circle that reflects Message.isSelected, and showItemMenu
     * returns at once; it changes only through setSelectMode, which redraws all rows.
     */
    private var selectMode = false
    /**
     * Read on each bind: when true, long-press listeners are attached to the row and the picture,
     * and talkTxt is made non-selectable.
     */
    private var longPressEnabled = false
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that created the
     * adapter; it carries only the countdown tick.
     */
    private val handler = Handler()
    /**
     * Width in pixels available to row content, recomputed in each onCreateViewHolder; the
     * rich-text image is sized from it.
     */
    private var itemWidth = 0
    /**
     * Glide options for the cloud card image, rebuilt in each onCreateViewHolder. RecyclerView
     * always creates a holder before binding it, so the card branch finds it assigned.
     */
    private lateinit var requestOptions: RequestOptions
    /**
     * The repeating tick posted to handler; once startCountdown has set it, further startCountdown
     * calls do nothing.
     */
    private var countdownTask: Runnable? = null
    /**
     * Starts at 0 and drops by one per tick, so it is never positive. Binds pass expiryTime +
     * countdownSeconds * 1000 to a clock: after 45 ticks an expiryTime of 600000 becomes 600000 -
     * 45000 = 555000.
     */
    private var countdownSeconds = 0

    /**
     * The chained calls on requestOptions change that object itself, so their return value is not
     * needed, which is what the lint suppression covers. Every row uses the same layout, since
     * getItemViewType is not overridden and viewType is ignored.
     */
    @SuppressLint("CheckResult")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TalkViewHolder {
        val talkView = LayoutInflater.from(activity).inflate(R.layout.item_doorbell_talk, parent, false)

        requestOptions = RequestOptions()
        requestOptions.placeholder(R.mipmap.bg_ad_card)
                .error(R.mipmap.bg_ad_card)
                .fallback(R.mipmap.bg_ad_card)
        // Screen width minus 30 dp: on a 1080 px screen where dpToPx turns 30 dp into 90 px,
        // itemWidth is 990.
        itemWidth = DisplayUtils.getScreenSize(activity)[0] - DisplayUtils.dpToPx(activity, 30F)
        // Called for every holder created, but the null check inside startCountdown means only the
        // first call posts the tick.
        startCountdown()
        return TalkViewHolder(talkView)
    }

    /**
     * Branch order decides the panel: img[ marker, embed[ marker, redeemable cloud card,
     * cloud-storage offer, rich text with a url, survey, then url[ or device-serial link, else
     * plain text. A message matching several takes the first, so text holding img[ shows as a
     * picture even when it also carries a survey.
     */
    override fun onBindViewHolder(holder: TalkViewHolder, position: Int) {
        // A long press on a text opens the text's menu, on a picture the picture's. These listeners
        // are attached only while longPressEnabled is set.
        if (longPressEnabled) {
            holder.itemViews.setOnLongClickListener {
                val contentTXT = talks[position].contentTXT
                if (holder.talkTxt != null && contentTXT != null && !contentTXT.contains("img[")) {
                    showItemMenu(holder, position)
                }
                true
            }
            holder.talkImage.setOnLongClickListener {
                val contentTXT = talks[position].contentTXT
                // The picture's own menu (delete, select): only for a picture message.
                if (holder.talkTxt != null && contentTXT != null && contentTXT.contains("img[")) {
                    showItemMenu(holder, position)
                }
                true
            }
        }

        // These params objects are changed in place. The one taken from talkTxt is also set on
        // talkTxtLink, and on the left side on pushNotifyLayout and redeemLayout too, so a rule
        // added to it applies to every view sharing it.
        val layoutParams = holder.talkTxt.layoutParams as RelativeLayout.LayoutParams
        val imgParams = holder.personImg.layoutParams as RelativeLayout.LayoutParams
        val imageViewsParams = holder.talkImageViews.layoutParams as RelativeLayout.LayoutParams
        val titleParams = holder.titleName.layoutParams as RelativeLayout.LayoutParams
        val timeParams = holder.timeName.layoutParams as RelativeLayout.LayoutParams
        val dateParams = holder.talksDate.layoutParams as RelativeLayout.LayoutParams
        val satisfyParams = holder.satisfactionSurveyViews.layoutParams as RelativeLayout.LayoutParams
        // A message counts as from the other side when fromName equals neither
        // DoorbellApplication.userName nor SessionHolder.nickname(). Those rows go on the left
        // with the sender name shown; the rest go on the right with it hidden. Each side adds its
        // own alignment rule and removes the opposite one, because a recycled holder can still
        // carry the other side's rules and RelativeLayout would then apply both.
        if (talks[position].fromName != DoorbellApplication.userName && talks[position].fromName != SessionHolder.nickname()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.talkTxt.layoutParams = layoutParams
            holder.talkTxtLink.layoutParams = layoutParams
            holder.talkTxtLink.setBackgroundResource(R.drawable.bg_customer_talk_mine)
            imageViewsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            imageViewsParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.talkImageViews.layoutParams = imageViewsParams

            imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            imgParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.personImg.layoutParams = imgParams
            holder.personImg.setBackgroundResource(R.mipmap.mine_person)
            titleParams.removeRule(RelativeLayout.LEFT_OF)
            titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.item_person_img)
            holder.titleName.layoutParams = titleParams

            // On this side the date sits right of the sender name; on the other side it sits left
            // of it.
            timeParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            dateParams.removeRule(RelativeLayout.LEFT_OF)
            dateParams.addRule(RelativeLayout.RIGHT_OF, R.id.time_name)
            holder.talkTxt.setBackgroundResource(R.drawable.bg_customer_talk_mine)

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            // Only the left-side layout places talkTxt, and the views sharing its params, below
            // delay_layout.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.delay_layout)
            holder.timeName.visibility = View.VISIBLE
            holder.talkTxt.layoutParams = layoutParams
            holder.pushNotifyLayout.layoutParams = layoutParams
            holder.redeemLayout.layoutParams = layoutParams
            satisfyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            satisfyParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.satisfactionSurveyViews.layoutParams = satisfyParams
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.talkTxt.layoutParams = layoutParams
            holder.talkTxt.setBackgroundResource(R.drawable.bg_customer_talk_other)
            holder.talkTxtLink.layoutParams = layoutParams
            holder.talkTxtLink.setBackgroundResource(R.drawable.bg_customer_talk_other)

            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            imgParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.personImg.layoutParams = imgParams
            holder.personImg.setBackgroundResource(R.mipmap.other_person)
            titleParams.removeRule(RelativeLayout.RIGHT_OF)
            titleParams.addRule(RelativeLayout.LEFT_OF, R.id.item_person_img)
            holder.titleName.layoutParams = titleParams

            imageViewsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            imageViewsParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.talkImageViews.layoutParams = imageViewsParams


            timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            dateParams.removeRule(RelativeLayout.RIGHT_OF)
            dateParams.addRule(RelativeLayout.LEFT_OF, R.id.time_name)
            holder.timeName.visibility = View.GONE


            satisfyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            satisfyParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.satisfactionSurveyViews.layoutParams = satisfyParams
        }
        val contentTXT = talks[position].contentTXT
        // The picture address is the text with img[ and every ] removed: img[a/b.jpg] becomes
        // a/b.jpg. replace removes every occurrence of each marker, not only the outer pair.
        if (!TextUtils.isEmpty(contentTXT) && contentTXT.contains("img[")) {
            var picUri = contentTXT.replace("img[", "")
            picUri = picUri.replace("]", "")
            Logger.debug("picUri", picUri)
            Glide.with(activity)
                    .load(picUri)
                    .centerCrop()
                    .into(holder.talkImage)
            holder.talkImageViews.layoutParams = imageViewsParams
            holder.talkImageViews.visibility = View.VISIBLE
            holder.talkTxt.visibility = View.GONE
            holder.talkTxtLink.visibility = View.GONE
            holder.advertiseLayout.visibility = View.GONE

            // A positive expiryTime shows adDelayLayout and runs its clock. Zero or less hides
            // both countdown rows and stops expiryTime2, which another branch may have started on
            // this recycled holder.
            if (talks[position].expiryTime > 0) {
                Glide.with(activity)
                        .load(R.mipmap.ic_access_time)
                        .into(holder.adExpiryClock)
                holder.adDelayLayout.visibility = View.VISIBLE
                if (!redClocks.contains(holder.adExpiryTime)) {
                    redClocks.add(holder.adExpiryTime)
                }
                // Each bind sets the clock to this message's expiry, as a recycled holder may
                // still count down another's.
                holder.adExpiryTime.setDownCountTime(talks[position].expiryTime + countdownSeconds * 1000)
                holder.adExpiryTime.start()
            } else {
                holder.adDelayLayout.visibility = View.GONE
                holder.expiryTime2.stop()
                holder.delayLayout.visibility = View.GONE
                holder.adDelayLayout.visibility = View.GONE
            }

            // The consent row shows only when the message asks for buttons (showButton == 1) and
            // the stored flag for its msgID is not yet true; msgID 42 reads the key
            // CUSTOMER_AGREEN_INFO_MID_42, which defaults to false.
            var isAgree = PrefsUtils.getBoolean(activity, "CUSTOMER_AGREEN_INFO_MID_" + talks[position].msgID, false)
            if (talks[position].showButton == 1 && !isAgree) {
                holder.agreeLayout.visibility = View.VISIBLE
            } else {
                holder.agreeLayout.visibility = View.GONE
            }
            // A tap opens PreviewImage with the stripped address under extra_chat_image_uri.
            holder.talkImage.setOnClickListener {
                val intent = Intent(activity, PreviewImage::class.java)
                intent.putExtra("extra_chat_image_uri", picUri)
                activity.startActivity(intent)
            }
            // The buttons report 0 for agreeNo and 1 for agreeYes, together with the message id;
            // the adapter itself changes neither the row nor the stored flag here.
            holder.agreeNo.setOnClickListener {
                clickListener.onMessageAction(0, talks[position].msgID)
            }
            holder.agreeYes.setOnClickListener {
                clickListener.onMessageAction(1, talks[position].msgID)
            }

            holder.notifySwitchLayout.visibility = View.GONE
            holder.talkImageIn.visibility = View.GONE

            holder.redeemLayout.visibility = View.GONE
            holder.redeemBt.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE

            holder.advertiseSaleLayout.visibility = View.GONE

            holder.satisfactionSurveyViews.visibility = View.GONE
        } else if (!TextUtils.isEmpty(contentTXT) && contentTXT.contains("embed[")) {
            var videoUri = contentTXT.replace("embed[", "")
            videoUri = videoUri.replace("]", "")
            Glide.with(activity)
                    .load(videoUri)
                    .into(holder.talkImage)
            holder.talkImageViews.layoutParams = imageViewsParams
            holder.talkImageViews.visibility = View.VISIBLE
            holder.advertiseLayout.visibility = View.GONE
            holder.talkTxt.visibility = View.GONE
            holder.talkTxtLink.visibility = View.GONE
            holder.advertiseSaleLayout.visibility = View.GONE
            holder.satisfactionSurveyViews.visibility = View.GONE
            holder.agreeLayout.visibility = View.GONE
            if (talks[position].expiryTime > 0) {
                holder.adDelayLayout.visibility = View.VISIBLE
                // As in the image branch, each bind sets the clock to this message's expiry.
                if (!redClocks.contains(holder.adExpiryTime)) {
                    redClocks.add(holder.adExpiryTime)
                }
                holder.adExpiryTime.setDownCountTime(talks[position].expiryTime + countdownSeconds * 1000)
                holder.adExpiryTime.start()
            } else {
                holder.adDelayLayout.visibility = View.GONE
                holder.expiryTime2.stop()
                holder.delayLayout.visibility = View.GONE
                holder.adDelayLayout.visibility = View.GONE
            }

            holder.talkImage.setOnClickListener {
                val uri = Uri.parse(videoUri)
                val intent = Intent(Intent.ACTION_VIEW)
                Logger.error("URI:::::::::", uri.toString())
                intent.setDataAndType(uri, "video/mp4")
                activity.startActivity(intent)
            }
            holder.notifySwitchLayout.visibility = View.GONE
            holder.talkImageIn.visibility = View.VISIBLE
            holder.redeemLayout.visibility = View.GONE
            holder.redeemBt.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
        } else if (talks[position].cloudStorageCard != null && !TextUtils.isEmpty(talks[position].cloudStorageCard.cardId) && talks[position].fromName != DoorbellApplication.userName && talks[position].fromName != SessionHolder.nickname()) {
            holder.talkTxt.visibility = View.GONE
            holder.talkTxtLink.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.advertiseLayout.visibility = View.VISIBLE
            holder.redeemBt.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.purchaseLayout.visibility = View.GONE

            holder.redeemLayout.visibility = View.VISIBLE
            holder.advertiseSaleLayout.visibility = View.GONE
            holder.satisfactionSurveyViews.visibility = View.GONE

            Glide.with(activity)
                    .asDrawable()
                    .load(R.mipmap.ic_access_time)
                    .into(holder.expiryClock)
            val cloudCardList = DoorbellApplication.cloudCardInfos
            val obj = cloudCardList[talks[position].cloudStorageCard.cardId.uppercase(Locale.US)]
            if (obj != null) {
                // parseProduct gives back an empty CloudStorageCard rather than null when the JSON
                // lacks resultCode 0 or a content object, so the card is drawn with whatever
                // fields a new CloudStorageCard holds.
                val cloudInfo = parseProduct(obj, position)
                if (cloudInfo != null) {
                    holder.cardTitle.text = cloudInfo.title
                    holder.cardContent.text = cloudInfo.content
                    val load = Glide.with(activity)
                            .load(cloudInfo.imageUrl)
                    load.apply(requestOptions)
                            .into(holder.cardImage)
                    // Not yet redeemed: the redeem button reports this position and the raw card
                    // id to onCardSelected, and a positive expiryTime runs expiryTime2 in
                    // delayLayout. Redeemed: the redeemed mark replaces the button and the clock
                    // stops.
                    if (!cloudInfo.isRedeemed) {
                        holder.redeemBt.visibility = View.VISIBLE
                        holder.redeemedLayout.visibility = View.GONE
                        holder.redeemBt.setOnClickListener {
                            val id = talks[position].cloudStorageCard.cardId
                            clickListener.onCardSelected(position, id)
                        }
                        if (talks[position].expiryTime > 0) {
                            holder.delayLayout.visibility = View.VISIBLE
                            holder.adDelayLayout.visibility = View.GONE
                            if (!redClocks.contains(holder.expiryTime2)) {
                                redClocks.add(holder.expiryTime2)
                            }
                            holder.expiryTime2.setDownCountTime(talks[position].expiryTime + countdownSeconds * 1000)
                            holder.expiryTime2.start()
                        } else {
                            holder.expiryTime2.stop()
                            holder.delayLayout.visibility = View.GONE
                            holder.adDelayLayout.visibility = View.GONE
                        }
                    } else {
                        holder.delayLayout.visibility = View.GONE
                        holder.redeemBt.visibility = View.GONE
                        holder.redeemedLayout.visibility = View.VISIBLE
                        holder.expiryTime2.stop()
                        holder.adDelayLayout.visibility = View.GONE
                    }
                }
            } else {
                // No cached details yet, so the raw text is shown and a lookup is started. isAsync
                // is set before the call, so each message starts at most one queryCardInfo, even
                // when that call returns early.
                holder.talkTxt.visibility = View.VISIBLE
                holder.talkTxtLink.visibility = View.GONE
                holder.notifySwitchLayout.visibility = View.GONE
                holder.pushNotifyLayout.visibility = View.GONE
                holder.redeemLayout.visibility = View.GONE
                holder.redeemBt.visibility = View.GONE
                holder.redeemedLayout.visibility = View.GONE
                holder.talkTxt.text = talks[position].contentTXT
                if (!talks[position].isAsync) {
                    talks[position].setAsync(true)
                    queryCardInfo(activity, talks[position].cloudStorageCard.cardId, position)
                }
            }
        } else if (talks[position].cloudStorage != null && talks[position].cloudStorage.serviceDay > 0 && talks[position].fromName != DoorbellApplication.userName && talks[position].fromName != SessionHolder.nickname()) {
            holder.talkImageViews.visibility = View.GONE
            holder.redeemBt.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE

            holder.delayLayout.visibility = View.GONE
            holder.adDelayLayout.visibility = View.GONE
            holder.advertiseLayout.visibility = View.GONE

            holder.purchaseLayout.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.redeemLayout.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.advertiseSaleLayout.visibility = View.VISIBLE
            holder.satisfactionSurveyViews.visibility = View.GONE
            holder.talkTxt.visibility = View.GONE
            holder.talkTxtLink.visibility = View.GONE
            // price holds original|sale when the bar comes after index 0: 19.99|9.99 gives a
            // struck-through $19.99 and a sale price of $9.99, since $$ in the template yields a
            // literal dollar sign before the value. A price with no bar, or starting with one,
            // writes only the day counts.
            if (talks[position].cloudStorage.price != null && talks[position].cloudStorage.price.length > 0) {
                if (talks[position].cloudStorage.price.indexOf("|") > 0) {
                    val original_price = talks[position].cloudStorage.price.substring(0, talks[position].cloudStorage.price.indexOf("|"))
                    val price = talks[position].cloudStorage.price.substring(talks[position].cloudStorage.price.indexOf("|") + 1, talks[position].cloudStorage.price.length)
                    holder.purchaseTotalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    holder.purchaseTotalPrice.invalidate()
                    holder.purchasePriceTv.text = "$$price"
                    holder.purchaseTotalPrice.text = "$$original_price"
                }
                holder.serviceSaleDay.text = "" + talks[position].cloudStorage.serviceDay
                holder.cycleSaleDay.text = "" + talks[position].cloudStorage.cycleDays
            } else if (talks[position].cloudStorage.firstPrice != null && talks[position].cloudStorage.firstPrice.length > 0) {
                holder.purchaseSaleTitle.text = activity.getString(R.string.cloud_storage_normal_buy_title)
                holder.purchasePriceTv.visibility = View.GONE
                val original_price = "$" + talks[position].cloudStorage.firstPrice + activity.getString(R.string.cloud_storage_per_month)
                holder.purchaseTotalPrice.text = original_price
                holder.purchaseTotalPrice.setTextColor(activity.getColor(R.color.dark_orange))
                holder.serviceSaleDay.text = "" + talks[position].cloudStorage.serviceDay
                holder.cycleSaleDay.text = "" + talks[position].cloudStorage.cycleDays
                holder.purchaseSaleBt.text = "" + talks[position].cloudStorage.cycleDays
            } else {
                // With neither price filled, the offer reads as a trial: the title is formatted
                // with trialDays and the total with 0.00, in green.
                holder.purchaseSaleTitle.text = String.format(activity.getString(R.string.message_purchase_title), talks[position].cloudStorage.trialDays)
                holder.purchasePriceTv.visibility = View.GONE
                holder.purchaseTotalPrice.text = "$" + String.format(activity.getString(R.string.promo_price), "0.00")
                holder.purchaseTotalPrice.setTextColor(activity.getColor(R.color.green))
                holder.serviceSaleDay.text = "" + talks[position].cloudStorage.serviceDay
                holder.cycleSaleDay.text = "" + talks[position].cloudStorage.cycleDays
            }
            // Button label: isBuy picks the subscribe wording; otherwise a filled firstPrice picks
            // the back wording, else the go wording with the first button background.
            if (talks[position].isBuy) {
                holder.purchaseSaleBt.text = activity.getString(R.string.cloud_storage_trial_subscribe)
                holder.purchaseSaleBt.setBackgroundResource(R.mipmap.bg_purchase_btn2)
            } else {
                if (talks[position].cloudStorage.firstPrice != null && talks[position].cloudStorage.firstPrice.length > 0) {
                    holder.purchaseSaleBt.text = activity.getString(R.string.cloud_storage_trial_back)
                } else {
                    holder.purchaseSaleBt.text = activity.getString(R.string.cloud_storage_trial_go)
                    holder.purchaseSaleBt.setBackgroundResource(R.mipmap.bg_purchase_btn1)
                }
            }
            // The whole panel and its button both report the same CloudStorage object.
            holder.advertiseSaleLayout.setOnClickListener { clickListener.onCloudStorageSelected(talks[position].cloudStorage) }
            holder.purchaseSaleBt.setOnClickListener { clickListener.onCloudStorageSelected(talks[position].cloudStorage) }
            // This countdown is a MyClockView, tracked in clocks rather than redClocks; a
            // non-positive expiryTime stops it.
            if (talks[position].expiryTime > 0) {
                if (!clocks.contains(holder.expirySaleTime)) {
                    clocks.add(holder.expirySaleTime)
                }
                holder.expirySaleTime.setDownCountTime(talks[position].expiryTime + countdownSeconds * 1000)
                holder.expirySaleTime.start()
            } else {
                holder.expirySaleTime.stop()
            }
        } else if (talks[position].cloudStorage != null && talks[position].cloudStorage.serviceDay > 0 && talks[position].fromName != DoorbellApplication.userName && talks[position].fromName != SessionHolder.nickname()) {
            Glide.with(activity)
                    .asDrawable()
                    .load(R.mipmap.ic_access_time)
                    .into(holder.expiryClock)
            holder.talkTxt.visibility = View.GONE
            holder.talkTxtLink.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.advertiseLayout.visibility = View.VISIBLE
            holder.advertiseSaleLayout.visibility = View.GONE
            holder.satisfactionSurveyViews.visibility = View.GONE
            holder.redeemBt.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE

            holder.purchaseLayout.visibility = View.VISIBLE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.redeemLayout.visibility = View.GONE

            holder.purchaseTitle.text = String.format(activity.getString(R.string.message_purchase_title), talks[position].cloudStorage.trialDays)
            holder.serviceDay2.text = "" + talks[position].cloudStorage.serviceDay
            holder.cycleDay.text = "" + talks[position].cloudStorage.cycleDays
            holder.purchaseBt.setOnClickListener {
                val cloudStorage = talks[position].cloudStorage
                clickListener.onCloudStorageSelected(cloudStorage)
            }

            if (talks[position].isBuy) {
                holder.purchaseBt.text = activity.getString(R.string.cloud_storage_trial_subscribe)
                holder.purchaseBt.setBackgroundResource(R.drawable.bg_purchase_btn2)
                holder.purchaseBt.setTextColor(activity.getColor(R.color.black))
            } else {
                holder.purchaseBt.text = activity.getString(R.string.promotion_go)
                holder.purchaseBt.setBackgroundResource(R.drawable.bg_purchase_btn)
                holder.purchaseBt.setTextColor(activity.getColor(R.color.white))
            }

            if (talks[position].expiryTime > 0) {
                if (!redClocks.contains(holder.expiryTime2)) {
                    redClocks.add(holder.expiryTime2)
                }
                holder.expiryTime2.setDownCountTime(talks[position].expiryTime + countdownSeconds * 1000)
                holder.expiryTime2.start()
            } else {
                holder.expiryTime2.stop()
                holder.delayLayout.visibility = View.GONE
                holder.adDelayLayout.visibility = View.GONE
            }
        } else if (talks[position].talkRichText != null && !TextUtils.isEmpty(talks[position].talkRichText.url)) {
            holder.talkTxt.visibility = View.GONE
            holder.talkTxtLink.visibility = View.GONE
            holder.advertiseLayout.visibility = View.VISIBLE
            holder.redeemBt.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.VISIBLE
            holder.purchaseLayout.visibility = View.GONE
            holder.redeemLayout.visibility = View.GONE
            holder.advertiseSaleLayout.visibility = View.GONE
            holder.satisfactionSurveyViews.visibility = View.GONE

            if (talks[position].expiryTime > 0) {
                holder.delayLayout.visibility = View.VISIBLE
                holder.adDelayLayout.visibility = View.GONE
                if (!redClocks.contains(holder.expiryTime2)) {
                    redClocks.add(holder.expiryTime2)
                }
                holder.expiryTime2.setDownCountTime(talks[position].expiryTime + countdownSeconds * 1000)
                holder.expiryTime2.start()
            } else {
                holder.expiryTime2.stop()
                holder.delayLayout.visibility = View.GONE
                holder.adDelayLayout.visibility = View.GONE
            }

            val pushNotifyImageParams = holder.pushNotifyImage.layoutParams as LinearLayout.LayoutParams
            pushNotifyImageParams.height = itemWidth * 9 / 16
            pushNotifyImageParams.width = itemWidth
            holder.pushNotifyImage.layoutParams = pushNotifyImageParams

            Glide.with(activity)
                    .asDrawable()
                    .load(R.mipmap.ic_access_time)
                    .into(holder.expiryClock)
            val talkRichText = talks[position].talkRichText
            holder.pushNotifyTitle.text = talkRichText.title
            holder.pushNotifyContent.text = talkRichText.content
            holder.pushNotifyLink.text = talkRichText.url
            Glide.with(activity)
                    .load(talkRichText.imageUrl)
                    .into(holder.pushNotifyImage)
            holder.pushNotifyLayout.setOnClickListener {
                val intent = Intent(activity, CustomerServiceADDetailActivity::class.java)
                intent.putExtra("jump_url", talkRichText.url)
                activity.startActivity(intent)
            }
            // The switch is styled from the shared DoorbellApplication.displayMode: 0 gets the
            // enabled look, any other value the disabled look. A tap asks for the other mode
            // through onModeSwitched, 0 becoming 1 and any non-zero value becoming 0; the adapter
            // never writes displayMode itself.
            if (DoorbellApplication.displayMode == 0) {
                holder.notifySwitchLayout.setBackgroundResource(R.drawable.bg_view_all_able)
                holder.notifySwitchTxt.setText(R.string.view_all_button)
                holder.notifySwitchImg.setBackgroundResource(R.mipmap.view_all_img_able)
                holder.notifySwitchTxt.setTextColor(activity.resources.getColor(R.color.blue))
            } else {
                holder.notifySwitchLayout.setBackgroundResource(R.drawable.bg_view_all_disable)
                holder.notifySwitchTxt.setText(R.string.view_all_button2)
                holder.notifySwitchImg.setBackgroundResource(R.mipmap.view_all_img_disable)
                holder.notifySwitchTxt.setTextColor(activity.resources.getColor(R.color.white))
            }
            holder.notifySwitchLayout.setOnClickListener {
                var mode = 0
                if (DoorbellApplication.displayMode == 0) {
                    mode = 1
                }
                clickListener.onModeSwitched(mode)
            }
        } else if (talks[position].talkSurvey != null) {
            holder.talkTxt.visibility = View.GONE
            holder.talkTxtLink.visibility = View.GONE
            holder.advertiseLayout.visibility = View.GONE
            holder.redeemBt.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.purchaseLayout.visibility = View.GONE
            holder.redeemLayout.visibility = View.GONE
            holder.advertiseSaleLayout.visibility = View.GONE
            holder.satisfactionSurveyViews.visibility = View.VISIBLE
            val tag = talks[position].talkSurvey.star
            val score = talks[position].talkSurvey.choice
            // choice 1 highlights the first option, 0 the second, and any other value leaves both
            // unchecked.
            when (score) {
                1 -> {
                    holder.surveyZLayout1.setBackgroundResource(R.mipmap.bg_z_choice_checked)
                    holder.surveyZLayout2.setBackgroundResource(R.mipmap.bg_z_choice_uncheck)
                    holder.surveyZImg1.setImageResource(R.mipmap.ic_like_checked)
                    holder.surveyZImg2.setImageResource(R.mipmap.ic_dislike_uncheck)
                    holder.surveyZTxt1.setTextColor(activity.getColor(R.color.white))
                    holder.surveyZTxt2.setTextColor(activity.getColor(R.color.gray))
                }

                0 -> {
                    holder.surveyZLayout1.setBackgroundResource(R.mipmap.bg_z_choice_uncheck)
                    holder.surveyZLayout2.setBackgroundResource(R.mipmap.bg_z_choice_checked)
                    holder.surveyZImg1.setImageResource(R.mipmap.ic_like_uncheck)
                    holder.surveyZImg2.setImageResource(R.mipmap.ic_dislike_checked)
                    holder.surveyZTxt1.setTextColor(activity.getColor(R.color.gray))
                    holder.surveyZTxt2.setTextColor(activity.getColor(R.color.white))
                }

                else -> {
                    holder.surveyZLayout1.setBackgroundResource(R.mipmap.bg_z_choice_uncheck)
                    holder.surveyZLayout2.setBackgroundResource(R.mipmap.bg_z_choice_uncheck)
                    holder.surveyZImg1.setImageResource(R.mipmap.ic_like_uncheck)
                    holder.surveyZImg2.setImageResource(R.mipmap.ic_dislike_uncheck)
                    holder.surveyZTxt1.setTextColor(activity.getColor(R.color.gray))
                    holder.surveyZTxt2.setTextColor(activity.getColor(R.color.gray))
                }
            }
            // star fills that many of the five stars from the left; any value outside 1 to 5, such
            // as 0, fills none.
            when (tag) {
                1 -> {
                    holder.surveyStar1.setImageResource(R.mipmap.ic_star_checked)
                    holder.surveyStar2.setImageResource(R.mipmap.ic_star_uncheck)
                    holder.surveyStar3.setImageResource(R.mipmap.ic_star_uncheck)
                    holder.surveyStar4.setImageResource(R.mipmap.ic_star_uncheck)
                    holder.surveyStar5.setImageResource(R.mipmap.ic_star_uncheck)
                }
                2 -> {
                    holder.surveyStar1.setImageResource(R.mipmap.ic_star_checked)
                    holder.surveyStar2.setImageResource(R.mipmap.ic_star_checked)
                    holder.surveyStar3.setImageResource(R.mipmap.ic_star_uncheck)
                    holder.surveyStar4.setImageResource(R.mipmap.ic_star_uncheck)
                    holder.surveyStar5.setImageResource(R.mipmap.ic_star_uncheck)
                }
                3 -> {
                    holder.surveyStar1.setImageResource(R.mipmap.ic_star_checked)
                    holder.surveyStar2.setImageResource(R.mipmap.ic_star_checked)
                    holder.surveyStar3.setImageResource(R.mipmap.ic_star_checked)
                    holder.surveyStar4.setImageResource(R.mipmap.ic_star_uncheck)
                    holder.surveyStar5.setImageResource(R.mipmap.ic_star_uncheck)
                }
                4 -> {
                    holder.surveyStar1.setImageResource(R.mipmap.ic_star_checked)
                    holder.surveyStar2.setImageResource(R.mipmap.ic_star_checked)
                    holder.surveyStar3.setImageResource(R.mipmap.ic_star_checked)
                    holder.surveyStar4.setImageResource(R.mipmap.ic_star_checked)
                    holder.surveyStar5.setImageResource(R.mipmap.ic_star_uncheck)
                }
                5 -> {
                    holder.surveyStar1.setImageResource(R.mipmap.ic_star_checked)
                    holder.surveyStar2.setImageResource(R.mipmap.ic_star_checked)
                    holder.surveyStar3.setImageResource(R.mipmap.ic_star_checked)
                    holder.surveyStar4.setImageResource(R.mipmap.ic_star_checked)
                    holder.surveyStar5.setImageResource(R.mipmap.ic_star_checked)
                }
                else -> {
                    holder.surveyStar1.setImageResource(R.mipmap.ic_star_uncheck)
                    holder.surveyStar2.setImageResource(R.mipmap.ic_star_uncheck)
                    holder.surveyStar3.setImageResource(R.mipmap.ic_star_uncheck)
                    holder.surveyStar4.setImageResource(R.mipmap.ic_star_uncheck)
                    holder.surveyStar5.setImageResource(R.mipmap.ic_star_uncheck)
                }
            }
            holder.surveyStar1.setOnClickListener {
                // the survey can only be answered within two minutes (1000*60*2)
                if (System.currentTimeMillis() - talks[position].timeMillis > 120000)
                {
                    return@setOnClickListener
                }
                // The value is written into the message's TalkSurvey in place, then sent to
                // onSurveySubmitted when the message is from the other side or to onSurveyShown
                // otherwise, and notifyDataSetChanged redraws every row so the new stars appear.
                talks[position].talkSurvey.star = 1
                if (talks[position].fromName != DoorbellApplication.userName && talks[position].fromName != SessionHolder.nickname()) {
                    clickListener.onSurveySubmitted(talks[position].talkSurvey)
                } else {
                    clickListener.onSurveyShown(talks[position].talkSurvey)
                }

                notifyDataSetChanged()
            }
            holder.surveyStar2.setOnClickListener {
                if (System.currentTimeMillis() - talks[position].timeMillis > 120000)
                {
                    return@setOnClickListener
                }
                talks[position].talkSurvey.star = 2
                if (talks[position].fromName != DoorbellApplication.userName && talks[position].fromName != SessionHolder.nickname()) {
                    clickListener.onSurveySubmitted(talks[position].talkSurvey)
                } else {
                    clickListener.onSurveyShown(talks[position].talkSurvey)
                }

                notifyDataSetChanged()
            }
            holder.surveyStar3.setOnClickListener {
                if (System.currentTimeMillis() - talks[position].timeMillis > 120000)
                {
                    return@setOnClickListener
                }
                talks[position].talkSurvey.star = 3
                if (talks[position].fromName != DoorbellApplication.userName && talks[position].fromName != SessionHolder.nickname()) {
                    clickListener.onSurveySubmitted(talks[position].talkSurvey)
                } else {
                    clickListener.onSurveyShown(talks[position].talkSurvey)
                }

                notifyDataSetChanged()
            }
            holder.surveyStar4.setOnClickListener {
                if (System.currentTimeMillis() - talks[position].timeMillis > 120000)
                {
                    return@setOnClickListener
                }
                talks[position].talkSurvey.star = 4
                if (talks[position].fromName != DoorbellApplication.userName && talks[position].fromName != SessionHolder.nickname()) {
                    clickListener.onSurveySubmitted(talks[position].talkSurvey)
                } else {
                    clickListener.onSurveyShown(talks[position].talkSurvey)
                }


                notifyDataSetChanged()
            }
            holder.surveyStar5.setOnClickListener {
                if (System.currentTimeMillis() - talks[position].timeMillis > 120000)
                {
                    return@setOnClickListener
                }
                talks[position].talkSurvey.star = 5
                if (talks[position].fromName != DoorbellApplication.userName && talks[position].fromName != SessionHolder.nickname()) {
                    clickListener.onSurveySubmitted(talks[position].talkSurvey)
                } else {
                    clickListener.onSurveyShown(talks[position].talkSurvey)
                }

                notifyDataSetChanged()
            }
            // The option areas follow the stars' pattern, with 1 for the first and 0 for the
            // second. For a message with timeMillis 1000000, taps count while the clock reads up
            // to 1120000 and are ignored once it passes that.
            holder.surveyZLayout1.setOnClickListener {
                if (System.currentTimeMillis() - talks[position].timeMillis > 120000)
                {
                    return@setOnClickListener
                }
                talks[position].talkSurvey.choice = 1
                if (talks[position].fromName != DoorbellApplication.userName && talks[position].fromName != SessionHolder.nickname()) {
                    clickListener.onSurveySubmitted(talks[position].talkSurvey)
                } else {
                    clickListener.onSurveyShown(talks[position].talkSurvey)
                }

                notifyDataSetChanged()
            }
            holder.surveyZLayout2.setOnClickListener {
                if (System.currentTimeMillis() - talks[position].timeMillis > 120000)
                {
                    return@setOnClickListener
                }
                talks[position].talkSurvey.choice = 0
                if (talks[position].fromName != DoorbellApplication.userName && talks[position].fromName != SessionHolder.nickname()) {
                    clickListener.onSurveySubmitted(talks[position].talkSurvey)
                } else {
                    clickListener.onSurveyShown(talks[position].talkSurvey)
                }
                notifyDataSetChanged()
            }

            // An empty listener still makes the panel clickable, so it consumes taps on its blank
            // areas.
            holder.satisfactionSurveyViews.setOnClickListener {
            }
        } else {
            // Link row: url[...] text, or text that DeviceInfo.isDeviceSn accepts. The shown text
            // drops url[ and every ], so a bare device serial is shown unchanged apart from any ].
            // The link's long press calls showItemMenu whatever longPressEnabled is, and a tap
            // opens CustomerOnlineActivity with the text under DoorbellApplication.EXTRA_URL.
            if (!TextUtils.isEmpty(contentTXT) && (contentTXT.contains("url[") || DeviceInfo.isDeviceSn(contentTXT))) {
                val url = contentTXT.replace("url[", "").replace("]", "")
                holder.talkTxt.visibility = View.GONE
                holder.talkTxtLink.visibility = View.VISIBLE
                holder.notifySwitchLayout.visibility = View.GONE
                holder.pushNotifyLayout.visibility = View.GONE
                holder.redeemLayout.visibility = View.GONE
                holder.redeemBt.visibility = View.GONE
                holder.redeemedLayout.visibility = View.GONE
                holder.talkTxtLink.paintFlags = 8
                holder.talkTxtLink.text = url
                holder.talkTxtLink.setOnLongClickListener {
                    showItemMenu(holder, position)
                    true
                }
                holder.talkTxtLink.setOnClickListener { v: View? ->
                    val intent = Intent(activity, CustomerOnlineActivity::class.java)
                    intent.putExtra(DoorbellApplication.EXTRA_URL, url)
                    activity.startActivity(intent)
                }
            } else {
                // Plain text: the other panels are hidden and the message text is shown as it is.
                holder.talkImageViews.visibility = View.GONE
                holder.redeemBt.visibility = View.GONE
                holder.redeemedLayout.visibility = View.GONE

                holder.delayLayout.visibility = View.GONE
                holder.adDelayLayout.visibility = View.GONE
                holder.advertiseLayout.visibility = View.GONE

                holder.purchaseLayout.visibility = View.GONE
                holder.pushNotifyLayout.visibility = View.GONE
                holder.redeemLayout.visibility = View.GONE
                holder.notifySwitchLayout.visibility = View.GONE
                holder.advertiseSaleLayout.visibility = View.GONE
                holder.satisfactionSurveyViews.visibility = View.GONE
                holder.talkTxt.visibility = View.VISIBLE
                holder.talkTxtLink.visibility = View.GONE
                holder.talkTxt.text = talks[position].contentTXT
            }
        }
        // Shared by all kinds: sender name, time text and the selection circle.
        holder.timeName.text = talks[position].fromName
        holder.talksDate.text = talks[position].time
        // In selection mode the circle's background shows whether this message is selected;
        // outside it the circle is gone.
        if (selectMode) {
            holder.checkBox.visibility = View.VISIBLE
            if (!talks[position].isSelected) {
                holder.checkBox.setBackgroundResource(R.mipmap.shape_circle)
            } else {
                holder.checkBox.setBackgroundResource(R.mipmap.shape_circle_bg)
            }
        } else {
            holder.checkBox.visibility = View.GONE
        }
        // With long-press menus on, talkTxt is made non-selectable; with them off, the user can
        // select its text instead.
        if (longPressEnabled) {
            holder.talkTxt.setTextIsSelectable(false)
        } else {
            holder.talkTxt.setTextIsSelectable(true)
        }
    }

    /**
     * Builds a CloudStorageCard from a card lookup response. product_name becomes the card's
     * content and title its title, both with newlines removed. export_status 2 marks the card
     * redeemed and takes the image from img2; any other status marks it not redeemed and takes
     * img1. With no export_status, isRedeemed and imageUrl keep a new card's values.
     */
    fun parseProduct(jsonObject: JSONObject, position: Int): CloudStorageCard? {
        val cloudCard = CloudStorageCard()
        if (!jsonObject.has("resultCode") || jsonObject.getInt("resultCode") != 0) {
            return cloudCard
        }
        if (!jsonObject.has("content") || jsonObject.getJSONObject("content") == null) {
            return cloudCard
        }

        val contentObj = jsonObject.getJSONObject("content")
        if (contentObj.has("product_name")) {
            val name = contentObj.get("product_name").toString().replace("\n", "")
            cloudCard.content = name
        }
        if (contentObj.has("title")) {
            val content = contentObj.get("title").toString().replace("\n", "")
            cloudCard.title = content
        }
        if (contentObj.has("export_status")) {
            if (contentObj.getInt("export_status") == 2) {
                cloudCard.isRedeemed = true
                if (contentObj.has("img2")) {
                    cloudCard.imageUrl = contentObj.getString("img2")
                }
            } else {
                cloudCard.isRedeemed = false
                if (contentObj.has("img1")) {
                    cloudCard.imageUrl = contentObj.getString("img1")
                }
            }
        }
        return cloudCard
    }

    /**
     * Opens the long-press ActionMenu for one message. Nothing happens in selection mode, for null
     * text, for embed[ videos, or for text containing CODESN: in any letter case. Pictures offer
     * delete and select, anchored at the picture; link or device-serial text, like all other text,
     * offers only the copy item, anchored at the link view or the text view.
     */
    fun showItemMenu(holder: TalkViewHolder, position: Int) {
        if (selectMode) {
            return
        }
        val text = talks[position].contentTXT
        if (text != null && !text.contains("embed[") && !text.uppercase(Locale.US).contains("CODESN:")) {
            val actionMenu = ActionMenu(activity)
            val items = ArrayList<String>()
            var contextView: View = holder.talkTxt
            if (text.contains("img[")) {
                contextView = holder.talkImage
                var action = activity.getString(R.string.delete)
                items.add(action)
                action = activity.getString(R.string.tv_select)
                items.add(action)
            } else if (text.contains("url[") || DeviceInfo.isDeviceSn(text)) {
                contextView = holder.talkTxtLink
                var action = activity.getString(R.string.copt_device_sn_tv)
                items.add(action)
            } else {
                val action = activity.getString(R.string.copt_device_sn_tv)
                items.add(action)
            }
                // The menu opens at contextView with zero offsets; the boolean tells it whether
                // the message is from the other side, by the same fromName test that
                // onBindViewHolder uses.
                actionMenu.show(
                    contextView,
                    position,
                    0f,
                    0f,
                    items,
                    talks[position].fromName != DoorbellApplication.userName && talks[position].fromName != SessionHolder.nickname(),
            object : ActionMenu.ActionMenuListener {
                // The chosen item is matched by its label against the localized strings, so the
                // reported type follows the label: copy 0, delete 1, select 2, text_more 3. The
                // position captured when the menu opened is reported, not position1.
                override fun onItemSelected(contextView: View, position1: Int, itemPosition: Int) {
                    if (activity.getString(R.string.copt_device_sn_tv) == items[itemPosition]) {
                        clickListener.onMessageMenuAction(talks[position], 0, position)
                    } else if (activity.getString(R.string.delete) == items[itemPosition]) {
                        clickListener.onMessageMenuAction(talks[position], 1, position)
                    } else if (activity.getString(R.string.tv_select) == items[itemPosition]) {
                        clickListener.onMessageMenuAction(talks[position], 2, position)
                    } else if (activity.getString(R.string.text_more) == items[itemPosition]) {
                        clickListener.onMessageMenuAction(talks[position], 3, position)
                    }
                }

                // Returning true consumes long presses on menu items.
                override fun onItemLongClick(adapterView: View, view: View, i: Int): Boolean {
                    return true
                }
            })
        }
    }

    /**
     * Normalises the card code before asking the server: spaces removed, upper-cased, the CODESN:
     * prefix dropped. Only a 12-character result is sent: codesn: abcd efgh ijkl becomes
     * ABCDEFGHIJKL and is queried, while an 11-character result returns with no request. The reply
     * goes to a CardInfoCallback built with the normalised code, the activity, this adapter and
     * the row position. A null activity throws at the !! once the length check has passed.
     */
    fun queryCardInfo(activity: Activity?, code: String, position: Int) {
        var code = code
        code = code.replace(" ", "").uppercase(Locale.US)
        val codeSN = code.replace("CODESN:", "")
        if (codeSN.length != 12) {
            return
        }
        DoorbellServerApi.getInstance().getCodeSnInfo(activity!!, codeSN, CardInfoCallback(codeSN, activity, this, position))
    }

    override fun getItemCount(): Int {
        return talks.size
    }


    /**
     * Removes the pending tick from handler and stops every clock ever registered in redClocks and
     * clocks, including those on holders now showing other messages. countdownTask stays set, so a
     * later startCountdown does not post the tick again.
     */
    fun  stopCountdowns() {
        countdownTask?.let { handler.removeCallbacks(it) }
        if (redClocks.size > 0) {
            for (clock in redClocks) {
                clock.stop()
            }
        }
        if (clocks.size > 0) {
            for (clock in clocks) {
                clock.stop()
            }
        }
    }

    fun isSelectMode(): Boolean {
        return selectMode
    }

    /**
     * Redraws every row so the check circles appear or disappear at once.
     */
    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        notifyDataSetChanged()
    }

    /**
     * Only stores the flag; rows pick it up when they are next bound, for example after
     * setSelectMode or a data change.
     */
    fun setLongPressEnabled(enabled: Boolean) {
        longPressEnabled = enabled
    }

    /**
     * Posts a Runnable that lowers countdownSeconds once per second and reposts itself, so it runs
     * until stopCountdowns removes it. The tick never touches running clocks; the lowered offset
     * only affects clocks set on later binds, so a message rebound after 10 ticks gets its
     * expiryTime minus 10000.
     */
    fun startCountdown() {
        if (countdownTask == null) {
            countdownTask = object : Runnable {
                override fun run() {
                    countdownSeconds--
                    handler.postDelayed(this, 1000)
                }
            }
            handler.postDelayed(countdownTask!!, 1000)
        }
    }

    /**
     * Callbacks the adapter raises instead of acting itself: onMessageAction gets 0 or 1 from the
     * consent buttons, onMessageMenuAction gets 0 to 3 from the item menu, onCardSelected gets the
     * row position and raw card id, and onSurveySubmitted or onSurveyShown gets the survey after
     * it was changed in place.
     */
    interface TalkActionListener {
        fun onModeSwitched(mode: Int)
        fun onMessageAction(type: Int, id: Long)
        fun onMessageMenuAction(message: Message, type: Int, position: Int)
        fun onCloudStorageSelected(cloudStorage: CloudStorage)
        fun onSurveySubmitted(talkSurvey: TalkSurvey)
        fun onSurveyShown(talkSurvey: TalkSurvey)
        fun onCardSelected(index: Int, code: String)
    }

    /**
     * Looks up every sub-view of item_doorbell_talk once. One holder carries the views for all
     * message kinds, and onBindViewHolder shows the panel a message needs and hides the others.
     */
    class TalkViewHolder(talkView: View) : RecyclerView.ViewHolder(talkView) {
        val itemViews: RelativeLayout = talkView.findViewById(R.id.item_views)
        val talkTxt: TextView = talkView.findViewById(R.id.talk_txt)
        val talkTxtLink: TextView = talkView.findViewById(R.id.talk_txt_link)
        val timeName: TextView = talkView.findViewById(R.id.time_name)
        val talkImage: ImageView = talkView.findViewById(R.id.talk_image)
        val talkImageViews: RelativeLayout = talkView.findViewById(R.id.talk_image_views)
        val talkImageIn: ImageView = talkView.findViewById(R.id.talk_image_in)
        val personImg: ImageView = talkView.findViewById(R.id.item_person_img)
        val titleName: RelativeLayout = talkView.findViewById(R.id.item_title_name)
        val talksDate: TextView = talkView.findViewById(R.id.talks_date)
        val agreeLayout: LinearLayout = talkView.findViewById(R.id.talk_agreen_layout)
        val agreeNo: Button = talkView.findViewById(R.id.talk_agreen_no)
        val agreeYes: Button = talkView.findViewById(R.id.talk_agreen_yes)
        val redeemLayout: RelativeLayout = talkView.findViewById(R.id.redeem_code_layout)
        val cardTitle: TextView = talkView.findViewById(R.id.card_title)
        val cardContent: TextView = talkView.findViewById(R.id.card_content)
        val cardImage: ImageView = talkView.findViewById(R.id.card_image)
        val redeemBt: Button = talkView.findViewById(R.id.redeem_bt)
        val redeemedLayout: LinearLayout = talkView.findViewById(R.id.redeemed_layout)
        /**
         * expiryTime2 sits in delayLayout and serves the redeemable card and rich-text branches;
         * adExpiryTime sits in adDelayLayout and serves pictures and videos.
         */
        val expiryTime2: MyClockRedView = talkView.findViewById(R.id.expiry_time)
        val delayLayout: LinearLayout = talkView.findViewById(R.id.delay_layout)
        val expiryClock: ImageView = talkView.findViewById(R.id.expiry_clock)
        val adDelayLayout: LinearLayout = talkView.findViewById(R.id.advertisement_delay_layout)
        val adExpiryTime: MyClockRedView = talkView.findViewById(R.id.advertisement_expiry_time)
        val adExpiryClock: ImageView = talkView.findViewById(R.id.advertisement_expiry_clock)
        val pushNotifyLayout: LinearLayout = talkView.findViewById(R.id.push_notify_layout)
        val pushNotifyTitle: TextView = talkView.findViewById(R.id.push_notify_title)
        val pushNotifyContent: TextView = talkView.findViewById(R.id.push_notify_content)
        val pushNotifyImage: ImageView = talkView.findViewById(R.id.push_notify_image)
        val pushNotifyLink: TextView = talkView.findViewById(R.id.push_notify_link)
        val notifySwitchLayout: LinearLayout = talkView.findViewById(R.id.notify_switch_layout)
        val advertiseLayout: RelativeLayout = talkView.findViewById(R.id.advertise_layout)
        val notifySwitchTxt: TextView = talkView.findViewById(R.id.notify_switch_txt)
        val notifySwitchImg: ImageView = talkView.findViewById(R.id.notify_switch_img)
        /**
         * The check circle is found by the id checkbox, a name the libraries' resources also use.
         */
        val checkBox: ImageView = talkView.findViewById(R.id.checkbox)

        //购买云服务部分
        val purchaseLayout: LinearLayout = talkView.findViewById(R.id.purchase_layout)
        val purchaseTitle: TextView = talkView.findViewById(R.id.purchase_title)
        val serviceDay2: TextView = talkView.findViewById(R.id.service_day)
        val cycleDay: TextView = talkView.findViewById(R.id.cycle_day)
        val purchaseBt: Button = talkView.findViewById(R.id.purchase_bt)

        //插播的购买
        val advertiseSaleLayout: RelativeLayout = talkView.findViewById(R.id.advertise_sale_layout)
        val purchaseSaleTitle: TextView = talkView.findViewById(R.id.purchase_sale_title)
        /**
         * The sale panel's countdown is a MyClockView rather than a red clock, and it is tracked
         * in clocks.
         */
        val expirySaleTime: MyClockView = talkView.findViewById(R.id.expiry_sale_time)
        val purchasePriceTv: TextView = talkView.findViewById(R.id.purchase_price_tv)
        /**
         * Shows the struck-through original price, or the monthly or trial figure when only one
         * price is known.
         */
        val purchaseTotalPrice: TextView = talkView.findViewById(R.id.purchase_totle_price_tv)
        val serviceSaleDay: TextView = talkView.findViewById(R.id.service_sale_day)
        val cycleSaleDay: TextView = talkView.findViewById(R.id.cycle_sale_day)
        val purchaseSaleBt: Button = talkView.findViewById(R.id.purchase_sale_bt)

        //满意度调查
        val satisfactionSurveyViews: LinearLayout = talkView.findViewById(R.id.talk_satisfaction_survey_views)

        /**
         * Five stars, filled from the left up to TalkSurvey.star.
         */
        val surveyStar1: ImageView = talkView.findViewById(R.id.satisfaction_survey_star1)
        val surveyStar2: ImageView = talkView.findViewById(R.id.satisfaction_survey_star2)
        val surveyStar3: ImageView = talkView.findViewById(R.id.satisfaction_survey_star3)
        val surveyStar4: ImageView = talkView.findViewById(R.id.satisfaction_survey_star4)
        val surveyStar5: ImageView = talkView.findViewById(R.id.satisfaction_survey_star5)

        /**
         * Two option areas: the first stands for choice 1, the second for choice 0.
         */
        val surveyZLayout1: LinearLayout = talkView.findViewById(R.id.survey_z_layout1)
        val surveyZLayout2: LinearLayout = talkView.findViewById(R.id.survey_z_layout2)
        val surveyZImg1: ImageView = talkView.findViewById(R.id.survey_z_img1)
        val surveyZImg2: ImageView = talkView.findViewById(R.id.survey_z_img2)
        val surveyZTxt1: TextView = talkView.findViewById(R.id.survey_z_txt1)
        val surveyZTxt2: TextView = talkView.findViewById(R.id.survey_z_txt2)
    }
}
