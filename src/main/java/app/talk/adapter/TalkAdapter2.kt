/*
 * Binds a list of Talk messages to a RecyclerView, one inflated row layout per message, and shows
 * or hides that row's sub-views to suit each message. onCreateViewHolder inflates the row and sets
 * the context and Glide options that onBindViewHolder and showItemMenu later rely on. Each bind
 * mirrors the row to the right or left depending on who sent the message, then picks one content
 * form: an image, a redeemable card, a rich-text notice or plain text. User actions leave through
 * OnTalkActionListener as integer codes or content strings. The adapter-wide flags selectionMode
 * and longPressEnabled change which controls each bind wires up.
 */
package app.talk.adapter

import android.content.Context
import android.content.Intent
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
import app.talk.chat.SelfSource
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.activity.PreviewImage
import com.dravivia.doorbell.model.CardInfo
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.widget.ActionMenuHost
import com.dravivia.doorbell.widget.DeviceInfo
import com.dravivia.onlinehelp.bean.Talk
import com.dravivia.onlinehelp.widget.CloudStorageCard
import com.dravivia.onlinehelp.widget.TalkRichText
import java.util.ArrayList
import java.util.Locale

/**
 * Chat list adapter for text, image, card and rich-text messages,
 * with an item menu and a selection mode.
 */
