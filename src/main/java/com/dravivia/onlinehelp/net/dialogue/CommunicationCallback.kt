/*
 * Callback receiving a JSON object with a FAIL or SUCCESS code.
 */
package com.dravivia.onlinehelp.net.dialogue

import org.json.JSONObject

interface CommunicationCallback {
    fun onResult(result: Int, jsonObject: JSONObject)
    companion object{
        const val FAIL = -1
        const val SUCCESS = 0
    }
}
