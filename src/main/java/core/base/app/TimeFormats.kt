package core.base.app

/**
 * Shared settings of the customer-service chat: the chat server's address from the server
 * config (host and port are the same values as serverIp and serverPort).
 */
class TimeFormats {
    companion object {
        @JvmField
        val instance = this

        var serverIp: String = ""
        var serverPort: Int = 0

        var host: String
            get() = serverIp
            set(value) {
                serverIp = value
            }

        var port: Int
            get() = serverPort
            set(value) {
                serverPort = value
            }
    }
}
