/*
 * Stores and caches the signed-in session in PrefsHelper: the auth cookie token, the who-am-i user
 * JSON, organization and theme JSON, content filters and recent searches. Lazily parsed in-memory
 * copies are kept, and the organization, theme and who-am-i save methods clear their copy so the
 * next getter re-reads preferences. Network helpers wrap blocking OkHttp calls from fetchJson in
 * RxJava Singles, and fetchJson sends the stored token as the Cookie header. switchOrg re-points
 * AuthStore at another organization, logs in again, stores the new token and theme, and forces a
 * who-am-i refetch. syncEvolveCourse compares local and remote course state timestamps to choose
 * between push and pull, then records the outcome in Room.
 */
package com.teldelor.exceed.data

import android.webkit.CookieManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.teldelor.auth.data.AuthApi
import com.teldelor.auth.data.AuthStore
import com.teldelor.auth.data.model.OrganizationTheme
import com.teldelor.exceed.Config
import com.teldelor.exceed.ExceedApp
import com.teldelor.exceed.data.local.PrefsHelper
import com.teldelor.exceed.data.model.ActivityDetail
import com.teldelor.exceed.data.model.Organization
import com.teldelor.exceed.data.model.Screen
import com.teldelor.exceed.data.model.User
import com.teldelor.exceed.data.offline.OfflineManager
import com.teldelor.exceed.data.offline.room.Course
import com.teldelor.exceed.data.remote.ExceedApi
import com.teldelor.exceed.data.remote.Utils
import com.teldelor.exceed.data.remote.deserializer.ScreenDeserializer
import com.teldelor.exceed.data.remote.utils.toAPIDate
import com.teldelor.exceed.ui.main.catalog.CatalogActivity
import com.teldelor.exceed.ui.main.more.OrgSwitcherItem
import com.teldelor.auth.data.HttpUtils
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONException
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One shared instance holds the parsed caches below, so every caller sees the same copies of the
 * preference values they mirror.
 */
