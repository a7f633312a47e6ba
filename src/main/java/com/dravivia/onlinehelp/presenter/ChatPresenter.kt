package com.dravivia.onlinehelp.presenter

/**
 * Told by SocketClient when the server reports that the account's email has been verified.
 */
interface ChatPresenter {
    fun onAccountActivate(json: String, userName: String)
}
