/*
 * Generic RecyclerView adapter that inflates one layout for every row. It hands each inflated view
 * and its list item to the caller's init lambda, which does all the binding.
 */
package com.dorneria.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class CommonAdapter<T>(private val layoutId: Int, private val mData: List<T>, private val init: (View, T) -> Unit)
    : RecyclerView.Adapter<CommonAdapter.ItemHolder<in T>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder<T> =
            ItemHolder(LayoutInflater.from(parent.context).inflate(this.layoutId, parent, false), init)

    override fun getItemCount(): Int = mData.size
    override fun onBindViewHolder(holder: ItemHolder<in T>, position: Int) {
        holder.bind(this.mData[position])
    }

    /**
     * The holder is contravariant in T, so a holder bound for a supertype can accept the adapter's
     * items. Every holder shares the one init lambda given to the adapter.
     */
    class ItemHolder<in T>(val view: View, private val init: (View, T) -> Unit) : RecyclerView.ViewHolder(view) {
        fun bind(item: T) {
            init(view, item)
        }
    }
}
