// Bring-up placeholder: SocketManager comes into the build with its own issue.
package app.link.command

import android.content.Context

class SocketManager {
    fun connect(ip: String, port: Int) {
    }

    fun disconnect() {
    }

    companion object {
        fun getInstance(context: Context): SocketManager = SocketManager()
    }
}
