/*
 * Performs the HTTP steps that sign a user in to a web service and its apps, and turns the session
 * cookies the server sets into token strings. Each call that shares `client` lets its CookieJar
 * collect cookies across redirects, and the login methods then read the stored cookies for a
 * domain and join them as "name=value; name=value". Credential login first loads the student page
 * to scrape a CSRF token, then posts it with the login form; it counts as success when the final
 * redirect lands on the auth host away from the login and signup paths. App login needs that
 * cookie string: it fetches a JWT form, posts the JWT and reads the cookies for the app's
 * subdomain. The Single and Observable methods run their blocking calls on the RxJava IO
 * scheduler.
 */
package com.teldelor.auth.data

import android.accounts.AuthenticatorException
import com.google.gson.Gson
import com.teldelor.auth.data.model.Organization
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException
import java.net.URL

object AuthApi {

    private const val AUTHENTICITY_TOKEN_URL = "student"
    private const val EXCEED_LOGIN_URL = "student/authentication"
    private const val EXCEED_SIGNUP_URL = "student/authentication/register"
    private const val APP_LOGIN_URL = "student?app=%s"

    /**
     * Built on first use. Following redirects matters because the success checks inspect the URL
     * of the final request, and the shared CookieJar is what extractTokenFromCookies later reads.
     */
    internal val client by lazy {
        HttpUtils.getOkHttpClientBuilder()
            .cookieJar(CookieJar)
            .addInterceptor(HttpLoggingInterceptor())
            .followRedirects(true)
            .followSslRedirects(true)
            .build()
    }

    private const val INFO_URL = "neeman/info"

    /**
     * A 200–399 response is parsed into an Organization, a 404 becomes an unknown-subdomain error
     * and any other status becomes the HTTP message. The body is read before the status check so
     * it can be logged.
     */
    fun fetchInfo(): Single<Organization> {
        return Single.fromCallable {
            val info_url = AuthStore.fullUrl() + INFO_URL
            val request = Request.Builder()
                .header("Accept", "application/json")
                .url(info_url).get().build()

            client.newCall(request).execute().use { response ->
                val json = response.body()?.string()
                Timber.d("Info response ${json}")

                if (response.isSuccessfulOrCache()) {
                    Gson().fromJson<Organization>(json, Organization::class.java)
                } else if (response.code() == 404) {
                    throw RuntimeException("Unknown subdomain. Please try again ${AuthStore.fullUrl()}")
                } else {
                    throw RuntimeException(response.message())
                }
            }
        }.subscribeOn(Schedulers.io())
    }

