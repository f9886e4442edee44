/*
 * Downloads one course for offline use. The work input supplies a course id; the matching Course
 * row is loaded once and passed down an Rx chain that calls ExceedApi for course details, auth,
 * the package zip, config and state. Along the way it writes JSON to the course cache folder,
 * saves and unzips the package in the course root folder, and fills in the row's title,
 * enrollmentId and state. Before each step it updates a single per-course notification (steps 1 to
 * 5) and checks OfflineManager's shared cancel set. Success marks the row ready; an error deletes
 * the course's downloaded files.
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
import com.google.gson.Gson
import com.teldelor.exceed.Config
import com.teldelor.exceed.ExceedApp
import com.teldelor.exceed.R
import com.teldelor.exceed.data.offline.room.Course
import com.teldelor.exceed.data.remote.ExceedApi
import com.teldelor.exceed.data.remote.utils.unzip
import com.teldelor.exceed.ui.main.offline.OfflineCatalogActivity
import okio.Okio
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject

/**
 * Worker that will be responsible for downloading course package and saving the content
 * in the local storage
 */
class DownloadWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    /**
     * Stays uninitialised until doWork injects it, so the inject call must run before any API
     * call.
     */
    @Inject
    lateinit var apiService: ExceedApi

    private val courseId by lazy { inputData.getString(OfflineManager.KEY_COURSE_ID) ?: "" }
    /**
     * Loaded lazily, at most once per worker. The chain, saveLocalCourse and showNotification all
     * use this same instance, so fields set during the chain reach the database update.
     */
    private val course by lazy {
        ExceedApp.database().courseDao().findById(courseId)
    }

    override fun doWork(): Result {
        ExceedApp.get().component.inject(this)

        return try {
            val context = ExceedApp.get()
            val gson = Gson()
            // A missing row throws here and is caught below, so doWork returns failure. No
            // notification appears, because showNotification does nothing without a course.
            val course = this.course ?: throw IllegalArgumentException("course cannot be null")
            val evolveId = course.evolveId ?: throw IllegalArgumentException("evolve ID id cannot be null")


            showNotification(context.getString(R.string.offline_download_notification_progress, 1, 5))
            apiService.fetchCourseById(evolveId, null)
                    .map {
                        course.title = it.name
                    }
                    .flatMap {
                        showNotification(context.getString(R.string.offline_download_notification_progress, 2, 5))
                        Timber.d("${OfflineManager.OFFLINE_TAG} fetching auth - ${course.evolveId}")

                        apiService.fetchEvolveAuth(evolveId)
                    }
                    .map {
                        // The auth response is cached before its enrollmentId is copied. It is
                        // then passed on so the next step can read packageZipPath.
                        cache("auth.json", gson.toJson(it))

                        course.enrollmentId = it.enrollmentId
                        it
                    }
                    .flatMap {
                        checkCanceled()
                        showNotification(context.getString(R.string.offline_download_notification_progress, 3, 5))
                        Timber.d("${OfflineManager.OFFLINE_TAG} downloading zip - ${it.packageZipPath}")

                        // The zip URL is BASE_URL with packageZipPath appended, for example
                        // BASE_URL + "pkg/a.zip".
                        apiService.downloadEvolveZip(Config.BASE_URL + it.packageZipPath)
                    }
                    .map {
                        // save package to local
                        val path = ensureFolder(OfflineManager.getRootFolderPath(courseId))
                        Timber.d("${OfflineManager.OFFLINE_TAG} saving zip - $path")

                        // The package is written as data.zip inside the course root folder, then
                        // handed on as a File for unzipping.
                        val file = File(path, "data.zip")
                        Okio.buffer(Okio.sink(file)).use { sink ->
                            sink.writeAll(it.body()?.source())
                            sink.flush()
                        }

                        // return the file
                        file
                    }
                    .map {
                        checkCanceled()
                        showNotification(context.getString(R.string.offline_download_notification_progress, 4, 5))
                        // The next step ignores the unzip result and uses evolveId captured from
                        // doWork.
                        it.unzip()
                    }
                    .flatMap {
                        Timber.d("${OfflineManager.OFFLINE_TAG} fetching config - ${course.evolveId}")

                        checkCanceled()
                        showNotification(context.getString(R.string.offline_download_notification_progress, 5, 5))
                        apiService.fetchEvolveConfig(evolveId)
                    }
                    .map {
                        cache("config.json", gson.toJson(it))
                        it
                    }
                    .flatMap {
                        checkCanceled()
                        // enrollmentId was set from the auth response earlier in the chain. If it
                        // is null, this throws, which reaches the error handler and deletes the
                        // course.
                        val id = course.enrollmentId ?: throw IllegalStateException("Invalid course state")
                        apiService.getEvolveState(id)
                    }
                    .map {
                        // The state response is kept as its toString form on the course row.
                        course.state = it.toString()
                    }
                    .subscribe({
                        // Cancellation is checked one last time before the row is marked ready.
                        checkCanceled()
                        showNotification(context.getString(R.string.offline_download_notification_success), false)
                        saveLocalCourse()

                        Timber.d("${OfflineManager.OFFLINE_TAG} Download Success")
                    }, {
                        showNotification(context.getString(R.string.offline_download_notification_failed), false)
                        // Any error in the chain, including a cancel from checkCanceled, removes
                        // whatever files were downloaded for this course.
                        OfflineManager.deleteDownloadedCourse(courseId)
                        Timber.e(it, "${OfflineManager.OFFLINE_TAG} Download Failed - Can't load evolve config")
                    })

            Timber.d("${OfflineManager.OFFLINE_TAG} done")

            // This is returned once subscribe returns; outcomes of the chain are reported through
            // the notification and the database, not through this Result.
            Result.success()
        } catch (e: Exception) {
            Timber.e(e, "Download work failed")
            Result.failure()
        }
    }

    /**
     * Saves the mutated shared course with the current epoch milliseconds and STATUS_READY. If no
     * course was found, nothing is saved.
     */
    private fun saveLocalCourse() {
        course?.let {
            it.lastSynced = System.currentTimeMillis()
            it.status = Course.STATUS_READY
            ExceedApp.database().courseDao().update(it)
        }
    }

    /**
     * Returns the absolute path whether the directory already existed or was just created.
     */
    private fun ensureFolder(path: String): String {
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }

    /**
     * Each call replaces the named file in the course cache folder with the UTF-8 bytes of
     * content.
     */
    private fun cache(filename: String, content: String) {
        Timber.d("${OfflineManager.OFFLINE_TAG} caching $filename, content length: ${content.length}")

        val cacheFolderPath = ensureFolder(OfflineManager.getCacheFolderPath(courseId))
        FileOutputStream(File(cacheFolderPath, filename)).use {
            it.write(content.toByteArray(Charsets.UTF_8))
        }
    }

    /**
     * Cancel requests are matched by this worker's UUID string. The entry is removed so a request
     * is consumed once, then the files are deleted, a stopped notification is shown, and the throw
     * aborts the current chain step.
     */
    private fun checkCanceled() {
        if (OfflineManager.toBeCanceledWorkIds.contains(id.toString())) {
            OfflineManager.toBeCanceledWorkIds.remove(id.toString())
            OfflineManager.deleteDownloadedCourse(courseId)

            val context = ExceedApp.get()
            showNotification(context.getString(R.string.offline_download_notification_stopped), false)
            throw RuntimeException("Download Work Canceled $id")
        }
    }

    /**
     * The notification id comes from the course id, so every call for a course replaces that
     * course's single notification.
     */
    private fun showNotification(message: String, isInProgress: Boolean = true) {
        course?.let {
            val context = ExceedApp.get()
            val channelName = context.getString(R.string.offline_download_notification_channel)
            val notificationId = it.id.toInt()
            val notificationManager = ExceedApp.get().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

            var title = if (isInProgress) "Downloading " else ""
            title += "\"${it.title}\". "
            title +=  if (isInProgress) "Tap to Stop. " else ""

            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                // The channel id must match the one given to the builder below; creating an
                // existing channel again does not add a second one.
                val channel = NotificationChannel("downloadWork", channelName, importance)
                notificationManager?.createNotificationChannel(channel)
            }

            // While in progress the notification is ongoing and shows an indeterminate bar. Final
            // messages drop the bar and dismiss when tapped.
            val builder = NotificationCompat.Builder(context, "downloadWork")
                    .setContentTitle(title)
                    .setOnlyAlertOnce(true)
                    .setContentText(message)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setOngoing(isInProgress)
                    .setProgress(0, 0, isInProgress)
                    .setAutoCancel(!isInProgress)


            val resultIntent = Intent(context, OfflineCatalogActivity::class.java)
            // Only in-progress notifications carry the worker id; final ones just open the offline
            // catalog.
            if (isInProgress) {
                resultIntent.putExtra("worker_id", id)
            }

            val resultPendingIntent = TaskStackBuilder.create(context).run {
                addNextIntentWithParentStack(resultIntent)
                // The notification id as request code gives each course its own PendingIntent;
                // FLAG_UPDATE_CURRENT replaces only that course's extras.
                getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            builder.setContentIntent(resultPendingIntent)


            // The NotificationManager may be null, in which case nothing is posted.
            notificationManager?.notify(notificationId, builder.build())
        }
    }
}
