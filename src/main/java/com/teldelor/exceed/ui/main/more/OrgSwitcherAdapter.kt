/*
 * Shows a list of organization names in a RecyclerView and passes the tapped item to an optional
 * callback. The owner sets listener after construction and replaces the whole list through
 * submitData, which redraws every row.
 */
package com.teldelor.exceed.ui.main.more

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teldelor.exceed.R

class OrgSwitcherAdapter(private var organizations: List<OrgSwitcherItem>) : RecyclerView.Adapter<OrgSwitcherAdapter.ViewHolder>() {

    /**
     * While this is null, taps on rows do nothing.
     */
    var listener: ((OrgSwitcherItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.org_switcher_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val organization = organizations[position]
        holder.vTitle.text = organization.name

        // The click handler captures the item bound at this position, and each rebind of a
        // recycled holder replaces it, so a tap always reports the row's current item.
        holder.view.setOnClickListener {

            listener?.invoke(organization)
        }
    }

    override fun getItemCount(): Int = organizations.size

    class ViewHolder(internal val view: View) : RecyclerView.ViewHolder(view) {
        internal val vTitle: TextView = view.findViewById(R.id.vOrgTitle)
    }

    fun submitData(organizations: List<OrgSwitcherItem>) {
        this.organizations = organizations
        // The entire list is replaced and all rows rebind, with no per-item diffing.
        notifyDataSetChanged()
    }

}
