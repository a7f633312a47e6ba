/*
 * Plain holder pairing a command type string with its content payload.
 */
package app.link.command

class CmdMessage {
    var type: String? = null
    var content: String? = null
}
