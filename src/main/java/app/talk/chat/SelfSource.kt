package app.talk.chat

import app.talk.SessionHolder

/**
 * The name the account's own chat messages carry (the same as SessionHolder.nickname()).
 */
object SelfSource {
    @JvmStatic
    fun getSelfName(): String = SessionHolder.nickname()
}
