/*
 * Stores servers in a SQLite table of name and host columns with no key, so duplicate rows are
 * kept. getAll reads every row back as a Server.
 */
package com.callvpn.ultimatefreevpn.vpn.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.callvpn.ultimatefreevpn.vpn.data.models.Server

class ServersRepository(context: Context) : SQLiteOpenHelper(context, "servers.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE servers (name TEXT, host TEXT)")

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun deleteAll() = writableDatabase.delete("servers", null, null)

    fun insertAll(list: List<Server>) =
        list.forEach { writableDatabase.execSQL("INSERT INTO servers VALUES (?, ?)", arrayOf(it.name, it.host)) }

    fun getAll() = readableDatabase.rawQuery("SELECT * FROM servers", null).use {
        // Reads columns 0 and 1 as name and host, in the order onCreate declared them. Generation
        // stops at the first failed moveToNext, so an empty table gives an empty list.
        generateSequence { if (it.moveToNext()) Server(it.getString(0), it.getString(1)) else null }.toList()
    }
}
