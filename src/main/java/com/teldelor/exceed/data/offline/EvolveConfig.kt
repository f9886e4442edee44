package com.teldelor.exceed.data.offline

import com.google.gson.annotations.SerializedName

/**
 * A model representing the data required for Evolve player's config
 * @property evolveId the Evolve course id
 * @property tracker the required data to initiate Evolve's tracker
 */
data class EvolveConfig(@SerializedName("_tracker") val tracker: EvolveTracker,
                        @SerializedName("_courseId") val evolveId: String)
