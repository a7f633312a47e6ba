package app.talk

import com.dravivia.doorbell.DoorbellApplication

/**
 * The logged-in account as the chat knows it: the name its own messages carry.
 */
object SessionHolder {
    /** The account's login name, as stored at login (it survives a restart of the app). */
    @JvmStatic
    fun nickname(): String = DoorbellApplication.getLoginKey()
}
