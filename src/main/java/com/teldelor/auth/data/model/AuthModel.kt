/*
 * Mutable, serializable holder for the session's token, organization and subdomain.
 */
package com.teldelor.auth.data.model

import java.io.Serializable

class AuthModel : Serializable {
    var token: String? = null
    var organization: Organization? = null
    var subdomain: String? = null
}