open class TalkAdapter2(
    private var talks: ArrayList<Talk>,
    onItemClick: OnTalkActionListener,
    private val viewType: Int
) :
    RecyclerView.Adapter<TalkAdapter2.TalkViewHolder>() {

    /**
     * Receives every action raised from a row: menu choices, taps, card redeems, switch toggles
     * and rich-text jumps.
     */
    private var listener: OnTalkActionListener = onItemClick

    /**
     * Set in onCreateViewHolder, so binding or opening a menu before any view holder is created
     * would hit an uninitialized lateinit.
     */
    lateinit var context: Context
    /**
     * When true, a tap reports the row's content through onContentSelected, the checkbox is shown,
     * and showItemMenu returns at once.
     */
    private var selectionMode = false
    /**
     * Read at bind time to decide whether long presses open the item menu and whether the text is
     * selectable.
     */
    private var longPressEnabled = false
    /**
     * Shared Glide options for card and rich-text images. They are rebuilt on each
     * onCreateViewHolder call and used only in onBindViewHolder.
     */
    lateinit var requestOptions: RequestOptions

    /**
     * Callbacks from rows back to the host. onTalkAction receives the menu codes 0 to 3 that
     * showItemMenu maps from the chosen entry.
     */
    interface OnTalkActionListener {
        fun onTalkAction(talk: Talk, action: Int)
        fun onContentSelected(position: Int, content: String)
        /**
         * Called with 1 when notifySwitchState is 0 and with 0 otherwise, not with a row index.
         */
        fun onToggleSelect(position: Int)
        /**
         * Receives the jump URL of a rich-text notice when its layout is tapped.
         */
        fun onRichTextJump(url: String)
    }


    /**
     * Caches every sub-view of the talk_items layout once, so binds can toggle the views without
     * repeated lookups. Each cast throws if the layout lacks the id or holds a different view
     * type.
     */
    class TalkViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val itemViews: RelativeLayout
        val talkText: TextView
        val titleName: RelativeLayout
        val talkImage: ImageView
        val personImage: ImageView
        val timeName: TextView
        val talksDate: TextView
        val redeemCodeLayout: RelativeLayout
        private val cardTitle: TextView
        val cardContent: TextView
        val cardImage: ImageView
        val redeemButton: Button
        val redeemedLayout: LinearLayout
        val pushNotifyLayout: LinearLayout
        val pushNotifyTitle: TextView
        val pushNotifyContent: TextView
        val pushNotifyImage: ImageView
        val notifySwitchLayout: LinearLayout
        val notifySwitchText: TextView
        val notifySwitchImage: ImageView
        val checkbox: ImageView

        init {
            itemViews = itemView.findViewById<View>(R.id.item_views) as RelativeLayout
            talkText = itemView.findViewById<View>(R.id.talk_txt) as TextView
            timeName = itemView.findViewById<View>(R.id.time_name) as TextView
            talkImage = itemView.findViewById<View>(R.id.talk_image) as ImageView
            personImage = itemView.findViewById<View>(R.id.item_person_img) as ImageView
            titleName = itemView.findViewById<View>(R.id.item_title_name) as RelativeLayout
            talksDate = itemView.findViewById<View>(R.id.talks_date) as TextView
            redeemCodeLayout =
                itemView.findViewById<View>(R.id.redeem_code_layout) as RelativeLayout
            cardTitle = itemView.findViewById<View>(R.id.card_title) as TextView
            cardContent = itemView.findViewById<View>(R.id.card_content) as TextView
            cardImage =
                itemView.findViewById<View>(R.id.card_image) as ImageView
            redeemButton =
                itemView.findViewById<View>(R.id.redeem_bt) as Button
            redeemedLayout =
                itemView.findViewById<View>(R.id.redeemed_layout) as LinearLayout
            pushNotifyLayout =
                itemView.findViewById<View>(R.id.push_notify_layout) as LinearLayout
            pushNotifyTitle =
                itemView.findViewById<View>(R.id.push_notify_title) as TextView
            pushNotifyContent =
                itemView.findViewById<View>(R.id.push_notify_content) as TextView
            pushNotifyImage =
                itemView.findViewById<View>(R.id.push_notify_image) as ImageView
            notifySwitchLayout =
                itemView.findViewById<View>(R.id.notify_switch_layout) as LinearLayout
            notifySwitchText =
                itemView.findViewById<View>(R.id.notify_switch_txt) as TextView
            notifySwitchImage =
                itemView.findViewById<View>(R.id.notify_switch_img) as ImageView
            checkbox =
                itemView.findViewById<View>(R.id.checkbox) as ImageView
        }


    }

    /**
     * Rebinding every row is needed so each row shows or hides its checkbox and changes its tap
     * behaviour at once.
     */
    fun setSelectionMode(enabled: Boolean) {
        selectionMode = enabled
        notifyDataSetChanged()
    }

    /**
     * Read-only view of the flag set through setSelectionMode.
     */
    val isSelectionMode: Boolean
        get() = selectionMode

    /**
     * Does not notify the adapter, so rows already bound keep their long-press listeners and text
     * selectability until they are bound again.
     */
    fun setLongPressEnabled(enabled: Boolean) {
        longPressEnabled = enabled
    }

    /**
     * Returns the adapter's own list rather than a copy, so the caller's changes show up here, but
     * only after a notify call.
     */
    fun getTalks(): ArrayList<Talk> {
        return talks
    }

    /**
     * Every row uses the same talk_items layout; the viewType argument is ignored here and differs
     * from the constructor's viewType property.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TalkViewHolder {
        context = parent.context
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.talk_items, parent, false)

        // Placeholder, error and fallback all show the same default image, so a card image that is
        // loading, failed or null looks the same.
        requestOptions = RequestOptions()
        requestOptions.placeholder(R.mipmap.doorbell_defalud)
        requestOptions.error(R.mipmap.doorbell_defalud)
        requestOptions.fallback(R.mipmap.doorbell_defalud)

        return TalkViewHolder(itemView)
    }

    /**
     * 弹窗
     */
    fun showItemMenu(holder: TalkViewHolder, position: Int) {
        // No menu while selecting, so long presses cannot act on single rows during a
        // multi-select.
        if (selectionMode) return
        val menu = ActionMenuHost.ActionMenu(
            context
        )
        val list_type = ArrayList<String>()
        val content = talks.get(position).content
        // The menu anchors to the text bubble unless the message is an image, in which case it
        // anchors to the image view.
        var v_point: View = holder.talkText
        // Matches "img[" anywhere in the content, the same test onBindViewHolder uses to show a
        // picture.
        if (content != null && content.contains("img[")) {
            list_type.add(context.getString(R.string.delete))
            list_type.add(context.getString(R.string.tv_select))
            v_point = holder.talkImage
        } else if (content != null && content.uppercase(Locale.US)
                .startsWith("CODESN:", true)
        ) {
            list_type.add(context.getString(R.string.exchange_comfirm))
            list_type.add(context.getString(R.string.copt_device_sn_tv))
            list_type.add(context.getString(R.string.delete))
            list_type.add(context.getString(R.string.tv_select))
        } else {
            list_type.add(context.getString(R.string.copt_device_sn_tv))
            list_type.add(context.getString(R.string.delete))
            list_type.add(context.getString(R.string.tv_select))
        }
        // The sixth argument is true when the message did not come from
        // DoorbellApplication.userAccount.
        menu.show(
            v_point,
            position,
            0f,
            0f,
            list_type,
            talks.get(position).from != DoorbellApplication.userAccount,
            object : ActionMenuHost.ActionMenu.OnMenuItemListener {
                // Maps the chosen entry back to a code by comparing its label text rather than its
                // index, because the index depends on which list was built: copy is 0, delete 1,
                // select 2, exchange 3.
                override fun onMenuItemClick(contextView: View, itemPosition: Int, index: Int) {
                    if (context.getString(R.string.copt_device_sn_tv) == list_type[index]) listener.onTalkAction(
                        talks[position],
                        0
                    )
                    else if (context.getString(R.string.delete) == list_type[index]) listener.onTalkAction(
                        talks[position],
                        1
                    )
                    else if (context.getString(R.string.tv_select) == list_type[index]) listener.onTalkAction(
                        talks[position],
                        2
                    )
                    else if (context.getString(R.string.exchange_comfirm) == list_type[index]) listener.onTalkAction(
                        talks[position],
                        3
                    )
                }

                override fun onMenuItemLongClick(
                    adapterView: View,
                    view: View,
                    index: Int
                ): Boolean {
                    // Consumes long presses on menu entries without any action.
                    return true
                }
            })
    }


    override fun getItemCount(): Int {
        return talks.size
    }


    /**
     * Swaps in the caller's list itself, not a copy, and redraws every row.
     */
    fun setTalks(talks: ArrayList<Talk>) {
        this.talks = talks
        notifyDataSetChanged()
    }

    /**
     * Does the same as setTalks.
     */
    fun replaceTalks(newTalks: ArrayList<Talk>) {
        talks = newTalks
        notifyDataSetChanged()
    }


    /**
     * Lays out one row: tap and long-press wiring, left or right mirroring, content form, sender
     * and time, and then the checkbox.
     */
    override fun onBindViewHolder(holder: TalkViewHolder, position: Int) {
        // set click listener of each view
        holder.itemViews.setOnClickListener {
            // The position is captured at bind time, so after an insert or removal without a
            // rebind the tap reports the old index.
            if (selectionMode) {
                listener.onContentSelected(position, talks[position].content)

            } else if (!TextUtils.isEmpty(talks[position].content)) {

                val content = talks[position].content
                // Outside selection mode only "CODESN:" content reacts to a tap, with any casing;
                // other rows ignore it.
                if (content
                        .uppercase(Locale.US).startsWith("CODESN:", true)
                ) {
                    listener.onContentSelected(position, content)
                }
            }
        }
        if (longPressEnabled) {
            holder.itemViews.setOnLongClickListener {
                showItemMenu(holder, position)
                true
            }
            holder.talkImage.setOnLongClickListener {
                showItemMenu(holder, position)
                true
            }
        } else {
            // Listeners are cleared explicitly because recycled holders keep the ones set during
            // an earlier bind.
            holder.itemViews.setOnLongClickListener(null)
            holder.talkImage.setOnLongClickListener(null)
        }
        // reserveA decides below whether the message is plain text (0) or a card or notice (any
        // other value).
        val art = talks[position].reserveA
        // These are the views' own params objects, so the rules added below change them in place
        // even where they are not assigned back.
        val talkTextParams = holder.talkText.layoutParams as RelativeLayout.LayoutParams
        val textParams = holder.titleName.layoutParams as RelativeLayout.LayoutParams
        val imagesParams = holder.talkImage.layoutParams as RelativeLayout.LayoutParams
        val persionImageParams =
            holder.personImage.layoutParams as RelativeLayout.LayoutParams
        val timeTextParams =
            holder.timeName.layoutParams as RelativeLayout.LayoutParams
        val talkDateParams =
            holder.talksDate.layoutParams as RelativeLayout.LayoutParams
        // Messages from the local self name or from the logged-in account are drawn on the right;
        // all others go on the left.
        if (talks[position].from == SelfSource.getSelfName() || talks[position].from == DoorbellApplication.userAccount) {
            talkTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            // Each rule is paired with removing its opposite, because a recycled row may still
            // carry the other side's alignment, and RelativeLayout would then apply both.
            talkTextParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.talkText.layoutParams = talkTextParams
            holder.talkText.setBackgroundResource(R.drawable.doorbell_selector_home_bg)
            persionImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            persionImageParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.personImage.layoutParams = persionImageParams
            holder.personImage.setBackgroundResource(R.mipmap.doorbell_setting_item_bg)
            textParams.removeRule(RelativeLayout.RIGHT_OF)
            textParams.addRule(RelativeLayout.LEFT_OF, R.id.item_person_img)
            holder.titleName.layoutParams = textParams
            imagesParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            imagesParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.talkImage.layoutParams = imagesParams
            timeTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            talkDateParams.removeRule(RelativeLayout.RIGHT_OF)
            talkDateParams.addRule(RelativeLayout.LEFT_OF, R.id.time_name)
        } else {
            talkTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            talkTextParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.talkText.layoutParams = talkTextParams
            imagesParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            imagesParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.talkImage.layoutParams = imagesParams
            persionImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            persionImageParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.personImage.layoutParams = persionImageParams
            holder.personImage.setBackgroundResource(R.mipmap.talks_title_name_bg2)
            textParams.removeRule(RelativeLayout.LEFT_OF)
            textParams.addRule(RelativeLayout.RIGHT_OF, R.id.item_person_img)
            holder.titleName.layoutParams = textParams
            timeTextParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            talkDateParams.removeRule(RelativeLayout.LEFT_OF)
            talkDateParams.addRule(RelativeLayout.RIGHT_OF, R.id.time_name)
            // In TYPE_TWO chats the bubble background depends on whether the sender's role matches
            // userRole; other chats use a single background for the other side.
            if (viewType == TYPE_TWO) {
                if (talks[position].role == DoorbellApplication.userRole) {
                    holder.talkText.setBackgroundResource(2131231157)
                } else {
                    holder.talkText.setBackgroundResource(2131231158)
                }
            } else {
                holder.talkText.setBackgroundResource(2131231155)
            }
            talkTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            talkTextParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.talkText.layoutParams = talkTextParams
            // the card layouts share the text's layout params
            holder.pushNotifyLayout.layoutParams = talkTextParams
            holder.redeemCodeLayout.layoutParams = talkTextParams
        }
        val txtContent = talks[position].content

        // Labeled one-pass loop so the image case can break out and skip all text and card
        // handling below.
        sign@ do {
            if (!TextUtils.isEmpty(txtContent)) {
                if (txtContent.contains("img[")) {
                    // Strips every "img[" and every "]", so "img[a.png]" becomes "a.png"; any "]"
                    // inside the address is removed as well.
                    val picUri = txtContent.replace("img[", "").replace("]", "")

                    Logger.log("picUri", picUri)

                    Glide.with(context)
                        .load(picUri)
                        .into(holder.talkImage)

                    holder.talkImage.layoutParams = imagesParams
                    holder.talkImage.visibility = View.VISIBLE
                    holder.talkText.visibility = View.GONE
                    holder.pushNotifyLayout.visibility = View.GONE
                    holder.redeemCodeLayout.visibility = View.GONE
                    // Tapping the picture opens PreviewImage with the stripped address.
                    holder.talkImage.setOnClickListener {
                        val intent = Intent(
                            context,
                            PreviewImage::class.java
                        )
                        intent.putExtra("extra_chat_image_uri", picUri)
                        context.startActivity(intent)
                    }
                    // The toggle strip appears only on images that come from someone else and have
                    // a nonzero reserveA.
                    if (talks[position].from != DoorbellApplication.userAccount) {
                        if (art != 0) {
                            holder.notifySwitchLayout.visibility = View.VISIBLE
                        } else {
                            holder.notifySwitchLayout.visibility = View.GONE
                        }
                    } else holder.notifySwitchLayout.visibility = View.GONE
                    break
                }
            }
            // Reached for empty content and for any content without "img[", so the image view from
            // a recycled row is hidden.
            holder.talkImage.visibility = View.GONE
            // The strip's colour set and label follow the app-wide notifySwitchState: blue when it
            // is 0, pink otherwise.
            if (DoorbellApplication.notifySwitchState == 0) {
                holder.notifySwitchLayout.setBackgroundResource(R.drawable.doorbell_plan_card_blue)
                holder.notifySwitchText.setText(R.string.select_this_card)
                holder.notifySwitchImage.setBackgroundResource(R.mipmap.choice_blue_bg)
                holder.notifySwitchText.setTextColor(context.resources.getColor(R.color.blue))
            } else {
                holder.notifySwitchLayout.setBackgroundResource(R.drawable.doorbell_plan_card_pink)
                holder.notifySwitchText.setText(R.string.select_this_card_pink)
                holder.notifySwitchImage.setBackgroundResource(R.mipmap.choice_pink_bg)
                holder.notifySwitchText.setTextColor(context.resources.getColor(R.color.color_start_send_ffb0b2))
            }
            holder.notifySwitchLayout.setOnClickListener {
                // Passes the flipped state, so the host receives the value the switch should move
                // to.
                val type = if (DoorbellApplication.notifySwitchState == 0) 1 else 0
                listener.onToggleSelect(type)
            }
            // reserveA of 0 means plain text, so all card views and the toggle strip are hidden.
            if (art == 0) {
                // normal
                holder.talkText.visibility = View.VISIBLE
                holder.pushNotifyLayout.visibility = View.GONE
                holder.redeemCodeLayout.visibility = View.GONE
                holder.talkText.text = talks[position].content
                holder.notifySwitchLayout.visibility = View.GONE

            } else {
                holder.talkText.visibility = View.GONE
                // Card and notice rows show the toggle strip only when someone other than the
                // logged-in account sent them.
                if (talks[position].from != DoorbellApplication.userAccount) {
                    holder.notifySwitchLayout.visibility = View.VISIBLE
                } else holder.notifySwitchLayout.visibility = View.GONE
                val cloudStorageCard: CloudStorageCard = talks[position].cloudStorageCard
                val richText: TalkRichText = talks[position].richText

                // A card name takes precedence: the redeem card is shown even if the rich text
                // also has a title.
                if (cloudStorageCard.name != null && cloudStorageCard.name.toString()
                        .isNotEmpty()
                ) {
                    holder.pushNotifyLayout.visibility = View.GONE
                    holder.redeemCodeLayout.visibility = View.VISIBLE
                    // 设置item的数据开始 ==> **
                    // 1.获取 info
                    val info: CardInfo? = DeviceInfo.find(cloudStorageCard.type)

                    // Only when DeviceInfo.find returns a CardInfo are the image, button and name
                    // filled in; otherwise the card keeps whatever the views already held.
                    info?.let { v ->
                        if (!v.isRedeemed) {
                            if (v.imageUrl != null) {
                                Glide.with(context)
                                    .load(v.imageUrl)
                                    .apply(requestOptions)
                                    .into(holder.cardImage)
                            }
                            holder.redeemButton.visibility = View.VISIBLE
                            holder.redeemedLayout.visibility = View.GONE
                            // Redeeming goes through onContentSelected with the row's raw content,
                            // the same callback used by taps in selection mode.
                            holder.redeemButton.setOnClickListener {
                                listener.onContentSelected(
                                    position,
                                    talks[position].content
                                )
                            }
                        } else {
                            if (v.redeemedImageUrl != null) {
                                Glide.with(context)
                                    .load(v.redeemedImageUrl)
                                    .apply(requestOptions)
                                    .into(holder.cardImage)
                            }
                            holder.redeemButton.visibility = View.GONE
                            holder.redeemedLayout.visibility = View.VISIBLE
                        }
                        holder.cardContent.text = v.name
                    }
                    // 设置item的数据结束 ==> ##
                } else if (richText.richTextTitle != null && richText.richTextTitle.toString()
                        .isNotEmpty()
                ) {
                    holder.pushNotifyLayout.visibility = View.VISIBLE
                    holder.redeemCodeLayout.visibility = View.GONE
                    holder.pushNotifyTitle.text = richText.richTextTitle
                    holder.pushNotifyContent.text = richText.richTextContent

                    Glide.with(context)
                        .load(
                            richText.richTextImage
                        )
                        .apply(requestOptions)
                        .into(holder.pushNotifyImage)

                    // The jump URL is read from the richText captured at bind time.
                    holder.pushNotifyLayout.setOnClickListener {
                        listener.onRichTextJump(
                            richText.richTextJumpUrl
                        )
                    }
                } else {
                    // normal
                    holder.talkText.visibility = View.VISIBLE
                    // Card-type messages with neither a card name nor a rich-text title fall back
                    // to plain text.
                    holder.pushNotifyLayout.visibility = View.GONE
                    holder.redeemCodeLayout.visibility = View.GONE
                    holder.talkText.text = talks[position].content
                }
            }
        } while (false)//这段代码相当于 此处的 if else 只执行其中一个分支

        // set values for each views
        holder.timeName.text = talks[position].from
        // The sender and the time are written as they are for every message type, including
        // images.
        holder.talksDate.text = talks[position].ctime

        // selection mode checkbox
        if (selectionMode) {
            // The checkbox image reflects each Talk's isSelected flag, which the adapter only
            // reads; the host toggles it and rebinds.
            holder.checkbox.visibility = View.VISIBLE
            if (!talks[position].isSelected) {
                holder.checkbox.setBackgroundResource(R.mipmap.list_check_num_of_devices)
            } else {
                holder.checkbox.setBackgroundResource(R.mipmap.list_check_sel_of_devices)
            }
        } else {
            holder.checkbox.visibility = View.GONE
        }

        if (longPressEnabled) {
            // Selectable text and the long-press menu are kept exclusive: with the menu on, the
            // text is not selectable; with it off, it is.
            holder.talkText.setTextIsSelectable(false)
        } else {
            holder.talkText.setTextIsSelectable(true)
        }
    }

    companion object {
        /**
         * Its value is read through count; no shown code changes it from 0.
         */
        private var sharedCount = 0
        /**
         * Compared with the constructor's viewType in onBindViewHolder; only TYPE_TWO gets
         * role-based bubble backgrounds.
         */
        private var TYPE_ONE = 1
        private var TYPE_TWO = 2

        val count: Int
            get() = sharedCount

        /** The chat's look: TYPE_ONE, one bubble colour for the other side. */
        fun defaultConfig(): Int = TYPE_ONE
    }

    /** The chat's look: TYPE_ONE, one bubble colour for the other side. */
    object AdapterConfig {
        /**
         * Gives the same value as defaultConfig, for callers that use this object instead of the
         * companion.
         */
        fun createDefault(): Int = TYPE_ONE
    }
}
