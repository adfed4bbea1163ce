/*
 * Lists recovery codes as one row per string, binding each code into the row's tvCode view. The
 * list is taken once at construction and there is no update method, so a new list needs a new
 * adapter.
 */
package com.calnetor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.databinding.ItemRecoveryCodeBinding

class RecoveryCodesAdapter(
    private val codes: List<String>
) : RecyclerView.Adapter<RecoveryCodesAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemRecoveryCodeBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemRecoveryCodeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.tvCode.text = codes[position]
    }

    override fun getItemCount(): Int = codes.size
}
