/*
 * Shows one user's profile photo full-screen, titled with the "userName" extra or "Profile Photo".
 * Glide loads the "imageUrl" extra, using the ic_person drawable while loading, on error, or when
 * no URL is given.
 */
package com.calnetor.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.databinding.ActivityViewProfileImageBinding

class ViewProfileImageActivity : AppCompatActivity() {
    
    private lateinit var binding: ActivityViewProfileImageBinding
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityViewProfileImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        val userName = intent.getStringExtra("userName") ?: "Profile Photo"
        // A missing URL becomes empty, which selects the local placeholder branch with no network
        // request.
        val imageUrl = intent.getStringExtra("imageUrl") ?: ""
        
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = userName
        
        if (imageUrl.isNotEmpty()) {
            // Glide shows ic_person while the image loads and keeps it if the load fails.
            Glide.with(this)
                .load(imageUrl)
                .placeholder(R.drawable.ic_person)
                .error(R.drawable.ic_person)
                .into(binding.ivProfileImage)
        } else {
            binding.ivProfileImage.setImageResource(R.drawable.ic_person)
        }
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow acts as a back press; returning true consumes the event.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
