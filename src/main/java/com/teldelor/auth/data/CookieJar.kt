/*
 * Keeps OkHttp cookies in memory, keyed by host name. Each response's cookies replace whatever
 * that host had stored rather than merging. Requests get the stored list or an empty one.
 */
package com.teldelor.auth.data

import java.util.concurrent.ConcurrentHashMap

import okhttp3.Cookie
import okhttp3.HttpUrl

object CookieJar : okhttp3.CookieJar {
    // Calls on different threads save and load at once.
    private val cookies = ConcurrentHashMap<String, List<Cookie>>()

    /**
     * Exposes the live backing map, typed as read-only.
     */
    val cookieStore: Map<String, List<Cookie>>
        get() = cookies

    fun addCookies(host: String, cookies: List<Cookie>) {
        CookieJar.cookies[host] = cookies
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        addCookies(url.host(), cookies)
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return this.cookies[url.host()]
                ?: emptyList()
    }

    fun reset() {
        cookies.clear()
    }
}
