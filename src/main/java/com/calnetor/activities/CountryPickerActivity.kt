/*
 * Shows a searchable list of countries and returns the one tapped to the caller as an activity
 * result. onCreate sets up the list first, so the adapter exists before the search listener can
 * refill it. Each query change replaces filteredCountries and reloads the adapter from it, which
 * keeps row positions aligned with that list for the click handler. A tap returns the country's
 * name and dial code with RESULT_OK, while the up arrow finishes without setting a result.
 */
package com.calnetor.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import com.calnetor.databinding.ActivityCountryPickerBinding
import com.calnetor.utils.CountryCodes

class CountryPickerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCountryPickerBinding
    /**
     * Holds the countries currently shown, in row order; click positions index into it, so it must
     * always be replaced together with the adapter rows.
     */
    private var filteredCountries = CountryCodes.countries.toList()
    private lateinit var adapter: ArrayAdapter<String>

    companion object {
        const val EXTRA_SELECTED_COUNTRY = "selected_country"
        const val EXTRA_DIAL_CODE = "dial_code"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCountryPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Select Country"

        setupList()
        setupSearch()
    }

    private fun setupList() {
        val displayList = filteredCountries.map { 
            "${it.flag} ${it.name} (${it.dialCode})"
        }
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, displayList)
        binding.listViewCountries.adapter = adapter

        binding.listViewCountries.setOnItemClickListener { _, _, position, _ ->
            val selected = filteredCountries[position]
            val resultIntent = Intent()
            resultIntent.putExtra(EXTRA_SELECTED_COUNTRY, selected.name)
            resultIntent.putExtra(EXTRA_DIAL_CODE, selected.dialCode)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    private fun setupSearch() {
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting does nothing extra, since filtering already happens on every text change.
            override fun onQueryTextSubmit(query: String?): Boolean = false

            override fun onQueryTextChange(newText: String?): Boolean {
                // A null query counts as empty, which restores the full country list.
                filterCountries(newText ?: "")
                return true
            }
        })
    }

    private fun filterCountries(query: String) {
        filteredCountries = if (query.isEmpty()) {
            CountryCodes.countries
        } else {
            CountryCodes.countries.filter {
                // Names match case-insensitively, while dial codes match as plain substrings, so
                // typing 4 keeps every code that contains a 4 anywhere.
                it.name.contains(query, ignoreCase = true) || it.dialCode.contains(query)
            }
        }

        val displayList = filteredCountries.map { 
            "${it.flag} ${it.name} (${it.dialCode})"
        }
        // Rows are swapped on the existing adapter rather than a new one, so the ListView keeps
        // the adapter set in setupList.
        adapter.clear()
        adapter.addAll(displayList)
        adapter.notifyDataSetChanged()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
