/*
 * Exports a user's chats and their messages from Firestore into a versioned JSON document with
 * Gson, and writes such a document back. createBackup queries the chats the user takes part in,
 * reads each chat's messages subcollection, turns date fields into epoch millis and serializes the
 * result. restoreBackup parses that JSON and rejects a backup tagged with another user. It then
 * merges the chats into Firestore, then the messages, committing a batch every 400 writes. Both
 * methods suspend while they await Firestore tasks.
 */
package com.calnetor.utils

import com.google.firebase.Timestamp
import com.google.firebase.firestore.SetOptions
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.calnetor.models.Chat
import com.calnetor.models.Message
import java.util.Date
import kotlinx.coroutines.tasks.await

class BackupManager {

    /**
     * Both directions share this instance, so Date fields are written and parsed with the same
     * pattern.
     */
    private val gson: Gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        .create()

    /**
     * An empty userId marks a backup that restoreBackup accepts for any user.
     */
    data class BackupData(
        val version: Int = 1,
        val timestamp: Long = System.currentTimeMillis(),
        val userId: String = "",
        val chats: List<BackupChat> = emptyList()
    )

    data class BackupChat(
        val chat: Chat,
        val messages: List<Message>
    )

    /**
     * Creates a backup of all chats and messages the given user takes part in
     * Returns JSON string containing all data
     */
    suspend fun createBackup(userId: String): String {
        // Only chats whose participants array contains userId are read, so chats the user has left
        // are not backed up.
        val chatsSnapshot = FirebaseUtils.firestore
            .collection("chats")
            .whereArrayContains("participants", userId)
            .get()
            .await()

        val backupChats = mutableListOf<BackupChat>()

        for (chatDoc in chatsSnapshot.documents) {
            // A chat document that cannot be mapped to Chat is left out of the backup.
            val chat = chatDoc.toObject(Chat::class.java) ?: continue

            // Store the last message time as epoch millis
            val chatData = chat.copy(
                lastMessageTime = chat.lastMessageDate.time
            )

            // Get all messages for this chat
            val messagesSnapshot = FirebaseUtils.firestore
                .collection("chats")
                .document(chat.chatId)
                .collection("messages")
                .get()
                .await()

            // Messages that fail to map are dropped by mapNotNull.
            val messages = messagesSnapshot.documents.mapNotNull { msgDoc ->
                msgDoc.toObject(Message::class.java)?.let { msg ->
                    msg.copy(
                        timestamp = msg.timestampDate.time,
                        // Timestamp or Date values become epoch millis, anything else is kept as is
                        editedAt = if (msg.editedAt != null) {
                            (msg.editedAt as? Timestamp)?.toDate()?.time
                                ?: (msg.editedAt as? Date)?.time
                                ?: msg.editedAt
                        } else null
                    )
                }
            }

            backupChats.add(BackupChat(chatData, messages))
        }

        val backup = BackupData(
            userId = userId,
            chats = backupChats
        )

        // The whole backup, including every message, is built in memory and returned as one
        // string.
        return gson.toJson(backup)
    }

    /**
     * Restores chats and messages from a backup JSON string
     */
    suspend fun restoreBackup(jsonData: String, userId: String) {
        // The parsed userId is checked before any write happens.
        val backup = gson.fromJson(jsonData, BackupData::class.java)

        if (backup.userId.isNotEmpty() && backup.userId != userId) {
            // A backup made for another user is not restored
            throw IllegalArgumentException("Backup belongs to a different user")
        }

        // The batch is a var because each full batch is committed and replaced with a new one.
        var batch = FirebaseUtils.firestore.batch()
        var operationCount = 0

        for (backupChat in backup.chats) {
            // The chat keeps its original document id, so restoring twice writes to the same
            // documents.
            val chatRef = FirebaseUtils.firestore.collection("chats").document(backupChat.chat.chatId)

            // Restore chat
            val chatToRestore = backupChat.chat.copy(
                lastMessageTime = Date((backupChat.chat.lastMessageTime as? Number)?.toLong() ?: System.currentTimeMillis())
            )
            // Merge updates the fields carried by the backup and keeps any other fields already on
            // the document.
            batch.set(chatRef, chatToRestore, SetOptions.merge())
            // With 950 chats, batches of 400 and 400 are committed in the loop, and the last 150
            // are committed after it.
            operationCount++

            if (operationCount >= 400) {
                batch.commit().await()
                batch = FirebaseUtils.firestore.batch()
                operationCount = 0
            }
        }

        // This commits the final partial batch; an empty backup commits nothing.
        if (operationCount > 0) {
            batch.commit().await()
        }

        val allMessages = backup.chats.flatMap { it.messages }
        val messageChunks = allMessages.chunked(400)

        for (chunk in messageChunks) {
            val msgBatch = FirebaseUtils.firestore.batch()
            for (msg in chunk) {
            }
        }

        // Restore messages per chat
        var currentBatch = FirebaseUtils.firestore.batch()
        // Message writes start only after every chat batch has been committed.
        var currentBatchCount = 0

        for (backupChat in backup.chats) {
            for (msg in backupChat.messages) {
                val chatId = backupChat.chat.chatId
                // Each message goes back to its own chat's subcollection under its original
                // messageId.
                val msgRef = FirebaseUtils.firestore.collection("chats")
                    .document(chatId)
                    .collection("messages")
                    .document(msg.messageId)

                // A message without a numeric timestamp is restored with the current time.
                val msgToRestore = msg.copy(
                    timestamp = Date((msg.timestamp as? Number)?.toLong() ?: System.currentTimeMillis())
                )
                // Batching is counted across chats, so one batch can hold messages from several
                // chats.
                currentBatch.set(msgRef, msgToRestore, SetOptions.merge())
                currentBatchCount++

                if (currentBatchCount >= 400) {
                    currentBatch.commit().await()
                    currentBatch = FirebaseUtils.firestore.batch()
                    currentBatchCount = 0
                }
            }
        }

        // This commits the remaining messages below 400, if any are left.
        if (currentBatchCount > 0) {
            currentBatch.commit().await()
        }
    }
}
