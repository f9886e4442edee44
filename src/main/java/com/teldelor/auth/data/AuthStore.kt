/*
 * Singleton login state shared by the app. baseDomain must be assigned before fullDomain or the
 * domain picker reads it. The single AuthModel is cleared by reset. fullUrl builds on fullDomain,
 * which throws until a subdomain is set.
 */
package com.teldelor.auth.data

import com.teldelor.auth.AuthMethod
import com.teldelor.auth.data.model.AuthModel

object AuthStore {
    lateinit var baseDomain: String
    var appDomain: String? = null
    val auth: AuthModel = AuthModel()

    internal fun isOnlySaml(): Boolean {
        val organization = auth.organization
                ?: throw IllegalStateException("Organization cannot be empty")
        // Spreads the organization's array into a list so contains and size can be used.
        val authMethods = listOf(*organization.authMethods)

        // True only when SAML is the sole method: ["saml"] gives true, ["saml","google"] gives
        // false.
        return authMethods.contains(AuthMethod.saml.name) && authMethods.size == 1
    }

    internal fun fullDomain(): String {
        if (auth.subdomain == null) {
            throw IllegalStateException("Subdomain is not yet initialized")
        }
        return """${auth.subdomain}.${baseDomain}"""
    }

    internal fun fullUrl(): String {
        return "https://${fullDomain()}/"
    }

    /**
     * Clears the whole session.
     */
    internal fun reset() {
        auth.token = null
        auth.subdomain = null
        auth.organization = null
    }

    internal fun resetToken() {
        auth.token = null
    }

    fun setSubDomain(subdomain: String) {
        this.auth.subdomain = subdomain
    }
}
