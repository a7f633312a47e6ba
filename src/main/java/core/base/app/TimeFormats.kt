package core.base.app

/**
 * Shared settings of the customer-service chat: the chat server's address from the server
 * config.
 */
class TimeFormats {
    companion object {
        var serverIp: String = ""
        var serverPort: Int = 0
    }
}
