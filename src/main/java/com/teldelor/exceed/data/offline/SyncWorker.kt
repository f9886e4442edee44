/*
 * Syncs offline courses from the Room database through DataManager.syncEvolveCourse as a
 * WorkManager worker, either the single course named in the input data or every stored course.
 * doWork injects dependencies, then picks a path, and a course is synced only once its last sync
 * is older than OfflineManager.AUTO_SYNC_INTERVAL. The all-courses path posts a progress
 * notification per due course, counts successes and failures, and posts a summary on completion.
 * Cancellation works by checking OfflineManager.toBeCanceledWorkIds before each course, and every
 * notification shares one id, so each replaces the previous one.
 */
package com.teldelor.exceed.data.offline

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.teldelor.exceed.ExceedApp
import com.teldelor.exceed.R
import com.teldelor.exceed.data.DataManager
import com.teldelor.exceed.data.offline.room.Course
import com.teldelor.exceed.ui.main.offline.OfflineCatalogActivity

import io.reactivex.Flowable

import javax.inject.Inject

import timber.log.Timber

class SyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    @Inject
    lateinit var dataManager: DataManager

    /**
     * A missing key becomes an empty string, which sends doWork down the sync-everything path.
     */
    private val courseId: String by lazy { inputData.getString(OfflineManager.KEY_COURSE_ID) ?: "" }

    override fun doWork(): Result {
        // Must run before any use of dataManager, otherwise the lateinit property throws on first
        // access.
        ExceedApp.get().component.inject(this)

        // An id that is not found in the database fails the work instead of falling back to
        // syncing all courses.
        if (courseId.isNotEmpty()) {
            // Sync a single course
            val course = ExceedApp.database().courseDao().findById(courseId) ?: return Result.failure()
            sync(course)
        } else {
            // Sync all stored courses
            syncAll()
        }

        return Result.success()
    }

    private fun sync(course: Course) {
        if (isTimeToSync(course)) {
            // Failures are only logged here and do not change the result that doWork returns.
            dataManager.syncEvolveCourse(course)
                .subscribe(
                    { Timber.d("${OfflineManager.OFFLINE_TAG} SYNC Success for course - ${course.id}") },
                    { Timber.d("${OfflineManager.OFFLINE_TAG} SYNC Failed for course - ${course.id}") })
        } else {
            Timber.d("${OfflineManager.OFFLINE_TAG} SYNC Skipping for course - ${course.id}")
        }
    }

    private fun syncAll() {
        var index = 0
        var successCounter = 0
        var failedCounter = 0

        // The progress counter counts only due courses but divides by all stored courses, so 3 due
        // out of 5 shows 1/5, 2/5 and 3/5.
        val courses = ExceedApp.database().courseDao().getAll()
        val context = ExceedApp.get()

        Flowable.fromIterable(courses)
            .filter { isTimeToSync(it) }
            .map {
                // A throw here becomes the stream's onError, so the remaining courses are dropped,
                // only the error handler runs and no summary notification is posted.
                checkCanceled()
                showNotification(R.string.offline_sync_notification_title,
                        context.getString(R.string.offline_sync_notification_message, ++index, courses.size))
                it
            }
            .flatMap { dataManager.syncEvolveCourse(it).doOnError { e ->
                failedCounter++
                Timber.w(e, "${OfflineManager.OFFLINE_TAG} SYNC Failed for index - $index") }.onErrorResumeNext(Flowable.empty())
            }
            .subscribe(
                {
                    // Runs once per item emitted by a course sync. A failed sync was already
                    // counted in doOnError and replaced by an empty Flowable, so one failure does
                    // not stop the rest.
                    successCounter++
                    Timber.d("${OfflineManager.OFFLINE_TAG} SYNC Success for index - $index")
                },
                {
                    Timber.d("${OfflineManager.OFFLINE_TAG} SYNC Failed")
                },
                {
                    Timber.d("${OfflineManager.OFFLINE_TAG} SYNC completed")
                    showResultNotification(successCounter, failedCounter)
                })
    }

    /**
     * Strictly greater, so a course whose lastSynced is 0 is always due.
     */
    private fun isTimeToSync(course: Course) = (System.currentTimeMillis() - course.lastSynced) > OfflineManager.AUTO_SYNC_INTERVAL

    private fun checkCanceled() {
        // The id is removed so that a cancel request is consumed once.
        if (OfflineManager.toBeCanceledWorkIds.contains(id.toString())) {
            OfflineManager.toBeCanceledWorkIds.remove(id.toString())
            showNotification(R.string.offline_sync_notification_title, "Stopped syncing.", false)
            throw RuntimeException("Work Canceled")
        }
    }

    private fun showResultNotification(successCounter: Int, failedCounter: Int) {
        ExceedApp.get()?.let { context ->

            var message = context.getString(R.string.offline_sync_notification_completed_1)

            // The count only selects the plural form, and each part is appended only for a nonzero
            // count, so no summary appears when nothing was synced.
            val success = context.resources.getQuantityString(R.plurals.offline_sync_notification_completed_2, successCounter)
            if (successCounter > 0) {
                message += success
            }

            val failed = context.resources.getQuantityString(R.plurals.offline_sync_notification_completed_3, failedCounter)
            if (failedCounter > 0) {
                message += failed
            }

            if (successCounter + failedCounter > 0) {
                showNotification(R.string.offline_sync_notification_title, message, false)
            }
        }
    }

    /**
     * Resolves the title resource and delegates to the String overload.
     */
    private fun showNotification(titleResId: Int, message: String, isInProgress: Boolean = true, stoppable: Boolean = true) {
        val title = ExceedApp.get().getString(titleResId)
        showNotification(title, message, isInProgress)
    }

    private fun showNotification(title: String, message: String, isInProgress: Boolean = true, stoppable: Boolean = true) {
        val context = ExceedApp.get()

        val notificationChannelName = context.getString(R.string.offline_sync_notification_channel)

        val channelId = "syncWork"

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id does not replace it, so repeating this on
            // every notification is harmless.
            val notificationChannel = NotificationChannel(channelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager?.createNotificationChannel(notificationChannel)
        }

        val builder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(title)
            .setOnlyAlertOnce(true)
            .setContentText(message)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message))
            .setSmallIcon(R.drawable.ic_notification)
            .setOngoing(isInProgress)
            .setProgress(0, 0, isInProgress)
            .setAutoCancel(!isInProgress)

        val intent = Intent(context, OfflineCatalogActivity::class.java)
        // Only in-progress notifications carry this worker's UUID, so tapping a finished one opens
        // the activity without it.
        if (isInProgress && stoppable) {
            intent.putExtra("worker_id", id)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the newest intent's.
        builder.setContentIntent(
            TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        )

        // The fixed id 20 makes each progress, stop or summary notification overwrite the one
        // before.
        notificationManager?.notify(20, builder.build())
    }
}
