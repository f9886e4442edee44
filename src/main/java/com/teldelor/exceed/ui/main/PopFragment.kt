package com.teldelor.exceed.ui.main

import android.os.Bundle

import com.teldelor.exceed.utils.UiUtils

/**
 * Full-screen course page, used inside [CourseActivity]. Popup windows the course opens stack over
 * it; Back closes the top popup, then goes back in the page history, and only then leaves the
 * course.
 */
open class PopFragment : ExceedWebFragment() {

    companion object {
        fun newInstance(url: String?): PopFragment {
            val args = Bundle()
            args.putString("URL", url)
            val fragment = PopFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        setFullScreen(true)
    }

    /**
     * The course screen keeps its toolbar (the course menu lives there) and has no tab bar, so
     * full screen hides the system bars, in any hosting activity.
     */
    override fun setFullScreen(isFullScreen: Boolean) {
        activity?.let { UiUtils.setFullScreenMode(isFullScreen, it) }
    }
}
