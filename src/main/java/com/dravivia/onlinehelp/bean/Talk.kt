package com.dravivia.onlinehelp.bean

import com.dravivia.onlinehelp.widget.CloudStorageCard
import com.dravivia.onlinehelp.widget.TalkRichText

/**
 * One message of a question or feedback chat: who sent it (from), its text, its time, which
 * chat it belongs to (msgType 0 service, 1 develop, 2 feedback) and its id in that chat.
 * Two talks are the same message when their question, chat type and chat id agree.
 */
class Talk {
    var user: String? = null
    var from: String? = null
    var content: String = ""
    var ctime: String? = null
    var msgType: Int = 0
    var questionId: Int = 0
    var chatID: Int = 0
    var isRead: Boolean = false
    var role: Int = 0
    /** 0 a plain message; otherwise a card (cloud-storage card or rich text). */
    var reserveA: Int = 0
    var isSelected: Boolean = false
    var cloudStorageCard: CloudStorageCard = CloudStorageCard()
    var richText: TalkRichText = TalkRichText()

    fun setIsRead(read: Boolean) {
        isRead = read
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Talk || chatID <= 0) return false
        return questionId == other.questionId && msgType == other.msgType && chatID == other.chatID
    }

    override fun hashCode(): Int = (questionId * 31 + msgType) * 31 + chatID
}
