/*
 * Builds per-course storage paths under the public DCIM directory, deletes downloaded courses from
 * both the Room database and disk, and schedules WorkManager jobs that download or sync courses.
 * Download and sync requests pass the course id to their worker as input data under KEY_COURSE_ID.
 * Sync requests carry a tag built from the course id, so a new sync cancels any pending one with
 * the same tag before it is enqueued. Work ids marked for cancelling live in a synchronized set
 * shared across threads.
 */
package com.teldelor.exceed.data.offline

import android.os.Environment
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.teldelor.exceed.ExceedApp
import com.teldelor.exceed.data.offline.room.Course
import java.io.File
import java.util.Collections
import timber.log.Timber

/**
 * Handles download operations and perform necessary actions to
 * prepare and execute offline content download using WorkManager.
 */
object OfflineManager {

    val OFFLINE_TAG = "OFFLINE: "

    const val KEY_COURSE_ID = "KEY_COURSE_ID"

    val AUTO_SYNC_INTERVAL = 3_600_000

    // Marked from the UI thread and checked by the workers' threads.
    val toBeCanceledWorkIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf<String>())

    /**
     * Creates rootFolderPath which is determined by
     * @param courseId
     */
    fun getRootFolderPath(courseId: String?) =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath +
                    File.separator + "ExceedLMS" + File.separator + "offline" + File.separator + courseId

    /**
     * Cache and data folders sit inside the course's root folder, e.g. ".../offline/42/cache"; a
     * null courseId yields a path ending in "null".
     */
    fun getCacheFolderPath(courseId: String?) = getRootFolderPath(courseId) + File.separator + "cache"

    fun getDataFolderPath(courseId: String?) = getRootFolderPath(courseId) + File.separator + "data"

    fun markWorkToCancel(workId: String) {
        toBeCanceledWorkIds.add(workId)
    }

    /**
     * Deletes a downloaded course from the device
     */
    fun deleteDownloadedCourse(courseId: String): Boolean {
        // The database row is removed first, so if that throws, the folder is left untouched and
        // false is returned; the result of deleteRecursively is not checked.
        return try {
            ExceedApp.database().courseDao().deleteById(courseId)
            val folder = File(getRootFolderPath(courseId))
            if (folder.exists()) folder.deleteRecursively()
            true
        } catch (ex: Exception) {
            Timber.e(ex, "Cannot delete course $courseId")
            false
        }
    }

    /**
     * Deletes all downloaded courses from the device
     */
    fun deleteDownloadedCourses() {
        // Each deletion catches its own exceptions, so one failing course does not stop the rest.
        val courses = ExceedApp.database().courseDao().getAll()
        for (course in courses) {
            deleteDownloadedCourse(course.id)
        }
    }

    fun download(course: Course) {
        val workRequest = createDownloadWork(course)
        WorkManager.getInstance().enqueue(workRequest)
    }

    fun syncAll() {
        sync()
    }

    /**
     * Syncs all courses if the @param courseId is null
     */
    fun sync(courseId: String? = null): String {
        val request = createSyncWork(courseId)
        val tag = "sync${courseId ?: "All"}"

        val workManager = WorkManager.getInstance()
        // This tag must match the one added in createSyncWork, e.g. "sync42" for course "42" or
        // "syncAll" for null; syncing all does not cancel per-course syncs.
        workManager.cancelAllWorkByTag(tag)

        workManager.enqueue(request)

        // The request's UUID as a string lets callers refer to this specific sync.
        return request.id.toString()
    }

    /**
     * Download requests are untagged, so repeated calls for one course enqueue separate jobs.
     */
    fun createDownloadWork(course: Course): WorkRequest {
        val data = Data.Builder().putString(KEY_COURSE_ID, course.id).build()
        val downloadConstraints = Constraints.Builder()
                .setRequiresStorageNotLow(true)
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

        return OneTimeWorkRequestBuilder<DownloadWorker>()
                .setConstraints(downloadConstraints)
                .setInputData(data)
                .build()
    }

    fun createSyncWork(courseId: String? = null): OneTimeWorkRequest {
        // A null courseId is stored as-is, which sync documents as meaning all courses.
        val data = Data.Builder().putString(KEY_COURSE_ID, courseId).build()
        val syncConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

        return OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(syncConstraints)
                .setInputData(data)
                .addTag("sync${courseId ?: "All"}")
                .build()
    }
}
