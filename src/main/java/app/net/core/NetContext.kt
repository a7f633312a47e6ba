package app.net.core

/**
 * The logged-in account's key, set at login, under which the app names what it uploads.
 */
class NetContext {
    var userKey: String = ""

    companion object {
        @JvmField
        val instance = NetContext()
    }
}
