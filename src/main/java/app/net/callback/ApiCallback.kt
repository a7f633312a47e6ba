package app.net.callback

/**
 * 请求结果回调<br></br>
 * code 0 is a success and -1 a failure; data is what the JsonCallback adapter passes on.
 */
fun interface ApiCallback {
    fun onResult(code: Int, data: Any?)
}