@Singleton
class DataManager @Inject
constructor(
    private val prefsStore: PrefsHelper,
    private val apiService: ExceedApi
) {
    // Parsed copy of KEY_WHO_AM_I; null means not yet parsed or cleared by saveWhoAmI or logout,
    // so loggedInUser re-reads preferences.
    private var user: User? = null
    // Parsed copy of KEY_ORGANIZATION, cleared by saveOrganization and logout.
    private var currentOrganization: Organization? = null
    // Parsed copy of KEY_THEME, cleared by saveTheme and logout.
    private var currentTheme: OrganizationTheme? = null
    // Filled by getContentFilters from KEY_CONTENT_FILTER and reset to null by logout.
    private var contentFilters: JSONArray? = null
    private var historyFilters: JSONArray? = null

    // fetchJson sends this value verbatim as the Cookie header, and isLoggedIn treats an empty
    // value as signed out.
    var authToken: String
        get() = prefsStore.get(AUTH_TOKEN)
        set(authToken) {
            prefsStore.save(AUTH_TOKEN, authToken)
        }

    var rAuthTokens: String
        get() = prefsStore.get(R_AUTH_TOKEN)
        set(rAuthTokens) {
            prefsStore.save(R_AUTH_TOKEN, rAuthTokens)
        }

    var loggedInUserId: String
        get() = prefsStore.get(LOGGED_IN_USER_ID)
        set(loggedInUserId) {
            prefsStore.save(LOGGED_IN_USER_ID, loggedInUserId)
        }

    val sentFcmToken: String
        get() = prefsStore.get(KEY_INSTANCE_ID)

    val postAuthUrl: String
        get() = prefsStore.get(POST_AUTH_URL)

    // Returns the screen flagged isDefault, which loggedInUser sets when its url equals
    // postLoginLocation, or else the first screen; with no screens, screens[0] throws.
    val defaultScreenId: String
        get() {
            val user = loggedInUser
            val screens = user.screens
            for (screen in screens) {
                if (screen.isDefault) {
                    return screen.id
                }
            }
            return screens[0].id
        }

    // Three conditions must all hold: a non-empty token, a non-empty Config subdomain, and a
    // who-am-i timestamp key. A token saved before saveWhoAmI has run therefore still counts as
    // signed out.
    fun isLoggedIn(): Boolean {
        return authToken.isNotEmpty()
                && (Config.getSubDomain() != null
                && Config.getSubDomain().isNotEmpty())
                && prefsStore.getPreferences().contains(KEY_WHO_AM_I_LAST_FETCHED)
    }

    // Wipes every preference, the cookies, all parsed caches and AuthStore.appDomain, then deletes
    // downloaded courses, so every getter afterwards starts from empty storage.
    fun logout() {
        prefsStore.clear()
        clearCookies()
        this.user = null
        this.currentOrganization = null
        this.currentTheme = null
        this.contentFilters = null
        this.historyFilters = null
        AuthStore.appDomain = null
        OfflineManager.deleteDownloadedCourses()
    }

    // The removals run without callbacks, and flush writes the emptied cookie store to persistent
    // storage.
    private fun clearCookies() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        cookieManager.removeSessionCookies(null)
        cookieManager.flush()
    }

    fun saveSentFcmToken(fcmToken: String?) {
        prefsStore.save(KEY_INSTANCE_ID, fcmToken)
    }

    // Clearing the cache makes the next getOrganization call parse the JSON just saved.
    fun saveOrganization(orgJson: String) {
        prefsStore.save(KEY_ORGANIZATION, orgJson)
        currentOrganization = null
    }

    fun saveTheme(themeJson: String) {
        prefsStore.save(KEY_THEME, themeJson)
        currentTheme = null
    }

    // Returns the cached theme or parses KEY_THEME. A parse failure is only logged and returns
    // null, leaving the cache empty so the next call tries again.
    fun getTheme(): OrganizationTheme? {
        if (currentTheme != null) return currentTheme

        val gson = Gson()
        try {
            val themeJson = prefsStore.get(KEY_THEME)
            currentTheme = gson.fromJson(themeJson, OrganizationTheme::class.java)
        } catch (e: Exception) {
            Timber.e(e, "Invalid state of organization")
        }
        return currentTheme
    }

    // Works like getTheme, but for the stored organization JSON.
    fun getOrganization(): Organization? {
        if (currentOrganization != null) return currentOrganization

        val gson = Gson()
        try {
            val org = prefsStore.get(KEY_ORGANIZATION)
            currentOrganization = gson.fromJson(org, Organization::class.java)
        } catch (e: Exception) {
            Timber.e(e, "Invalid state of organization")
        }
        return currentOrganization
    }

    // Drops the cached user so loggedInUser re-parses, and stamps the current time that isLoggedIn
    // and getWhoAmILastFetchedTimeMillis read.
    fun saveWhoAmI(whoAmIJson: String) {
        user = null
        prefsStore.save(KEY_WHO_AM_I, whoAmIJson)
        prefsStore.save(KEY_WHO_AM_I_LAST_FETCHED, System.currentTimeMillis().toString())
    }

    // A missing key reads as "0", that is epoch zero; stored text that is not a number makes
    // toLong throw NumberFormatException.
    fun getWhoAmILastFetchedTimeMillis(): Long {
        val lastFetched = prefsStore.get(KEY_WHO_AM_I_LAST_FETCHED, "0")
        return lastFetched.toLong()
    }

    // Writes "0" instead of removing the key, so the fetch time reads as zero while isLoggedIn,
    // which only checks that the key exists, still passes.
    fun resetWhoAmILastFetchedTimeMillis() {
        prefsStore.save(KEY_WHO_AM_I_LAST_FETCHED, "0")
    }

    // Mutates the matching screen on the cached user, then re-serializes the whole user through
    // saveWhoAmI. That drops the cache and refreshes the fetch timestamp. An unknown screenId
    // changes nothing.
    fun setBadgeCount(count: Int, screenId: String) {
        val user = loggedInUser
        val screens = user.moreTabScreens + user.screens
        val screen = screens.firstOrNull {  it.id == screenId }
        if (screen != null) {
            screen.badgeCount = count
            val gson = Gson()
            val userJson = gson.toJson(user)
            saveWhoAmI(userJson)
        }
    }

    // Downloads are enabled when either tab list contains a screen whose id is "offline".
    val isDownloadEnabled: Boolean
        get() {
            val user = loggedInUser
            val screens = user.screens + user.moreTabScreens
            return screens.firstOrNull {  it.id == "offline" } != null
        }

    // Returns the cached user, or parses KEY_WHO_AM_I with ScreenDeserializer handling each Screen
    // entry.
    val loggedInUser: User
        get() {
            user?.let {
                return it
            }

            val json = prefsStore.get(KEY_WHO_AM_I)
            val gson = GsonBuilder().registerTypeAdapter(Screen::class.java, ScreenDeserializer()).create()
            val user = gson.fromJson(json, User::class.java)
            if (user != null) {
                // The default screen is the one matching the post-login location
                val screens = user.screens
                for (screen in screens) {
                    // isDefault is recomputed on every parse instead of read from the stored JSON,
                    // so every screen whose url equals postLoginLocation is flagged and
                    // defaultScreenId returns the first of them.
                    screen.isDefault = screen.url == user.postLoginLocation
                }

                this.user = user
                return user
            } else {
                // Wiping stored state before throwing means an unreadable user JSON is not read
                // again on the next call.
                logout()
                throw IllegalStateException("User cannot be null $json")
            }
        }

    fun getScreenById(screenId: String): Screen? {
        // The topics screen is not in the user's lists, so a new Screen with a fixed url and label
        // is built on each call.
        if (screenId == CatalogActivity.TOPICS_SCREEN_ID) {
            val screen = Screen()
            screen.url = "/student/categories/menu"
            screen.label = "Topics"
            return screen
        } else {
            //A screen can be in any tab (Primary or More) so we need to check both of them
            val primaryScreens = loggedInUser.screens
            val moreTabScreens = loggedInUser.moreTabScreens
            val allScreens: List<Screen> = primaryScreens + moreTabScreens
            return allScreens.firstOrNull {  it.id == screenId }
        }
    }

    // Matches on url rather than id, and only against the More tab.
    fun isMoreScreen(screenUrl: String): Boolean {
        for (s in loggedInUser.moreTabScreens) {
            if (s.url == screenUrl) {
                return true
            }
        }
        return false
    }

    // Expects a two-element array of [available, applied]; applied entries are appended to
    // available and only the merged list is stored, e.g. [[a,b],[c]] is saved as [a,b,c].
    // Malformed input is printed, and the earlier value stays.
    fun saveContentFilters(filterJson: String) {
        try {
            val filterArray = JSONArray(filterJson)
            val availableFilters = filterArray.getJSONArray(0)
            val appliedFilters = filterArray.getJSONArray(1)
            for (i in 0 until appliedFilters.length()) {
                availableFilters.put(appliedFilters.getJSONObject(i))
            }
            prefsStore.save(KEY_CONTENT_FILTER, availableFilters.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // A parse failure leaves the cache null, so the next call parses again.
    fun getContentFilters(): JSONArray? {
        if (contentFilters != null) return contentFilters
        val filter = prefsStore.get(KEY_CONTENT_FILTER)
        try {
            contentFilters = JSONArray(filter)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return contentFilters
    }

    // All searches are stored as one string joined by RECENT_SEARCHES_SEPARATOR; the filter drops
    // the empty pieces that splitting can produce.
    fun getSearchHistory(): List<String> {
        val searches = prefsStore.get(KEY_RECENT_SEARCHES)
        return searches.split(RECENT_SEARCHES_SEPARATOR).filter { it.isNotEmpty() }
    }

    fun clearSearchHistory() {
        prefsStore.remove(KEY_RECENT_SEARCHES)
    }

    // Removes any earlier copy, then puts the keyword first, so the list stays newest-first
    // without duplicates: [b,a] plus a gives [a,b]. No length limit is applied here.
    fun addToSearchHistory(keyword: String) {
        val searches = getSearchHistory().filter { it != keyword }.toMutableList()
        searches.add(0, keyword)
        val recentSearches = searches.joinToString(RECENT_SEARCHES_SEPARATOR)
        prefsStore.save(KEY_RECENT_SEARCHES, recentSearches)
    }

    fun savePostAuthUrl(url: String) {
        prefsStore.save(POST_AUTH_URL, url)
    }

    // No scheduler is set, and fetchJson blocks, so the subscriber picks the thread. The first
    // entry of a non-empty errors array becomes the exception; otherwise the server's favorited
    // flag is returned.
    fun doFavourite(id: String, isFavourite: Boolean): Single<Boolean> {
        return Single.fromCallable<Boolean> {
            val url: String
            if (isFavourite) {
                url = Config.BASE_URL + "student/course_favorites/" + id + "/favorite"
            } else {
                url = Config.BASE_URL + "student/course_favorites/" + id + "/unfavorite"
            }

            val response = fetchJson(url)
            val jsonParser = JsonParser()
            val jResponse = jsonParser.parse(response).asJsonObject

            if (jResponse.has("errors")) {
                val errors = jResponse.getAsJsonArray("errors")
                if (errors.size() > 0) {
                    throw RuntimeException(errors[0].asString)
                }
            }
            jResponse.get("favorited").asBoolean
        }
    }

    // Sends a PUT with an empty JSON object; removeFromPlan sends the same request, so only the
    // url passed in tells them apart.
    fun addToPlan(url: String): Single<Boolean> {
        return doPlan(
            url,
            "PUT",
            RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                "{}"
            )
        )
    }

    fun removeFromPlan(url: String): Single<Boolean> {
        return doPlan(
            url, "PUT", RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                "{}"
            )
        )
    }


    // Only a status of "failed" is an error; a missing status or any other value yields true.
    fun doPlan(url: String, method: String, body: RequestBody? = null): Single<Boolean> {
        return Single.fromCallable<Boolean> {
            val response = fetchJson(url, method, body)

            val jsonParser = JsonParser()
            val jResponse = jsonParser.parse(response).asJsonObject

            if (jResponse.has("status")) {
                val status = jResponse.get("status").asString

                if (status == "failed") {
                    throw RuntimeException(status)
                } else {
                    true
                }
            } else {
                true
            }


        }
    }


    /**
     * Fetch one activity from server.
     */
    fun getActivityById(activityId: String, context: String?): Single<ActivityDetail> {
        return Single.fromCallable { fetchActivity(activityId, context) }
    }

    @Throws(Exception::class)
    private fun fetchActivity(activityId: String, context: String?): ActivityDetail {
        // The context query parameter is added only when context is non-empty.
        var url = Config.BASE_URL + "student/activity/" + activityId + "/detail"
        if (!context.isNullOrEmpty()) {
            url += "?context=$context"
        }
        val response = fetchJson(url)
        val gson = Gson()
        return gson.fromJson(response, ActivityDetail::class.java)
    }

    @Throws(Exception::class)
    private fun fetchJson(theUrl: String, method: String = "GET", requestBody: RequestBody? = null): String? {
        var response: String? = null
        val logInterceptor = HttpLoggingInterceptor()
        val httpClient = HttpUtils.getOkHttpClientBuilder().addInterceptor(logInterceptor).build()
        Timber.d(">>>>> Requesting: %s, %s", method, theUrl)
        val call = httpClient.newCall(
            Request.Builder()
                .header("Cookie", authToken)
                .header("Accept", "application/json")
                .header("user-agent", "Neeman-Android")
                .header("content-type", "application/x-www-form-urlencoded")
                .url(theUrl)
                .method(method, requestBody)
                .build()
        )
        val httpResponse = call.execute()
        httpResponse.use {
            val status = it.code()
            Timber.d("<<<<<<<< Response: %s, %s", theUrl, status)
            if (Utils.isSuccessfulResponse(status)) {
                response = it.body()?.string()
                Timber.d(response)
            } else {
                throw RuntimeException(Utils.errorMessageForCode(status, it.message()))
            }
        }
        return response
    }

    fun getSwitchableOrganizations(): Single<List<OrgSwitcherItem>> {
        // Moves the API call onto the IO scheduler, unlike the fetchJson-based Singles above.
        return apiService.getSwitchableOrganizations().subscribeOn(Schedulers.io())
    }


    // The AuthApi reset and AuthStore domain changes run as soon as switchOrg is called, not on
    // subscribe, so they apply before any request in the chain is built.
    fun switchOrg(orgItem: OrgSwitcherItem): Single<Boolean> {
        // Reset everdom info
        AuthApi.reset()
        // Set new domains
        AuthStore.setSubDomain(orgItem.subdomain)
        AuthStore.baseDomain = orgItem.domain
        AuthStore.appDomain = orgItem.domain

        return AuthApi.loginWithLaunchUrl(orgItem.launchUrl, authToken)
            .map {
                // Keeps the launch-URL login token in AuthStore until the last map copies it into
                // authToken.
                AuthStore.auth.token = it
            }
            .flatMap { AuthApi.fetchInfo() }
            .map {
                AuthStore.auth.organization = it
            }.map {
                // A null token fails the whole Single. Otherwise the stored token, theme (which
                // clears the theme cache) and Config are updated, and the who-am-i time is zeroed
                // so callers see it as stale.
                authToken =
                    AuthStore.auth.token ?: throw RuntimeException("Can't login")
                val gson = Gson()
                val theme = gson.toJson(AuthStore.auth.organization?.theme)
                saveTheme(theme)
                Config.init(AuthStore.auth.subdomain)
                resetWhoAmILastFetchedTimeMillis()
                true
            }
            .subscribeOn(Schedulers.io())
    }

    // Decides sync direction by comparing the _updatedAt values of local and remote state.
    // Whichever side wins, the course is saved as ready with a new lastSynced time. Any error
    // marks it as failed sync and still reaches the subscriber.
    fun syncEvolveCourse(course: Course): Flowable<Course> {
        Timber.d("${OfflineManager.OFFLINE_TAG} SYNC (${course.id}) work started")
        // A missing enrollment id throws at once, before any Flowable is returned.
        val enrollmentId = course.enrollmentId ?: throw IllegalArgumentException("enrollment id cannot be empty")
        val gson = Gson()
        val state = gson.fromJson(course.state, JsonElement::class.java)
        return apiService.getEvolveState(enrollmentId)
            .flatMap {
                var shouldPush = false

                // Local state that is missing or not a JSON object leaves shouldPush false, so the
                // remote state is taken.
                if (state != null && state.isJsonObject) {
                    val remoteUpdated = it.asJsonObject["_updatedAt"].asString
                    val remoteDate = remoteUpdated.toAPIDate() ?: throw IllegalStateException("remote updated date cannot be empty")
                    val remoteUser = it.asJsonObject["_user"].asString

                    val localUpdated = state.asJsonObject["_updatedAt"].asString
                    val localDate = localUpdated.toAPIDate() ?: throw IllegalStateException("local updated date cannot be empty")
                    val localUser = state.asJsonObject["_user"].asString

                    // Safe check - the user must be same
                    if (remoteUser != localUser) {
                        throw IllegalStateException("Wrong User $remoteUser $localUser")
                    }

                    // after is strict, so equal timestamps also pull the remote state.
                    shouldPush = localDate.after(remoteDate)
                }

                if (shouldPush) {
                    Timber.d("${OfflineManager.OFFLINE_TAG} SYNC (${course.id}) local is newer. Pushing state...")
                    // Pushes the local state, and whatever updateEvolveState emits flows into the
                    // save step below.
                    apiService.updateEvolveState(enrollmentId, state)
                } else {
                    Timber.d("${OfflineManager.OFFLINE_TAG} SYNC (${course.id}) remote is newer")
                    // In the pull case, the course's stored state becomes the remote JSON text
                    // before it is saved.
                    course.state = it.toString()
                    Flowable.just(it)
                }
            }
            .map {
                Timber.d("${OfflineManager.OFFLINE_TAG} SYNC (${course.id}) saving state")
                course.lastSynced = System.currentTimeMillis()
                course.status = Course.STATUS_READY
                // The DAO update runs on whichever thread emits, since no scheduler is set in this
                // chain.
                ExceedApp.database().courseDao().update(course)
                course
            }
            .doOnError {
            course.status = Course.STATUS_FAILED_SYNC
            ExceedApp.database().courseDao().update(course)
        }
    }

    // Keys for the PrefsHelper entries read and written above; RECENT_SEARCHES_SEPARATOR is the
    // delimiter for the joined search history.
    companion object {

        private const val AUTH_TOKEN = "AUTH_TOKEN"
        val KEY_CONTENT_FILTER = "KEY_CONTENT_FILTER"
        val KEY_HISTORY_FILTER = "KEY_HISTORY_FILTER"
        val KEY_INSTANCE_ID = "KEY_INSTANCE_ID"
        val KEY_ORGANIZATION = "KEY_ORGANIZATION"
        val KEY_LOGGED_IN_USER_IDS = "KEY_LOGGED_IN_USER_IDS"
        val KEY_RECENT_SEARCHES = "KEY_RECENT_SEARCHES"
        val KEY_THEME = "KEY_THEME"
        val KEY_WHO_AM_I = "KEY_WHO_AM_I"
        val KEY_WHO_AM_I_LAST_FETCHED = "KEY_WHO_AM_I_LAST_FETCHED"
        val KEY_BASE_DOMAIN = "KEY_BASE_DOMAIN"
        val POST_AUTH_URL = "POST_AUTH_URL"
        private const val R_AUTH_TOKEN = "R_AUTH_TOKEN"
        val RECENT_SEARCHES_SEPARATOR = "78\$%"

        private const val LOGGED_IN_USER_ID = "LOGGED_IN_USER_ID"
    }
}
