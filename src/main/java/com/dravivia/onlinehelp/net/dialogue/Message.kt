/*
 * One queued command; only mMsgContent is written to the socket, newline-terminated.
 */
package com.dravivia.onlinehelp.net.dialogue

class Message {
    var mMsgContent: String? = null
    var cmd: String? = null
}
