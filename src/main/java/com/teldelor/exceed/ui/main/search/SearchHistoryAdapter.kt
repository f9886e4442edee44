/*
 * Lists past search keywords as plain text rows and reports the tapped keyword through
 * itemClickListener. Replacing data does not refresh the list by itself; the caller must call a
 * notify method afterwards, as SearchFragment does.
 */
package com.teldelor.exceed.ui.main.search

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teldelor.exceed.R

class SearchHistoryAdapter : RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder>() {

    var itemClickListener: ((String) -> Unit)? = null
    var data = listOf<String>()

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val vKeyword: TextView = view.findViewById<TextView>(R.id.vSearchKeyword)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.recent_searches_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * The handler captures this row's keyword, so a tap reports the value bound here even if data
     * is replaced later without a notify call.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val keyword = data[position]
        holder.vKeyword.text = keyword
        holder.view.setOnClickListener {
            itemClickListener?.invoke(keyword)
        }
    }

    override fun getItemCount(): Int = data.size

}
