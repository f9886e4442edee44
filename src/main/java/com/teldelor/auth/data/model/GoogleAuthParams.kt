/*
 * Gson-mapped, serializable Google sign-in settings; JSON key client_id fills clientId.
 */
package com.teldelor.auth.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GoogleAuthParams(@SerializedName("client_id") var clientId: String?, var scopes: Array<String>?) : Serializable
