/*
 * Declares the Room queries on the Course table: an observable and a one-shot read of all rows,
 * lookups by id or enrollmentId, a replacing insert and update, and deletes of all rows or of one
 * id, which CourseDao_Impl carries out.
 */
package com.teldelor.exceed.data.offline.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface CourseDao
{

    @Query("SELECT * FROM Course")
    Flowable<List<Course>> findAll();

    @Query("SELECT * FROM Course")
    List<Course> getAll();

    @Query("SELECT * FROM Course WHERE id = :id")
    Course findById(String id);

    /**
     * If several rows share an enrollmentId only one is returned, and null if none match.
     */
    @Query("SELECT * FROM Course WHERE enrollmentId = :enrollmentId")
    Course findByEnrollmentId(String enrollmentId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Course... courses);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(Course course);

    @Query("DELETE FROM Course")
    void deleteAll();

    @Query("DELETE FROM Course WHERE id = :id")
    void deleteById(String id);

}
