/*
 * Shows a downloaded course offline in a web view by answering the page's requests from local
 * storage. The fragment gives the course's online URL, and its web client, once built, points a
 * local server at the course's data folder and registers handlers that map the auth endpoint to a
 * cached JSON file and font and decorator requests to bundled assets. Requests no handler matches
 * fall through to a check for the enrollment API path, which is answered with the stored course
 * state. A PUT there reads the page's tracking state through JavaScript and, if it changed, saves
 * it and asks OfflineManager to sync. The lazy courseId and course resolve when the client is
 * built, so arguments must already carry the id, as newInstance sets them.
 */
package com.teldelor.exceed.ui.main.offline

import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.google.webviewlocalserver.WebViewLocalServer
import com.teldelor.exceed.Config
import com.teldelor.exceed.ExceedApp
import com.teldelor.exceed.data.offline.OfflineManager
import com.teldelor.exceed.data.offline.room.Course
import com.teldelor.exceed.ui.main.PopFragment
import com.teldelor.neeman.impl.DefaultWebViewClient
import com.teldelor.neeman.impl.NeemanWebFragment
import com.teldelor.neeman.impl.NeemanWebViewClient

import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.io.UnsupportedEncodingException

import android.arch.lifecycle.LifecycleOwner

import timber.log.Timber


class OfflineCoursePopFragment : PopFragment(), LifecycleOwner {

