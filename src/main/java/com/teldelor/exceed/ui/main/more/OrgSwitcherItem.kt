/*
 * Organization entry read by Gson; JSON launch_url maps to launchUrl, other fields by name.
 */
package com.teldelor.exceed.ui.main.more

import com.google.gson.annotations.SerializedName

data class OrgSwitcherItem(
        val name: String,
        @SerializedName("launch_url")
        val launchUrl: String,
        val domain: String,
        val subdomain: String
)