    fun loginWithCredentials(username: String, password: String): Single<String> {
        return Single.fromCallable { loginToExceed(username, password) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Unlike loginWithCredentials, this also stores the resulting cookie string in
     * AuthStore.auth.token before returning it.
     */
    fun loginWithLaunchUrl(url: String, authToken: String): Single<String> {
        return Single.fromCallable {
            val token = switchOrganization(url, authToken)
            AuthStore.auth.token = token
            token
        }
            .subscribeOn(Schedulers.io())
    }

    fun loginToApp(exceedToken: String, appKey: String): Single<String> {
        // This runs when loginToApp is called, not on subscription, so a missing app domain throws
        // straight to the caller instead of through the Single.
        val domain = AuthStore.appDomain ?: throw RuntimeException("Unknown app domain")
        return Single.fromCallable { fetchJwtRedirectForm(appKey, exceedToken) }
            .map { jwtForm ->
                val formBody = FormBody.Builder().apply {
                    add("token", jwtForm.getString("jwt"))
                }.build()

                val request = Request.Builder()
                    .url(jwtForm.getString("url"))
                    .header("Content-Type", "application/json; charset=utf-8")
                    .header("Accept", "application/json")
                    .post(formBody)
                    .build()

                client.newCall(request).execute().use { response ->
                    val url = response.request().url().toString()
                    // Success needs both a 200–399 status and a final URL containing the app
                    // domain. Cookies are then read for "<subdomain>.<domain>"; for example,
                    // subdomain "acme" and domain "app.test" give "acme.app.test".
                    if (response.isSuccessfulOrCache() && url.contains(domain)) {
                        extractTokenFromCookies(AuthStore.auth.subdomain + "." + domain)
                    } else {
                        throw AuthException("${response.body()?.string()}")
                    }
                }
            }
            .subscribeOn(Schedulers.io())
    }

    @Throws(IOException::class, JSONException::class)
    internal fun fetchJwtRedirectForm(appKey: String, exceedToken: String): JSONObject {
        Timber.d("jwt form : $appKey")

        val fullUrl = AuthStore.fullUrl() + APP_LOGIN_URL.format(appKey)
        val request = Request.Builder()
            .url(fullUrl)
            .header("Content-Type", "application/json; charset=utf-8")
            .header("Cookie", exceedToken)
            .header("Accept", "application/json")
            .get()
            .build()

        client.newCall(request).execute().use { response ->
            val url = response.request().url().toString()
            val body = response.body()?.string()
            return if (response.isSuccessfulOrCache() && url.contains(appKey)) {
                JSONObject(body)
            } else {
                throw AuthException(body)
            }
        }
    }

    @Throws(IOException::class)
    internal fun loginToExceed(login: String, pass: String): String {
        Timber.d("exceed login: %s", login)
        val authenticity_token = fetchAuthenticityToken()
        val formBody = FormBody.Builder().apply {
            add("login", login)
            add("password", pass)
            add("authenticity_token", authenticity_token)
        }.build()
        val request = Request.Builder()
            .url(AuthStore.fullUrl() + EXCEED_LOGIN_URL)
            .post(formBody)
            .build()

        client.newCall(request).execute().use { response ->
            val url = response.request().url().toString()
            val body = response.body()?.string()

            if (response.isSuccessfulOrCache()) {
                if (AuthApi.isLoggedInUrl(url)) {
                    return extractTokenFromCookies(AuthStore.fullDomain())
                }
            }

            throw AuthException(body,
                AuthException.ERROR_CODE_INVALID_CREDENTIALS
            )
        }
    }

    @Throws(IOException::class)
    fun switchOrganization(launchUrl: String, authToken: String): String {
        val request = Request.Builder()
            .url(launchUrl)
            .header("Cookie", authToken)
            .build()

        client.newCall(request).execute().use { response ->
            val responseUrl = response.request().url().toString()
            val body = response.body()?.string()
            if (response.isSuccessfulOrCache() && AuthApi.isLoggedInUrl(responseUrl)) {
                return extractTokenFromCookies(AuthStore.fullDomain())
            } else {
                throw AuthException(body, AuthException.ERROR_CODE_ORG_SWITCHER)
            }
        }
    }

    /**
     * @param urlString - check the url is valid after executing the auth login request for credentials
     * @return true if the user is successfully logged in
     */
    fun isLoggedInUrl(urlString: String): Boolean {
        val urlObj = URL(urlString)
        // Trimming slashes lets "/student/authentication/" match EXCEED_LOGIN_URL. On the auth
        // host, a path of "/" gives an empty path and false, "/student/authentication" gives
        // false, and "/student/courses" gives true.
        val path = urlObj.path.trim('/')

        // return true if the url is on the auth domain and differs from the login and signup urls
        return (urlObj.host == AuthStore.fullDomain()
                && path.isNotEmpty()
                && path != EXCEED_LOGIN_URL
                && path != EXCEED_SIGNUP_URL)
    }

    internal fun extractTokenFromCookies(domain: String): String {
        // No entry for this host is a RuntimeException, while an entry holding no cookies falls
        // through and ends as an AuthException.
        val cookies = CookieJar.cookieStore[domain]
        if (cookies == null) {
            throw RuntimeException("Invalid cookies for domain $domain")
        }

        var authToken = ""
        var delim = ""
        for (cookie in cookies) {
            var value = cookie.value()
            // keep only the part of the value before the first ';'
            if (value.indexOf(";") > 0) {
                value = value.substring(0, value.indexOf(";"))
            }
            // Cookies a=1 and b=2 produce "a=1; b=2".
            authToken = authToken + delim + cookie.name() + "=" + value
            delim = "; "
        }
        if (authToken.isEmpty())
            throw AuthException("Can't extract token for domain $domain")
        else
            return authToken
    }

    // extracts the csrf authenticity token from the student page
    @Throws(IOException::class)
    private fun fetchAuthenticityToken(): String {

        val request = Request.Builder()
            .url(AuthStore.fullUrl() + AUTHENTICITY_TOKEN_URL)
            .get().build()

        client.newCall(request).execute().use { response ->
            val code = response.code()

            if (response.isSuccessfulOrCache()) {
                // A missing body or a missing marker gives null and then an AuthException. Any
                // status outside 200–399 raises AuthenticatorException with the code instead.
                return response.extractAuthenticityToken()
                    ?: throw AuthException("Empty authenticity token")
            } else {
                throw AuthenticatorException("Can't load authenticity token: $code")
            }

        }
    }

    @Throws(IOException::class)
    private fun Response.extractAuthenticityToken(): String? {
        return body()?.let { extractAuthenticityToken(it.string()) }
    }

    private fun extractAuthenticityToken(body: String): String? {
        return extractHtmlInputValue("name=\"csrf-token\" content=\"", body)
    }

    /**
     * Returns the text between the end of startTag and the next `" />`. For example, `<meta
     * name="csrf-token" content="abc" />` yields "abc". It returns null if either marker is
     * absent, and the end marker must have exactly one space before the slash.
     */
    private fun extractHtmlInputValue(startTag: String, html: String): String? {
        val startTagPos = html.indexOf(startTag)
        if (startTagPos == -1) return null
        val valueStartPos = startTagPos + startTag.length

        val valueEndPos = html.indexOf("\" />", valueStartPos)
        if (valueEndPos == -1) return null
        return html.substring(valueStartPos, valueEndPos)
    }

    /**
     * Clears both AuthStore and the cookies, while resetCookies leaves AuthStore untouched.
     */
    fun reset() {
        AuthStore.reset()
        CookieJar.reset()
    }

    fun resetCookies() {
        CookieJar.reset()
    }

    fun Response.isSuccessfulOrCache(): Boolean {
        // Any status from 200 to 399 counts as success, so a redirect code the client did not
        // follow also passes.
        return code() in (200..399)
    }

    /**
     * code tells callers which step failed: 0 by default, 1 for credential login and 2 for the
     * organization switch.
     */
    class AuthException(message: String?, val code: Int = ERROR_CODE_UNKNWON)
        : RuntimeException(message) {

        companion object {
            val ERROR_CODE_UNKNWON = 0x00
            val ERROR_CODE_INVALID_CREDENTIALS = 0x01
            val ERROR_CODE_ORG_SWITCHER = 0x02
        }
    }

    fun fetchAuthTokenByFacebookToken(token: String): Observable<String> {
        return Observable.fromCallable {
            // Uses a separate client with no CookieJar and no logging interceptor, so nothing from
            // this call enters the cookie store. The session comes only from the Set-Cookie
            // header, and OkHttp's headers().get returns just the last value of that header.
            val client = OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .build()

            val response = client.newCall(
                Request.Builder()
                    .url("${AuthStore.fullUrl()}authentication/fb_callback?access_token=$token")
                    .header("X-Requested-With", "XMLHttpRequest")
                    .get()
                    .build()
            ).execute()

            if (!response.isSuccessful) {
                throw RuntimeException(response.message())
            }

            return@fromCallable response.headers()
                .get("Set-Cookie")
                ?.takeIf { it.contains("_base_session") }
                ?: throw IllegalStateException("_base_session is missing")
        }
            .map { cookie ->
                val sessionKey = "_base_session"
                // Keeps the text from "_base_session" up to the next ';'. For example,
                // "_base_session=xyz; path=/" gives "_base_session=xyz".
                val start = cookie.indexOf(sessionKey)
                val end = cookie.indexOf(";", start)
                return@map cookie.substring(start, end).also {
                    Timber.d("Auth token loaded")
                }
            }
            .subscribeOn(Schedulers.io())
    }

}
