/*
 * Keeps a list of ManagedAccount records as one Gson JSON string in private SharedPreferences.
 * Every change reads the whole list through getAccounts, edits it in memory and writes it back
 * through saveList, so the stored string is always replaced as a whole and entries are matched
 * only by uid.
 */
package com.calnetor.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnetor.models.ManagedAccount

object AccountManager {

    private const val PREFS_NAME = "ManagedAccountsPrefs"
    private const val KEY_ACCOUNTS = "accounts_list"

    fun saveAccount(context: Context, account: ManagedAccount) {
        val currentList = getAccounts(context).toMutableList()

        // Replace the existing entry if updating
        val existingIndex = currentList.indexOfFirst { it.uid == account.uid }
        // Updates or inserts by uid. A match is replaced at the same list position; for example, a
        // stored password "x" and an incoming empty password keep "x".
        if (existingIndex != -1) {
            // Keep old password if new one is empty
            val oldAcc = currentList[existingIndex]
            val finalPassword = if (account.password.isNotEmpty()) account.password else oldAcc.password
            currentList[existingIndex] = account.copy(password = finalPassword)
        } else {
            currentList.add(account)
        }
        saveList(context, currentList)
    }

    fun getAccounts(context: Context): List<ManagedAccount> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A key that was never written gives an empty list, not null.
        val json = prefs.getString(KEY_ACCOUNTS, null) ?: return emptyList()
        val type = object : TypeToken<List<ManagedAccount>>() {}.type
        return Gson().fromJson(json, type)
    }

    private fun saveList(context: Context, list: List<ManagedAccount>) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = Gson().toJson(list)
        prefs.edit().putString(KEY_ACCOUNTS, json).apply()
    }

     fun removeAccount(context: Context, uid: String) {
        val currentList = getAccounts(context).toMutableList()
        // Removes every entry with that uid. An unknown uid leaves the list unchanged, but the
        // list is still written back.
        currentList.removeAll { it.uid == uid }
        saveList(context, currentList)
    }
}
