/*
 * Lets the user build a cartoon avatar from hair, eyes, mouth, clothing and skin colour options,
 * previews it as an image loaded from the DiceBear avataaars API, and saves the resulting URL to
 * the user's Firestore profile. The selected values live in mutable fields that the option lists'
 * callbacks, the randomize button and the gender toggle all write to. After every write,
 * updatePreview rebuilds the URL from those fields. Hair and clothing choices depend on gender:
 * the shared hairOptions and clothingOptions lists are refilled in place, and the adapters are
 * rebuilt so they show the new lists.
 */
package com.calnetor.activities

import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.calnetor.R
import com.calnetor.adapters.AvatarOptionAdapter
import com.calnetor.databinding.ActivityAvatarCreatorBinding
import com.calnetor.utils.FirebaseUtils

class AvatarCreatorActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAvatarCreatorBinding
    /**
     * Starting value only: onCreate calls updateGenderOptions("male") before anything reads it,
     * which replaces it with the first male style.
     */
    private var selectedHair = "longHair"
    private var selectedEyes = "default"
    private var selectedMouth = "smile"
    private var selectedClothing = "hoodie"
    private var selectedSkinColor = "edb98a"

    /**
     * Holds "male" or "female"; any other value passed to updateGenderOptions is treated as
     * female.
     */
    private var currentGender = "male"

    /**
     * Set only by updatePreview and read by saveAvatarToProfile. onCreate calls updatePreview, so
     * the URL is filled before the save button can be tapped.
     */
    private var currentAvatarUrl = ""
    
    // Gender-specific options for the DiceBear Avataaars API
    private val hairMale = listOf("shortFlat", "shortRound", "shaggy", "shaggyMullet", "turban", "winterHat01", "sides", "noHair", "shortCurly")
    private val clothingMale = listOf("hoodie", "blazerAndShirt", "overall", "shirtVNeck", "sweater", "shirtScoopNeck", "graphicShirt")
    
    private val hairFemale = listOf("longHair", "bob", "curly", "bigHair", "curvy", "dreads01", "dreads02", "frida", "fro", "froBand", "hijab", "straight01", "straight02")
    private val clothingFemale = listOf("hoodie", "overall", "shirtVNeck", "sweater", "shirtScoopNeck", "graphicShirt", "blazerAndShirt")

    /**
     * These lists are refilled in place rather than reassigned, so the adapters created in
     * setupRecyclerViews keep pointing at the current contents.
     */
    private val hairOptions = mutableListOf<String>()
    private val clothingOptions = mutableListOf<String>()
    
    private val eyeOptions = listOf("default", "happy", "surprised", "wink", "squint", "eyeRoll", "hearts", "side", "winkWacky")
    private val mouthOptions = listOf("default", "smile", "tongue", "grimace", "serious", "sad", "disbelief", "eating", "twinkle", "vomit")
    
    // Skin colors for DiceBear Avataaars
    private val skinOptions = listOf("614335", "ae5d29", "d08b5b", "edb98a", "f8d25c", "fd9841", "ffdbac") 

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAvatarCreatorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Initialize with default gender (male)
        updateGenderOptions("male")
        
        setupToolbar()
        setupRecyclerViews()
        setupClickListeners()
        
        updatePreview()
    }

    /**
     * Swaps the hair and clothing lists for the given gender and resets both selections to each
     * list's first entry, so the selection always belongs to the visible list. For example,
     * switching to female sets hair to "longHair" and clothing to "hoodie".
     */
    private fun updateGenderOptions(gender: String) {
        currentGender = gender
        hairOptions.clear()
        clothingOptions.clear()
        
        if (gender == "male") {
            hairOptions.addAll(hairMale)
            clothingOptions.addAll(clothingMale)
            // Set valid defaults for male
            selectedHair = hairMale[0]
            selectedClothing = clothingMale[0]
        } else {
            hairOptions.addAll(hairFemale)
            clothingOptions.addAll(clothingFemale)
            // Set valid defaults for female
            selectedHair = hairFemale[0]
            selectedClothing = clothingFemale[0]
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Builds a new horizontal adapter for each category every time it is called, so a gender
     * switch or a randomize shows the new lists. Each callback stores the tapped value and
     * refreshes the preview. The string passed to each adapter matches the query parameter that
     * updatePreview uses for that category.
     */
    private fun setupRecyclerViews() {
        // Hair Style RV
        binding.rvHairStyle.apply {
            layoutManager = LinearLayoutManager(this@AvatarCreatorActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = com.calnetor.adapters.AvatarOptionAdapter(hairOptions, "top") { selected ->
                selectedHair = selected
                updatePreview()
            }
        }

        // Eyes RV
        binding.rvEyes.apply {
            layoutManager = LinearLayoutManager(this@AvatarCreatorActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = com.calnetor.adapters.AvatarOptionAdapter(eyeOptions, "eyes") { selected ->
                selectedEyes = selected
                updatePreview()
            }
        }

        // Mouth RV
        binding.rvMouth.apply {
            layoutManager = LinearLayoutManager(this@AvatarCreatorActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = com.calnetor.adapters.AvatarOptionAdapter(mouthOptions, "mouth") { selected ->
                selectedMouth = selected
                updatePreview()
            }
        }

        // Clothing RV
        binding.rvClothing.apply {
            layoutManager = LinearLayoutManager(this@AvatarCreatorActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = com.calnetor.adapters.AvatarOptionAdapter(clothingOptions, "clothing") { selected ->
                selectedClothing = selected
                updatePreview()
            }
        }

        // Skin Color RV
        binding.rvSkinColor.apply {
            layoutManager = LinearLayoutManager(this@AvatarCreatorActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = com.calnetor.adapters.AvatarOptionAdapter(skinOptions, "skinColor") { selected ->
                selectedSkinColor = selected
                updatePreview()
            }
        }
    }
    
    private fun setupClickListeners() {
        // Gender toggle
        binding.toggleGender.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                // This listener also fires when a button is unchecked. The isChecked guard means
                // only the newly checked button triggers a rebuild.
                if (checkedId == com.calnetor.R.id.btnMale) {
                    updateGenderOptions("male")
                } else if (checkedId == com.calnetor.R.id.btnFemale) {
                    updateGenderOptions("female")
                }
                // Refresh adapters with new options
                setupRecyclerViews()
                updatePreview()
            }
        }
        
        // Save button
        binding.btnSaveAvatar.setOnClickListener {
            saveAvatarToProfile()
        }
        
        // Randomize button
        binding.btnRandomize.setOnClickListener {
            randomizeSelections()
        }
    }
    
    /**
     * Every option list is non-empty, so random() always returns a value. Hair and clothing are
     * drawn only from the current gender's lists.
     */
    private fun randomizeSelections() {
        selectedHair = hairOptions.random()
        selectedEyes = eyeOptions.random()
        selectedMouth = mouthOptions.random()
        selectedClothing = clothingOptions.random()
        selectedSkinColor = skinOptions.random()
        
        // Refresh adapters
        setupRecyclerViews()
        updatePreview()
    }

    
    /**
     * The seed is the signed-in user's id, or "default" when no user is signed in. Only the
     * selections change between calls, so the same choices give the same URL, which lets Glide's
     * disk cache reuse the image.
     */
    private fun updatePreview() {
        // Generate DiceBear Avataaars URL with current selections
        val userId = FirebaseUtils.getCurrentUserId() ?: "default"
        
        currentAvatarUrl = "https://api.dicebear.com/7.x/avataaars/png?" +
            "seed=$userId" +
            "&top=$selectedHair" +
            "&eyes=$selectedEyes" +
            "&mouth=$selectedMouth" +
            "&clothing=$selectedClothing" +
            "&skinColor=$selectedSkinColor" +
            "&backgroundColor=b6e3f4" +
            "&size=256"
        
        Glide.with(this)
            .load(currentAvatarUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .circleCrop()
            .placeholder(com.calnetor.R.drawable.ic_person)
            .into(binding.ivAvatarPreview)
    }
    
    /**
     * Does nothing when no user is signed in. Otherwise it writes only the profileImageUrl field,
     * so other profile fields are left alone.
     */
    private fun saveAvatarToProfile() {
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        
        // The button stays disabled until the write finishes, so repeated taps cannot send
        // duplicate updates.
        binding.btnSaveAvatar.isEnabled = false
        binding.btnSaveAvatar.text = "Saving..."
        
        val updates = mapOf("profileImageUrl" to currentAvatarUrl)
        
        FirebaseUtils.getFirestore().collection("users")
            .document(userId)
            .update(updates)
            .addOnSuccessListener {
                Toast.makeText(this, "Avatar saved to profile! 🎉", Toast.LENGTH_SHORT).show()
                // Closes the screen only after Firestore confirms the write. On failure the button
                // is restored instead, so the user can try again.
                finish()
            }
            .addOnFailureListener {
                binding.btnSaveAvatar.isEnabled = true
                binding.btnSaveAvatar.text = "Save Avatar"
                Toast.makeText(this, "Failed to save avatar", Toast.LENGTH_SHORT).show()
            }
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handles the toolbar's up arrow, which setupToolbar enables, by closing the screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
