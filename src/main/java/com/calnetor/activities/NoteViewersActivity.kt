/*
 * Shows who viewed and who reacted to one note, using only data passed in the launching intent.
 * onCreate reads the note text, timestamp, viewer id list and user-to-reaction map from extras,
 * then fills a preview header and a two-page pager whose tab titles carry the counts. Each page is
 * a fragment that gets its own copy of the ids or map through its arguments Bundle and wraps a
 * RecyclerView around the shared list adapter. That adapter starts one Firestore user lookup per
 * id when it is built and redraws as each profile arrives.
 */
package com.calnetor.activities

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayoutMediator
import com.calnetor.R
import com.calnetor.databinding.ActivityNoteViewersBinding
import com.calnetor.databinding.ItemNoteViewerBinding
import com.calnetor.utils.FirebaseUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NoteViewersActivity : AppCompatActivity() {
    private lateinit var binding: ActivityNoteViewersBinding
    private var noteId: String = ""
    private var noteText: String = ""
    private var noteTimestamp: Long = 0
    private var viewedByIds = listOf<String>()
    private var reactions = mapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNoteViewersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Get data from intent
        noteId = intent.getStringExtra("noteId") ?: ""
        noteText = intent.getStringExtra("noteText") ?: ""
        noteTimestamp = intent.getLongExtra("noteTimestamp", 0)
        // Missing extras fall back to empty collections, so an absent list gives a zero count and
        // can lead to the empty state instead of a crash.
        viewedByIds = intent.getStringArrayListExtra("viewedBy") ?: arrayListOf()
        @Suppress("UNCHECKED_CAST")
        reactions = intent.getSerializableExtra("reactions") as? HashMap<String, String> ?: emptyMap()

        // These setup calls must come after the extras are read, since the preview and the tab
        // titles use the fields filled above.
        setupToolbar()
        setupNotePreview()
        setupViewPager()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Note insights"
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    private fun setupNotePreview() {
        binding.tvNoteText.text = noteText
        binding.tvNoteTime.text = getTimeAgo(noteTimestamp)
    }

    private fun setupViewPager() {
        val adapter = ViewersPagerAdapter(this, viewedByIds, reactions)
        binding.viewPager.adapter = adapter

        // Titles are built from the activity's fields when the mediator attaches, and positions 0
        // and 1 match the page order in createFragment.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            when (position) {
                0 -> tab.text = "👁 Views (${viewedByIds.size})"
                1 -> tab.text = "❤️ Reactions (${reactions.size})"
            }
        }.attach()

        // Show empty state if there are no viewers and no reactions
        if (viewedByIds.isEmpty() && reactions.isEmpty()) {
            // The state is only ever shown here, never hidden, because the data stays fixed for
            // the life of the activity.
            binding.emptyState.visibility = android.view.View.VISIBLE
        }
    }

    /**
     * For example, a diff of 150000 ms gives "2m ago" and 7200000 gives "2h ago". A future
     * timestamp gives a negative diff and shows "Just now". A missing timestamp of 0 falls through
     * to the date branch.
     */
    private fun getTimeAgo(timestamp: Long): String {
        val now = System.currentTimeMillis()
        val diff = now - timestamp
        return when {
            diff < 60000 -> "Just now"
            diff < 3600000 -> "${diff / 60000}m ago"
            diff < 86400000 -> "${diff / 3600000}h ago"
            else -> SimpleDateFormat("MMM dd", Locale.getDefault()).format(Date(timestamp))
        }
    }

    // ViewPager Adapter
    inner class ViewersPagerAdapter(
        activity: FragmentActivity,
        private val viewedByIds: List<String>,
        private val reactions: Map<String, String>
    ) : FragmentStateAdapter(activity) {

        override fun getItemCount() = 2

        override fun createFragment(position: Int): Fragment {
            // With a count of two the else branch is not reached, but a when used as an expression
            // over Int must be exhaustive.
            return when (position) {
                // The list and map are copied into ArrayList and HashMap because the Bundle
                // setters in newInstance take those types.
                0 -> ViewersFragment.newInstance(ArrayList(viewedByIds))
                1 -> ReactionsFragment.newInstance(HashMap(reactions))
                else -> ViewersFragment.newInstance(ArrayList(viewedByIds))
            }
        }
    }

    // Fragment for Views tab
    class ViewersFragment : androidx.fragment.app.Fragment() {
        private var viewerIds: List<String> = emptyList()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Reading from arguments lets a fragment recreated by the system get its ids back from
            // the saved Bundle.
            viewerIds = arguments?.getStringArrayList("viewerIds") ?: emptyList()
        }

        override fun onCreateView(
            inflater: android.view.LayoutInflater,
            container: android.view.ViewGroup?,
            savedInstanceState: Bundle?
        ): android.view.View {
            val recyclerView = RecyclerView(requireContext())
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            // An empty reaction map and false make each row say "Viewed" and hide the emoji.
            recyclerView.adapter = ViewersAdapter(viewerIds, emptyMap(), false)
            recyclerView.setPadding(0, 8, 0, 8)
            return recyclerView
        }

        companion object {
            fun newInstance(viewerIds: ArrayList<String>): ViewersFragment {
                val fragment = ViewersFragment()
                val args = Bundle()
                args.putStringArrayList("viewerIds", viewerIds)
                fragment.arguments = args
                return fragment
            }
        }
    }

    // Fragment for Reactions tab
    class ReactionsFragment : androidx.fragment.app.Fragment() {
        private var reactions: Map<String, String> = emptyMap()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            @Suppress("UNCHECKED_CAST")
            reactions = arguments?.getSerializable("reactions") as? HashMap<String, String> ?: emptyMap()
        }

        override fun onCreateView(
            inflater: android.view.LayoutInflater,
            container: android.view.ViewGroup?,
            savedInstanceState: Bundle?
        ): android.view.View {
            val recyclerView = RecyclerView(requireContext())
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            // The map's keys become the row user ids, so row order follows the HashMap's iteration
            // order, which is not defined.
            recyclerView.adapter = ViewersAdapter(reactions.keys.toList(), reactions, true)
            recyclerView.setPadding(0, 8, 0, 8)
            return recyclerView
        }

        companion object {
            fun newInstance(reactions: HashMap<String, String>): ReactionsFragment {
                val fragment = ReactionsFragment()
                val args = Bundle()
                // HashMap is Serializable, which is what lets the whole map go into the Bundle in
                // one entry.
                args.putSerializable("reactions", reactions)
                fragment.arguments = args
                return fragment
            }
        }
    }

    // Adapter for viewers/reactions list
    class ViewersAdapter(
        private val userIds: List<String>,
        private val reactions: Map<String, String>,
        private val showReactions: Boolean
    ) : RecyclerView.Adapter<ViewersAdapter.ViewHolder>() {

        /**
         * Profiles are cached by user id as they arrive. A row whose profile has not come back yet
         * shows "Loading...".
         */
        private val users = mutableMapOf<String, com.calnetor.models.User>()

        /**
         * Each success stores the user and redraws every row. A failed read, or a missing document
         * for which toObject gives null, leaves that row loading. A duplicate id fetches twice
         * into the same key.
         */
        init {
            // Load user data
            userIds.forEach { userId ->
                FirebaseUtils.firestore.collection("users").document(userId).get()
                    .addOnSuccessListener { doc ->
                        doc.toObject(com.calnetor.models.User::class.java)?.let {
                            users[userId] = it
                            notifyDataSetChanged()
                        }
                    }
            }
        }

        override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemNoteViewerBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Rows are indexed by userIds rather than by the cache, so every row exists before any
            // profile loads.
            val userId = userIds[position]
            val user = users[userId]
            holder.bind(userId, user, reactions[userId])
        }

        override fun getItemCount() = userIds.size

        inner class ViewHolder(private val binding: ItemNoteViewerBinding) :
            RecyclerView.ViewHolder(binding.root) {

            fun bind(userId: String, user: com.calnetor.models.User?, reaction: String?) {
                // An empty display name falls back to the phone number. A null user, or a null
                // display name, shows "Loading...".
                binding.tvUserName.text = user?.displayName?.ifEmpty { user.phoneNumber }
                    ?: "Loading..."

                binding.tvViewTime.text = if (showReactions) "Reacted" else "Viewed"

                // Load profile image
                user?.profileImageUrl?.takeIf { it.isNotEmpty() }?.let {
                    // The placeholder fallback also runs when there is no URL, so a recycled row
                    // does not keep the image of a previous user.
                    Glide.with(binding.root.context)
                        .load(it)
                        .placeholder(R.drawable.ic_person)
                        .circleCrop()
                        .into(binding.ivProfileImage)
                } ?: binding.ivProfileImage.setImageResource(R.drawable.ic_person)

                // Show reaction emoji
                if (showReactions && reaction != null) {
                    // Visibility is set in both branches because recycled rows may carry the state
                    // of an earlier row.
                    binding.tvReaction.visibility = android.view.View.VISIBLE
                    binding.tvReaction.text = reaction
                } else {
                    binding.tvReaction.visibility = android.view.View.GONE
                }
            }
        }
    }
}
