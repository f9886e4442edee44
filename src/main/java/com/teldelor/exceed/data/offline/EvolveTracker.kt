package com.teldelor.exceed.data.offline

import com.google.gson.annotations.SerializedName

/**
 * A model representing the data required for Evolve player's tracker
 * @property auth required tracking data to initiate the tracker
 */
data class EvolveTracker(@SerializedName("_auth") val auth: String)