    companion object {
        private const val EXTRA_KEY_COURSE_ID = "EXTRA_KEY_COURSE_ID"
        /**
         * The id goes into arguments because courseId reads it lazily from there; a fragment
         * created without it throws IllegalArgumentException on first access.
         */
        fun newInstance(courseId: String): OfflineCoursePopFragment {
            val fragment = OfflineCoursePopFragment()
            val args = Bundle()
            args.putString(EXTRA_KEY_COURSE_ID, courseId)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Lazy, so context is only read when the web client is first built.
     */
    private val assetServer: WebViewLocalServer by lazy {
        WebViewLocalServer(context)
    }

    private val courseId: String by lazy {
        arguments?.getString(EXTRA_KEY_COURSE_ID) ?: throw IllegalArgumentException("Course id cannot be empty")
    }

    /**
     * Loaded once and then kept; updateState changes this same object, so later intercepted
     * requests return the new state without reloading.
     */
    private val course: Course by lazy {
        ExceedApp.database().courseDao().findById(courseId)
    }


    override fun getUrl(): String {
        return "${Config.BASE_URL}uploads/resource_courses/targets/${course.id}/original/index.html?_courseId=${course.evolveId}"
    }

    override fun getWebClient(): NeemanWebViewClient {
        return OfflineAwareWebViewClient(this)
    }


    /**
     * post runs the call on the web view's thread; evaluateJavascript hands back the JSON-encoded
     * return value, and that string is what gets compared with the stored state.
     */
    private fun refreshState() {
        vWebView.post {
            vWebView.evaluateJavascript("javascript:(function() { return window.EXCEED_API.getTracking(); })()") { state ->
                if (course.state != state) {
                    updateState(state)
                } else {
                    Timber.d("[Offline]: STATE NOT CHANGED")
                }
            }
        }
    }

    /**
     * The in-memory course is changed before the database write, so responses built after this
     * call already carry the new state.
     */
    private fun updateState(state: String) {
        course.state = state
        OfflineManager.sync(course.id)
        ExceedApp.database().courseDao().update(course)
        Timber.d("[Offline]: STATE CHANGED:: %s", state)
    }

    inner class OfflineAwareWebViewClient
    constructor(webFragment: NeemanWebFragment?) : DefaultWebViewClient(webFragment) {

        // Runs once per client; using courseId and course here forces their lazy loads.
        init {
            val rootFolderPath = OfflineManager.getDataFolderPath(courseId)
            // The trailing separator lets "auth.json" be appended directly as a file inside the
            // cache folder.
            val cacheFolderPath = OfflineManager.getCacheFolderPath(courseId) + File.separator

            assetServer.hostFiles(Config.DOMAIN,
                    rootFolderPath,
                    // Limit the hosted files to the course's original folder
                    "/uploads/resource_courses/targets/$courseId/original",
                    true,
                    true)

            // The JSON content type here replaces the default CORS header map of UrlFileHandler.
            assetServer.register(
                    Uri.parse("${Config.BASE_URL}evolve/api/v1/enrollment_course_activities/auth"),
                    UrlFileHandler(assetServer, "${cacheFolderPath}auth.json",
                            headers = mapOf("content-type" to "application/json; charset=utf-8"))
            )

            // With "**", every font file request gets the same bundled ttf, and every stylesheet
            // request below gets one bundled css.
            assetServer.register(Uri.parse("https://fonts.gstatic.com/**"),
                    UrlAssetHandler(assetServer, "offline/evolve/cache/default.ttf"))

            assetServer.register(Uri.parse("https://fonts.googleapis.com/**"),
                    UrlAssetHandler(assetServer, "offline/evolve/cache/google_fonts.css"))

            assetServer.register(
                    Uri.parse("${Config.BASE_URL}evolve/api/v1/enrollment_course_activities/${course.enrollmentId}/decorator.js?**"),
                    UrlAssetHandler(assetServer, "offline/evolve/cache/decorator.js")
            )
        }

        // Registered handlers are tried first, then the enrollment path; returning null lets the
        // web view load the request itself.
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            if (request != null) {
                val response = assetServer.shouldInterceptRequest(request)
                Timber.d("Loading Resource [Offline]: %s :: %s, - %s", request.method, request.url, response)
                if (response != null) {
                    return response
                } else {
                    val path = request.url.path
                    return when {
                        // Matches any path containing this enrollment's segment, e.g. a GET under
                        // enrollment 42 returns the stored state, or an empty body when none is
                        // stored.
                        path.contains("/evolve/api/v1/enrollment_course_activities/${course.enrollmentId}") -> {
                            val currentState = course.state ?: ""
                            Timber.d("[Offline]: %s STATE :: %s", request.method, currentState)

                            // A PUT is answered with the state stored before the refresh, since
                            // refreshState only posts its work and saves later.
                            if (request.method == "PUT") {
                                refreshState()
                            }

                            val inputStream: InputStream = ByteArrayInputStream(currentState.toByteArray())
                            return WebResourceResponse(null, null,
                                    200, "OK",
                                    mapOf("content-type" to "application/json; charset=utf-8"),
                                    inputStream)
                        }

                        else -> {
                            Timber.w("Can't load resource [Offline]: %s :: %s, - %s", request.method, request.url, response)
                            return null
                        }
                    }
                }
            } else {
                // A null request is passed on to the default client unchanged.
                return super.shouldInterceptRequest(view, request as WebResourceRequest?)
            }
        }
    }

    /**
     * Serves a file from disk; status 200 and headers are fixed at construction, and an
     * UnsupportedEncodingException leaves a null stream.
     */
    class UrlFileHandler constructor(
            private val assetServer: WebViewLocalServer,
            private val asset: String,
            headers: Map<String, String> = mapOf("Access-Control-Allow-Origin" to "*")
    ) : WebViewLocalServer.PathHandler(null, null, null, 200, "OK", headers) {

        override fun handle(url: Uri): InputStream? {
            var stream: InputStream? = null
            try {
                stream = assetServer.protocolHandler.openFile(asset)
            } catch (e: UnsupportedEncodingException) {
                Timber.e(e, "url: " + url + ", asset: " + asset)
            }

            return stream
        }
    }

    /**
     * Reads course.state at request time, so each request sees whatever state that course object
     * holds then.
     */
    class StateHandler constructor(
            private val assetServer: WebViewLocalServer,
            private val course: Course,
            headers: Map<String, String> = mapOf("Access-Control-Allow-Origin" to "*")
    ) : WebViewLocalServer.PathHandler(null, null, null, 200, "OK", headers) {

        override fun handle(url: Uri): InputStream? {
            var stream: InputStream? = null
            try {
                stream = assetServer.protocolHandler.readContent(course.state)
            } catch (e: UnsupportedEncodingException) {
                Timber.e(e, "url: " + url)
            }

            return stream
        }
    }

    /**
     * Serves a file from the app's bundled assets by relative path, returning null if opening
     * throws UnsupportedEncodingException.
     */
    class UrlAssetHandler constructor(
            private val assetServer: WebViewLocalServer,
            private val asset: String,
            headers: Map<String, String> = mapOf("Access-Control-Allow-Origin" to "*")
    ) : WebViewLocalServer.PathHandler(null, null, null, 200, "OK", headers) {

        override fun handle(url: Uri): InputStream? {
            var stream: InputStream? = null
            try {
                Timber.d("Asset: $asset")
                stream = assetServer.protocolHandler.openAsset(asset)
            } catch (e: UnsupportedEncodingException) {
                Timber.e(e, "url: " + url + ", asset: " + asset)
            }

            return stream
        }
    }
}
