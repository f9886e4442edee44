/*
 * Lists the downloaded courses from the local database in a RecyclerView and handles each row's
 * actions: a click opens the course screen, delete asks for confirmation before removing the
 * download, and sync fetches the course state off the main thread and reports the result in a
 * toast. onCreate has to build the adapter before the recycler, because setupRecycler reads the
 * lateinit courseAdapter, which throws if setupAdapter has not set it yet. updateAdapterData
 * subscribes to the course query and passes each result to the adapter. onPostCreate sets the
 * title and, when the activity was launched with a worker_id extra, shows the stop-sync prompt.
 */
package com.teldelor.exceed.ui.main.offline

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import android.widget.Toast

import com.teldelor.exceed.ExceedApp
import com.teldelor.exceed.R
import com.teldelor.exceed.data.offline.OfflineManager
import com.teldelor.exceed.data.offline.room.Course
import com.teldelor.exceed.ui.base.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers


import timber.log.Timber

import unnamed.setVisible

class OfflineCatalogActivity : BaseActivity() {
    /**
     * Built in setupRecycler and attached to the list there.
     */
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Assigned in setupAdapter, which onCreate runs before setupRecycler and updateAdapterData
     * read it.
     */
    private lateinit var courseAdapter: OfflineCoursesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.offline_activity)
        setupAdapter()
        setupRecycler()
        updateAdapterData()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        title = "Downloaded"
        showToolbarUpButton(true)
        showCancelWorkDialog()
    }

    private fun showCancelWorkDialog() {
        // Offers to stop a running sync when the activity was opened with a worker id
        val intent = getIntent()
        if (intent != null && intent.hasExtra("worker_id")) {
            // The extra is read as a Serializable and turned into a String, so markWorkToCancel
            // gets its string form.
            val workerId = getIntent().getSerializableExtra("worker_id").toString()
            AlertDialog.Builder(this)
                .setMessage("Sync is in progress")
                .setNegativeButton("Stop") { _: DialogInterface, _: Int ->
                    OfflineManager.markWorkToCancel(workerId)
                    // Stop only marks the work for cancelling, so the toast sends the user to the
                    // notifications for the outcome.
                    Toast.makeText(this, "Stopping... Please check the notifications bar for status.", Toast.LENGTH_LONG).show()
                }
                .setPositiveButton("Continue", null)
                .show()
        }
    }

    fun setupRecycler() {
        viewManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.vOfflineList).apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)
            // use a linear layout manager
            layoutManager = viewManager
            // specify an adapter
            adapter = courseAdapter
        }
    }

    fun setupAdapter() {
        // An empty list gives the recycler an adapter to attach right away, before the query has
        // returned any rows.
        courseAdapter = OfflineCoursesAdapter(emptyList()) // to init lateinit var

        // The adapter calls this with the course in the row and the action taken on it.
        courseAdapter.listener = { course: Course, action: OfflineCoursesAdapter.Action ->
            when (action) {
                OfflineCoursesAdapter.Action.CLICK -> openOffline(course)
                OfflineCoursesAdapter.Action.DELETE -> deleteCourse(course)
                OfflineCoursesAdapter.Action.SYNC -> {
                    // subscribeOn(io) keeps the sync off the main thread, and
                    // observeOn(mainThread) lets the toasts below run on the UI thread.
                    dataManager.syncEvolveCourse(course)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            Toast.makeText(
                                this,
                                "\"${course.title}\" - Successfully synced the latest state",
                                Toast.LENGTH_LONG
                            ).show()
                            Timber.d("${OfflineManager.OFFLINE_TAG} SYNC Success for course - ${course.id}")
                        }, {
                            Toast.makeText(
                                this,
                                "\"${course.title}\" - Failed syncing the latest state. Please try again.",
                                Toast.LENGTH_LONG
                            ).show()
                            Timber.d("${OfflineManager.OFFLINE_TAG} SYNC Failed for course - ${course.id}")
                        })
                }
            }
        }
    }

    private fun updateAdapterData() {
        // The subscription is added to cp. observeOn(mainThread) is needed because the callback
        // changes views and the adapter.
        cp.add(ExceedApp.database().courseDao().findAll()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ courses ->
                val isEmpty: Boolean = courses == null || courses.isEmpty()
                findViewById<TextView>(R.id.vOfflineEmptyList).setVisible(isEmpty)

                courseAdapter.setCourses(courses)
                // A full refresh, so every row is redrawn with the list just passed to setCourses.
                courseAdapter.notifyDataSetChanged()
            },
                {
                    // A load error is only logged, and the list keeps whatever it showed before.
                    Timber.e(it, "Can't load offline courses")
                }
            )
        )
    }

    fun openOffline(course: Course) {
        OfflineCourseActivity.start(this, course.id)
    }

    fun deleteCourse(course: Course) {
        AlertDialog.Builder(this)
            .setTitle(R.string.confirm_exit_title)
            .setMessage(R.string.offline_confirm_delete_message)
            .setPositiveButton(R.string.offline_confirm_delete_positive) { _, _ ->
                Toast.makeText(
                    this,
                    if (OfflineManager.deleteDownloadedCourse(course.id)) {
                        R.string.offline_delete_success
                    } else {
                        R.string.offline_delete_failed
                    },
                    Toast.LENGTH_LONG
                )
                    .show()
                // The list is queried again after both success and failure, so it shows what the
                // database now holds.
                updateAdapterData()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    companion object {
        /**
         * Starts the catalog and returns the same intent it launched.
         */
        fun start(activity: Activity): Intent {
            val intent = newIntent(activity)
            activity.startActivity(intent)
            return intent
        }

        /**
         * Builds the intent without starting anything, for callers that launch it themselves.
         */
        fun newIntent(activity: Activity): Intent =
            Intent(activity, OfflineCatalogActivity::class.java)

    }
}
