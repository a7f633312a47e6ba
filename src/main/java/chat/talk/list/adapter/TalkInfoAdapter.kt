package chat.talk.list.adapter

import app.talk.adapter.TalkAdapter2
import com.dravivia.onlinehelp.bean.Talk

/**
 * The official question screen's talk lists: TalkAdapter2 in one of its two looks (serviceMode, one
 * bubble colour for the other side; developMode, the other side's colour by its role). The rows'
 * menu actions reach the screen as ResultCallback.onResult(action).
 */
class TalkInfoAdapter(talks: ArrayList<Talk>, callback: ResultCallback, mode: Int) :
    TalkAdapter2(talks, object : TalkAdapter2.OnTalkActionListener {
        override fun onTalkAction(talk: Talk, action: Int) = callback.onResult(action)
        override fun onContentSelected(position: Int, content: String) {}
        override fun onToggleSelect(position: Int) {}
        override fun onRichTextJump(url: String) {}
    }, mode) {

    interface ResultCallback {
        fun onResult(i: Int)
    }

    companion object {
        @JvmStatic
        fun serviceMode(): Int = TalkAdapter2.defaultConfig()

        @JvmStatic
        fun developMode(): Int = TalkAdapter2.defaultConfig() + 1
    }
}
