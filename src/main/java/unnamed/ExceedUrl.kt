package unnamed

import android.net.Uri
import android.webkit.WebView
import com.teldelor.exceed.Config
import com.teldelor.exceed.utils.UrlUtils
import java.net.MalformedURLException
import java.net.URL

fun String.evolveId(): String? {
    return try {
        // Opaque URIs such as "mailto:x" throw here, and the catch turns that into null.
        Uri.parse(this).getQueryParameter("_courseId")
    } catch (exception: Exception) {
        null
    }
}

fun WebView.getExceedUrl(): String? {
    return this.url
}

fun String.evolveCourseId(): String? {
    return UrlUtils.extractPathParam(this, "targets")
}

fun String.evolveEnrollmentId(): String? {
    return UrlUtils.extractPathParam(this, "launch")
}

fun String.isEvolve(): Boolean {
    return contains("/enrollment_course_activities/launch/")
}

fun String.isAssessmentQuestion(): Boolean {
    return contains("/assessment_responses/take") || contains("assessment_responses/answer")
}

fun String.isAssessmentReport(): Boolean {
    return contains("/assessment_responses/report/")
}

fun String.isAwardPage(): Boolean {
    return contains("/student/award/")
}

fun String.isPage(): Boolean {
    return contains("/student/page/")
}

fun String.isPlan(): Boolean {
    return contains("/student/plan")
}

fun String.isCatalog(): Boolean {
    return contains("/catalog") || isDiscover() || isLibrary() || isPlan() || isEvent()
}

fun String.isBrowseUrl(): Boolean {
    return contains("/catalog/browse")
}

fun String.isTopic(): Boolean {
    return contains("/catalog/list")
}

fun String.isDiscover(): Boolean {
    return contains("/discover")
}

fun String.isEvent(): Boolean {
    return (contains("/student/requested_events") || contains("/student/all_events") || contains("/student/my_events"))
}

fun String.isLibrary(): Boolean {
    return (contains("/student/library") || contains("/student/home"))
}

fun String.isActivity(): Boolean {
    return contains("/activity/") || contains("/page/") || isLegacyActivity()
}

fun String.isLegacyActivity(): Boolean {
    return contains("/home/show_enrollment/") || contains("/catalog/show/")
}

fun String.isPath(): Boolean {
    return contains("/path/") && !contains("/activity/")
}

fun String.isCollection(): Boolean {
    return contains("/collection/") && !contains("/activity/") && !contains("/path/")
}

fun String.isExternalLink(): Boolean {
    return try {
        val host = URL(this).host
        // CORE_DOMAIN and any of its subdomains count as internal. Relative strings make URL()
        // throw and are reported as not external.
        host != Config.CORE_DOMAIN && !host.endsWith("." + Config.CORE_DOMAIN)
    } catch (exception: MalformedURLException) {
        false
    }
}

fun String.isInternalLink(): Boolean {
    return try {
        val uri = Uri.parse(this)
        // A string without a scheme is a relative link, so it is treated as internal. Of the
        // others only http and https links can be internal; tel: or mailto: ones are not.
        if (uri.scheme != null && uri.scheme.isNotEmpty()) {
            (uri.scheme == "http" || uri.scheme == "https") && !this.isExternalLink()
        } else {
            true
        }
    } catch (exception: MalformedURLException) {
        false
    }
}

fun String.isRelativeLink(): Boolean {
    return try {
        val uri = Uri.parse(this)
        uri.scheme == null || uri.scheme.isEmpty()
    } catch (exception: MalformedURLException) {
        false
    }
}

/**
 * Order matters. Page comes first because isActivity also matches "/page/". Activity precedes
 * path and collection because isPath and isCollection only exclude "/activity/", not legacy
 * activity URLs. Plan precedes catalog because isCatalog also matches plans.
 */
fun String.exceedUrlType(): ExceedUrlTypes =
    when {
        isPage() -> ExceedUrlTypes.PAGE
        isActivity() -> ExceedUrlTypes.ACTIVITY
        isPath() -> ExceedUrlTypes.PATH
        isCollection() -> ExceedUrlTypes.COLLECTION
        isPlan() -> ExceedUrlTypes.PLAN
        isCatalog() -> ExceedUrlTypes.CATALOG
        contains("/profiles/") -> ExceedUrlTypes.PROFILE
        isExternalLink() -> ExceedUrlTypes.EXTERNAL_LINK
        isInternalLink() -> ExceedUrlTypes.INTERNAL_LINK
        else -> ExceedUrlTypes.UNKNOWN
    }

fun String.toFullUrl(): String {
    return if (isRelativeLink()) {
        // Leading slashes are stripped before appending, e.g. "/student/plan" becomes BASE_URL +
        // "student/plan".
        Config.BASE_URL + trimStart('/')
    } else {
        this
    }
}
