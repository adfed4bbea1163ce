/*
 * Lets the signed-in user create, rename, delete and fill chat folders that are stored as the
 * customFolders array on their Firestore users document. A snapshot listener on that document
 * refills the in-memory folder list and redraws the RecyclerView. The write paths never edit that
 * list directly: they rewrite the whole array and let the listener redraw. Row buttons call back
 * into the name dialog, the delete confirmation or the chat picker. The picker loads the user's
 * chats and groups, labels them and saves the checked ids through the same save path.
 */
package com.calnetor.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ListenerRegistration
import com.calnetor.R
import com.calnetor.databinding.ActivityManageFoldersBinding
import com.calnetor.databinding.ItemFolderBinding
import com.calnetor.models.Chat
import com.calnetor.models.ChatFolder
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import java.util.UUID

class ManageFoldersActivity : BaseActivity() {
    private lateinit var binding: ActivityManageFoldersBinding
    private var currentUser: User? = null
    /**
     * This exact list instance is handed to the adapter, so it is cleared and refilled in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private val folders = mutableListOf<ChatFolder>()
    private lateinit var adapter: FoldersAdapter
    /**
     * Held so onDestroy can detach the listener, which would otherwise keep firing after the
     * activity is gone.
     */
    private var userListener: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityManageFoldersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            title = "Manage Folders"
            setDisplayHomeAsUpEnabled(true)
        }
        binding.toolbar.setNavigationOnClickListener { finish() }

        // adapter is lateinit and the snapshot callback calls notifyDataSetChanged on it, so the
        // adapter is created before the listener is attached.
        setupRecyclerView()
        loadUserData()

        binding.btnCreateFolder.setOnClickListener {
            showFolderDialog(null)
        }
    }

    override fun onDestroy() {
        userListener?.remove()
        userListener = null
        super.onDestroy()
    }

    private fun setupRecyclerView() {
        adapter = FoldersAdapter(folders, 
            onEdit = { folder -> showFolderDialog(folder) },
            onDelete = { folder -> deleteFolder(folder) },
            onManage = { folder -> showSelectChatsDialog(folder) }
        )
        binding.recyclerViewFolders.layoutManager = LinearLayoutManager(this)
        binding.recyclerViewFolders.adapter = adapter
    }

    private fun loadUserData() {
        val uid = FirebaseUtils.currentUserId ?: return
        userListener = FirebaseUtils.firestore.collection("users").document(uid)
            .addSnapshotListener { snapshot, _ ->
                currentUser = snapshot?.toObject(User::class.java)
                // A null snapshot, a missing document or a null customFolders field each leave the
                // list empty; the listener's error argument is ignored.
                folders.clear()
                currentUser?.customFolders?.let { folders.addAll(it) }
                adapter.notifyDataSetChanged()
            }
    }

    private fun showFolderDialog(folder: ChatFolder?) {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_edit_text, null)
        val editText = view.findViewById<EditText>(R.id.editText)
        editText.hint = "Folder Name"
        
        if (folder != null) {
            builder.setTitle("Edit Folder")
            editText.setText(folder.name)
        } else {
            builder.setTitle("Create Folder")
        }

        builder.setView(view)
        builder.setPositiveButton("Save") { _, _ ->
            val name = editText.text.toString().trim()
            // The name is trimmed first, so input of only spaces counts as empty and shows the
            // toast instead of saving.
            if (name.isNotEmpty()) {
                // Editing keeps the folder's id and includedIds through copy, so saveFolder
                // replaces it in place; a new folder gets a random UUID and is therefore appended.
                val newFolder = folder?.copy(name = name) ?: ChatFolder(UUID.randomUUID().toString(), name)
                saveFolder(newFolder)
            } else {
                Toast.makeText(this, "Name cannot be empty", Toast.LENGTH_SHORT).show()
            }
        }
        builder.setNegativeButton("Cancel", null)
        builder.show()
    }

    private fun saveFolder(folder: ChatFolder) {
        val uid = FirebaseUtils.currentUserId ?: return
        // Building the list from a null currentUser would write an array holding only this folder,
        // replacing any folders not yet loaded.
        if (currentUser == null) {
            Toast.makeText(this, "Folders are still loading", Toast.LENGTH_SHORT).show()
            return
        }
        // The list is rebuilt from the latest snapshot and matched by id: with [A, B] and an
        // edited B', index 1 is replaced giving [A, B']; a new C gives [A, B, C].
        val updatedList = (currentUser?.customFolders ?: emptyList()).toMutableList()
        val existingIndex = updatedList.indexOfFirst { it.id == folder.id }
        if (existingIndex != -1) {
            updatedList[existingIndex] = folder
        } else {
            updatedList.add(folder)
        }
        
        // The whole array is overwritten; the snapshot listener then redraws the list from what
        // was written.
        FirebaseUtils.firestore.collection("users").document(uid)
            .update("customFolders", updatedList)
            .addOnSuccessListener { Toast.makeText(this, "Folder saved", Toast.LENGTH_SHORT).show() }
    }

    private fun deleteFolder(folder: ChatFolder) {
        AlertDialog.Builder(this)
            .setTitle("Delete Folder")
            .setMessage("Are you sure you want to delete '${folder.name}'?")
            .setPositiveButton("Delete") { _, _ ->
                val uid = FirebaseUtils.currentUserId ?: return@setPositiveButton
                val updatedList = (currentUser?.customFolders ?: emptyList()).toMutableList()
                // Every entry with a matching id is removed; the list on screen changes only when
                // the snapshot listener sees the write.
                updatedList.removeAll { it.id == folder.id }
                FirebaseUtils.firestore.collection("users").document(uid)
                    .update("customFolders", updatedList)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showSelectChatsDialog(folder: ChatFolder) {
        val uid = FirebaseUtils.currentUserId ?: return
        // The progress dialog cannot be cancelled; it is dismissed when either query fails, or
        // after all user lookups finish.
        val progress = AlertDialog.Builder(this).setMessage("Loading chats...").setCancelable(false).show()

        FirebaseUtils.firestore.collection("chats")
            .whereArrayContains("participants", uid)
            .get()
            .addOnSuccessListener { chatsSnap ->
                val chatTasks = mutableListOf<Task<DocumentSnapshot>>()
                val idToNameMap = mutableMapOf<String, String>()

                // A direct chat is labelled with the other participant's display name
                for (doc in chatsSnap.documents) {
                    // Uses the first participant who is not the current user; a chat with no such
                    // participant gets no lookup and is shown by its raw id.
                    val otherId = doc.toObject(Chat::class.java)?.participants?.firstOrNull { it != uid }
                    if (otherId != null) {
                        chatTasks.add(
                            FirebaseUtils.firestore.collection("users").document(otherId).get()
                                .addOnSuccessListener { userDoc ->
                                    idToNameMap[doc.id] = userDoc.getString("displayName") ?: "Unknown User"
                                }
                        )
                    }
                }

                // Also include groups
                FirebaseUtils.firestore.collection("groups")
                    .whereArrayContains("members", uid)
                    .get()
                    .addOnSuccessListener { groupsSnap ->
                        for (doc in groupsSnap.documents) {
                            // Group labels need no extra fetch and are prefixed so groups can be
                            // told apart from direct chats.
                            idToNameMap[doc.id] = "[Group] " + (doc.getString("groupName") ?: "Unknown Group")
                        }

                        // whenAllComplete waits for every lookup, whether it succeeded or failed,
                        // so a failed user fetch leaves only that chat unlabelled. With no chats,
                        // it completes at once.
                        Tasks.whenAllComplete(chatTasks).addOnCompleteListener {
                            progress.dismiss()
                            val combinedIds = (chatsSnap.documents.map { it.id } + groupsSnap.documents.map { it.id })
                                .sortedBy { idToNameMap[it] ?: "" }
                            val displayNames = combinedIds.map { id -> idToNameMap[id] ?: id }.toTypedArray()

                            // Index i of selected matches combinedIds[i] and displayNames[i]; the
                            // click callback updates it in place and the OK handler reads it back.
                            val selected = combinedIds.map { id -> folder.includedIds.contains(id) }.toBooleanArray()

                            AlertDialog.Builder(this)
                                .setTitle("Select Chats for ${folder.name}")
                                .setMultiChoiceItems(displayNames, selected) { _, which, isChecked -> selected[which] = isChecked }
                                .setPositiveButton("OK") { _, _ ->
                                    val newIncludedIds = combinedIds.filterIndexed { index, _ -> selected[index] }
                                    // Goes through saveFolder, so the folder is replaced by id and
                                    // the loading check applies.
                                    saveFolder(folder.copy(includedIds = newIncludedIds))
                                }
                                .setNegativeButton("Cancel", null)
                                .show()
                        }
                    }.addOnFailureListener { progress.dismiss() }
            }.addOnFailureListener { progress.dismiss() }
    }

    private fun List<String>.replaceIdsWithNames(ids: List<String>): Array<String> = ids.toTypedArray()

    /**
     * Reads the activity's folders list by reference, so notifyDataSetChanged after a refill is
     * enough to show new data.
     */
    inner class FoldersAdapter(
        private val list: List<ChatFolder>,
        private val onEdit: (ChatFolder) -> Unit,
        private val onDelete: (ChatFolder) -> Unit,
        private val onManage: (ChatFolder) -> Unit
    ) : RecyclerView.Adapter<FoldersAdapter.ViewHolder>() {
        inner class ViewHolder(val binding: ItemFolderBinding) : RecyclerView.ViewHolder(binding.root)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(ItemFolderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        // Click listeners are set again on every bind, so a recycled row always acts on the folder
        // it currently shows.
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val folder = list[position]
            holder.binding.tvFolderName.text = folder.name
            holder.binding.btnEditFolder.setOnClickListener { onEdit(folder) }
            holder.binding.btnDeleteFolder.setOnClickListener { onDelete(folder) }
            holder.binding.btnManageChats.setOnClickListener { onManage(folder) }
        }
        override fun getItemCount() = list.size
    }
}
