package com.teldelor.exceed.data.offline

import com.google.gson.annotations.SerializedName

/**
 * A model representing the data required to perform auth with Evolve server and extract the necessary content
 * @property userId the current user's id
 * @property enrollmentId the enrollment course activity id
 * @property courseId the course id
 * @property resourceId the resource id
 * @property packageZipPath path of the content package zip
 * @property cssPath path of the css used by the Evolve player
 */
data class EvolveAuth(
        @SerializedName("course_id") val courseId: String,
        @SerializedName("enrollment_course_activity_id") val enrollmentId: String,
        @SerializedName("user_id") val userId: String,
        @SerializedName("css_path") val cssPath: String,
        @SerializedName("is_neeman") val isNeeman: Boolean,
        @SerializedName("resource_id") val resourceId: String,
        @SerializedName("package_zip_path") val packageZipPath: String)
