/*
 * Callback for request results; codes: data 0, error -1, JSON error -2.
 */
package com.dravivia.onlinehelp.net

interface RequestCallBack {
    fun onResult(res: Int, data: Any?)
    companion object{
        const val reqERR = -1
        const val reqData = 0
        const val reqJsonErr = -2
    }
}
