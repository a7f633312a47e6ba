/*
 * Binds a list of ChatMessage items to chat rows. Each row is mirrored left or right by the
 * message type and shows either a text bubble or an image. onCreateViewHolder inflates the row and
 * stores a width in imageMaxWidth. onBindViewHolder then rewrites the RelativeLayout rules of the
 * holder's views, so a recycled row never keeps the previous message's alignment. Image messages
 * are loaded with Glide, and a tap opens PreviewImage through openPreview with the extracted uri.
 * The adapter reads messageList directly, so the caller has to notify it after changing that list.
 */
package com.dravivia.doorbell.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dravivia.doorbell.R
import com.dravivia.doorbell.activity.PreviewImage
import com.dravivia.doorbell.model.ChatMessage
import com.dravivia.doorbell.util.DisplayUtils

class MessageAdapter(
    private val messageList: ArrayList<ChatMessage>,
    private val context: Activity
) : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

    /**
     * Set in onCreateViewHolder to the first entry of DisplayUtils.getScreenSize minus
     * DisplayUtils.dp2px(context, 30f), and overwritten each time a holder is created.
     */
    private var imageMaxWidth = 0

    /**
     * Looks up every view once per inflated adapter_chat_message row, so binding only mutates
     * these references.
     */
    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val talkText: TextView = itemView.findViewById(R.id.talk_txt)
        val nameText: TextView = itemView.findViewById(R.id.name)
        val avatar: ImageView = itemView.findViewById(R.id.item_person_img)
        val timeText: TextView = itemView.findViewById(R.id.time)
        val titleLayout: RelativeLayout = itemView.findViewById(R.id.item_title_name)
        val imageViewsLayout: RelativeLayout = itemView.findViewById(R.id.talk_image_views)
        val talkImage: ImageView = itemView.findViewById(R.id.talk_image)
    }

    /**
     * Starts PreviewImage with the uri stored under the key "extra_chat_image_uri", so the
     * receiving activity has to read that exact key.
     */
    private fun openPreview(picUri: String, view: View) {
        val intent = Intent(context, PreviewImage::class.java)
        intent.putExtra("extra_chat_image_uri", picUri)
        context.startActivity(intent)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        // These are the views' own LayoutParams objects, so addRule and removeRule change them in
        // place; assigning them back to the view requests a new layout pass.
        val talkParams = holder.talkText.layoutParams as RelativeLayout.LayoutParams
        val avatarParams = holder.avatar.layoutParams as RelativeLayout.LayoutParams
        val nameParams = holder.nameText.layoutParams as RelativeLayout.LayoutParams
        val timeParams = holder.timeText.layoutParams as RelativeLayout.LayoutParams
        val titleParams = holder.titleLayout.layoutParams as RelativeLayout.LayoutParams
        val imageParams = holder.imageViewsLayout.layoutParams as RelativeLayout.LayoutParams

        // Type 0 puts the bubble, avatar and image block against the right edge, with the title to
        // the left of the avatar; every other type mirrors this to the left. Each branch removes
        // the opposite side's rule, because a recycled holder may still carry that rule from a
        // message of the other type.
        if (messageList[position].type == 0) {
            talkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            talkParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            // addRule with BELOW replaces any earlier BELOW anchor, so switching between
            // item_title_name here and R.id.date in the other branch needs no removeRule.
            talkParams.addRule(RelativeLayout.BELOW, R.id.item_title_name)
            holder.talkText.layoutParams = talkParams
            holder.talkText.setBackgroundResource(R.drawable.ccdd7f_roundcorner_button_left)

            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            avatarParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.avatar.layoutParams = avatarParams
            holder.avatar.setBackgroundResource(R.mipmap.ic_doorbell_user_face)

            // LEFT_OF and RIGHT_OF are separate rules, so each branch has to remove the one the
            // other branch adds, or both would apply at once.
            titleParams.removeRule(RelativeLayout.RIGHT_OF)
            titleParams.addRule(RelativeLayout.LEFT_OF, R.id.item_person_img)
            holder.titleLayout.layoutParams = titleParams

            nameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

            timeParams.removeRule(RelativeLayout.RIGHT_OF)
            timeParams.addRule(RelativeLayout.LEFT_OF, R.id.name)
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            imageParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.imageViewsLayout.layoutParams = imageParams
            // The name is cleared for both types, so a reused row never shows an earlier name.
            holder.nameText.text = ""
        } else {
            talkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            talkParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.talkText.layoutParams = talkParams

            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            avatarParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.avatar.layoutParams = avatarParams
            holder.avatar.setBackgroundResource(R.mipmap.ic_doorbell_doctor_face)

            titleParams.removeRule(RelativeLayout.LEFT_OF)
            titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.item_person_img)
            holder.titleLayout.layoutParams = titleParams

            nameParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)

            timeParams.removeRule(RelativeLayout.LEFT_OF)
            timeParams.addRule(RelativeLayout.RIGHT_OF, R.id.name)
            holder.talkText.setBackgroundResource(R.drawable.ffffff_roundcorner_button_right)
            talkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            talkParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            talkParams.addRule(RelativeLayout.BELOW, R.id.date)
            holder.talkText.layoutParams = talkParams
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            imageParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.imageViewsLayout.layoutParams = imageParams
            holder.nameText.text = ""
        }

        holder.timeText.text = messageList[position].time
        // Image messages carry their uri as "img[<uri>]"
        val imagePrefix = "img["
        // Only non-empty content that starts with the prefix is treated as an image; all other
        // content goes to the text branch.
        if (!TextUtils.isEmpty(messageList[position].msgContent) &&
            messageList[position].msgContent.startsWith(imagePrefix)
        ) {
            // Removes every occurrence of "img[" and "]" anywhere in the content. For example,
            // "img[pic.jpg]" becomes "pic.jpg".
            val imageUrl = messageList[position].msgContent
                .replace(imagePrefix, "")
                .replace("]", "")
            Glide.with(context).load(imageUrl).into(holder.talkImage)
            holder.imageViewsLayout.layoutParams = imageParams
            // Visibility is set in both branches, because one holder is reused for image and text
            // messages in turn.
            holder.imageViewsLayout.visibility = View.VISIBLE
            holder.talkText.visibility = View.GONE
            // The lambda captures this bind's imageUrl, and each rebind replaces the listener, so
            // a tap previews the message currently shown.
            holder.talkImage.setOnClickListener { view -> openPreview(imageUrl, view) }
        } else {
            holder.imageViewsLayout.visibility = View.GONE
            holder.talkText.visibility = View.VISIBLE
            holder.talkText.text = messageList[position].msgContent
        }
    }

    override fun getItemCount(): Int = messageList.size

    @SuppressLint("CheckResult")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout params.
        val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_chat_message, parent, false)
        val displaySize = DisplayUtils.getScreenSize(context)
        imageMaxWidth = displaySize[0] - DisplayUtils.dp2px(context, 30f)
        return MessageViewHolder(itemView)
    }
}
