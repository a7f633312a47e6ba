/*
 * Keeps chat messages in a single SQLite table keyed by question id, chat type and chat id. One
 * shared instance is built on the application context. insert saves or overwrites a message,
 * deleteTalk and markRead act on the row with a talk's three key values, and getTalks pages
 * backwards from a chat id. Only the fields that have columns are kept: card fields, reserveA and
 * isSelected come back at their Talk defaults.
 */
package com.dravivia.onlinehelp.dao

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.dravivia.onlinehelp.bean.Talk

/**
 * The question and feedback chats' messages kept on the phone (SQLite), by question, chat type
 * and chat id, so a chat shows its history before the server answers.
 */
class DbController private constructor(context: Context) :
    SQLiteOpenHelper(context.applicationContext, "talks.db", null, 1) {

    /**
     * The composite primary key allows only one row for each (question, type, chat id). insert
     * relies on that key to replace the row instead of adding a second copy.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE talk (question_id INTEGER, msg_type INTEGER, chat_id INTEGER, user TEXT, sender TEXT," +
                " content TEXT, ctime TEXT, role INTEGER, is_read INTEGER, PRIMARY KEY (question_id, msg_type, chat_id))"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Keeps a message; one with the same question, type and chat id is replaced. */
    fun insert(talk: Talk) {
        val values = ContentValues()
        values.put("question_id", talk.questionId)
        values.put("msg_type", talk.msgType)
        values.put("chat_id", talk.chatID)
        values.put("user", talk.user)
        values.put("sender", talk.from)
        values.put("content", talk.content)
        values.put("ctime", talk.ctime)
        values.put("role", talk.role)
        values.put("is_read", if (talk.isRead) 1 else 0)
        // CONFLICT_REPLACE drops the old row and writes the new one. Saving a message again, such
        // as a server copy after the socket copy, overwrites every column, including is_read.
        writableDatabase.insertWithOnConflict("talk", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Only a row whose question, type and chat id all match is removed. A talk that was never kept
     * deletes nothing.
     */
    fun deleteTalk(talk: Talk) {
        writableDatabase.delete(
            "talk", "question_id = ? AND msg_type = ? AND chat_id = ?",
            arrayOf(talk.questionId.toString(), talk.msgType.toString(), talk.chatID.toString())
        )
    }

    /**
     * Only is_read changes, and no row is created. A talk that was never kept stays unsaved.
     */
    fun markRead(talk: Talk) {
        val values = ContentValues()
        values.put("is_read", 1)
        writableDatabase.update(
            "talk", values, "question_id = ? AND msg_type = ? AND chat_id = ?",
            arrayOf(talk.questionId.toString(), talk.msgType.toString(), talk.chatID.toString())
        )
    }

    /**
     * The latest `count` messages of a chat older than chatID (all when chatID is 0), oldest
     * first.
     */
    fun getTalks(questionId: Int, msgType: Int, chatID: Int, count: Int): List<Talk> {
        val talks = ArrayList<Talk>()
        // A chatID of 0 or less falls back to Int.MAX_VALUE, so every chat id qualifies and the
        // newest rows come back.
        val before = if (chatID > 0) chatID else Int.MAX_VALUE
        // Sorting by chat_id in descending order with count as the LIMIT picks the newest rows
        // below the cutoff. For example, with rows 1 to 30, chatID 25 and count 20, the query
        // returns 24 down to 5.
        readableDatabase.query(
            "talk", null, "question_id = ? AND msg_type = ? AND chat_id < ?",
            arrayOf(questionId.toString(), msgType.toString(), before.toString()),
            null, null, "chat_id DESC", count.toString()
        ).use { c ->
            while (c.moveToNext()) {
                val talk = Talk()
                talk.questionId = c.getInt(c.getColumnIndexOrThrow("question_id"))
                talk.msgType = c.getInt(c.getColumnIndexOrThrow("msg_type"))
                talk.chatID = c.getInt(c.getColumnIndexOrThrow("chat_id"))
                talk.user = c.getString(c.getColumnIndexOrThrow("user"))
                talk.from = c.getString(c.getColumnIndexOrThrow("sender"))
                // A null content column becomes an empty string, because Talk.content cannot be
                // null.
                talk.content = c.getString(c.getColumnIndexOrThrow("content")) ?: ""
                talk.ctime = c.getString(c.getColumnIndexOrThrow("ctime"))
                talk.role = c.getInt(c.getColumnIndexOrThrow("role"))
                talk.isRead = c.getInt(c.getColumnIndexOrThrow("is_read")) == 1
                // Adding each row at the front reverses the descending cursor. The example's 24
                // down to 5 is returned as 5 up to 24, oldest first.
                talks.add(0, talk)
            }
        }
        return talks
    }

    companion object {
        /**
         * Volatile lets a thread that skips the lock see a fully built instance.
         */
        @Volatile
        private var instance: DbController? = null

        @JvmStatic
        fun getInstance(context: Context): DbController =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two helpers.
                instance ?: DbController(context).also { instance = it }
            }
    }
}
