package core.base.app

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Shared settings of the customer-service chat: the chat server's address from the server
 * config (host and port are the same values as serverIp and serverPort), and the two time
 * formats of its messages: the server's UTC time and the local display time, both
 * "yyyy-MM-dd HH:mm:ss". Each format is one shared instance, so a zone set on it stays for the
 * parse that follows. The code names the formats several ways: utcFormat, getParser,
 * parseFormat and serverFormat are the server's; localFormat, getFormatter and displayFormat
 * the display's.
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

        private val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        private val local = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

        @JvmStatic
        fun utcFormat(): SimpleDateFormat = utc

        @JvmStatic
        fun localFormat(): SimpleDateFormat = local

        @JvmStatic
        fun getParser(): SimpleDateFormat = utc

        @JvmStatic
        fun getFormatter(): SimpleDateFormat = local

        @JvmStatic
        fun parseFormat(): SimpleDateFormat = utc

        @JvmStatic
        fun serverFormat(): SimpleDateFormat = utc

        @JvmStatic
        fun displayFormat(): SimpleDateFormat = local
    }
}
