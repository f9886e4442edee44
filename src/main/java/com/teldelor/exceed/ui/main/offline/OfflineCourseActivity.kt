/*
 * Shows one offline course. start() puts the course id in the launching intent, and onPostCreate
 * reads it back and adds an OfflineCoursePopFragment for that id to the container. The layout is
 * set in onCreate, so fragment_container already exists when the fragment is added.
 */
package com.teldelor.exceed.ui.main.offline

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.teldelor.exceed.R
import com.teldelor.exceed.ui.base.BaseActivity
import com.teldelor.exceed.utils.FragmentUtils


class OfflineCourseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.course_activity)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The extra comes from start(). showCourse takes a non-null String, so opening this
        // activity without the extra throws here. A recreated activity gets its fragment back.
        val courseId = intent.getStringExtra(KEY_OFFLINE_COURSE_ID)
        // Adding only on a first creation avoids putting a second copy of the fragment on top of
        // the restored one.
        if (savedInstanceState == null) showCourse(courseId)
    }

    private fun showCourse(courseId: String) {
        FragmentUtils.add(
            supportFragmentManager,
            OfflineCoursePopFragment.newInstance(courseId),
            R.id.fragment_container
        )
    }

    companion object {
        /**
         * start() writes the id under this key and onPostCreate reads it back, so both must use
         * the same key.
         */
        val KEY_OFFLINE_COURSE_ID = "KEY_OFFLINE_COURSE_ID"

        /**
         * Returns the same intent it launched, with the course id already set.
         */
        fun start(activity: Activity, courseId: String): Intent {
            val intent = Intent(activity, OfflineCourseActivity::class.java)
            intent.putExtra(KEY_OFFLINE_COURSE_ID, courseId)
            activity.startActivity(intent)
            return intent
        }
    }

}
