/*
 * Room database that holds the Course table and gives access to it through courseDao.
 */
package com.torleren.app.data.local

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import com.teldelor.exceed.data.offline.room.Course
import com.teldelor.exceed.data.offline.room.CourseDao

/**
 * Bump version whenever the Course schema changes, because Room checks it against the stored
 * database.
 */
@Database(entities = [Course::class], version = 7)
abstract class ExceedRoomDatabase : RoomDatabase() {
    abstract fun courseDao(): CourseDao
}
