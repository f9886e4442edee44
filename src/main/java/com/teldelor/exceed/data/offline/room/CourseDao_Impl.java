/*
 * Room's implementation of CourseDao over a RoomDatabase. The constructor builds one insert
 * adapter, one update adapter and two reusable delete statements, and each write method runs its
 * statement inside a transaction that commits only if no exception escapes. Reads fill a pooled
 * RoomSQLiteQuery, map each cursor row to a new Course by column name, and release the query
 * afterwards. findAll instead wraps that mapping in a Flowable that re-runs whenever the Course
 * table changes.
 */
package com.teldelor.exceed.data.offline.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CourseDao_Impl implements CourseDao {
  /**
   * Every adapter and statement below is bound to this database, and all transactions begin and
   * end on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCourse;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCourse;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Builds every adapter and shared statement up front; each createQuery only supplies the SQL
   * text that object will run.
   */
  public CourseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a new row whose id already exists first removes the old row;
    // inserting two Courses both with id "a" in one call leaves only the second.
    this.__insertionAdapterOfCourse = new EntityInsertionAdapter<Course>(__db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Course`(`id`,`evolveId`,`enrollmentId`,`title`,`state`,`lastSynced`,`status`) VALUES (?,?,?,?,?,?,?)";
      }

      // Parameter positions follow the column list in createQuery, so id is 1 and status is 7.
      // Null strings bind SQL NULL, while lastSynced and status are primitives and always bind as
      // integers.
      public void bind(SupportSQLiteStatement stmt, Course value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.evolveId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.evolveId);
        }
        if (value.enrollmentId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.enrollmentId);
        }
        if (value.title == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.title);
        }
        if (value.state == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.state);
        }
        stmt.bindLong(6, value.lastSynced);
        stmt.bindLong(7, value.status);
      }
    };
    // Rewrites every column of the row whose id matches the object's id; if no row has that id the
    // statement changes nothing, and unlike insert it never adds a row.
    this.__updateAdapterOfCourse = new EntityDeletionOrUpdateAdapter<Course>(__db) {
      public String createQuery() {
        return "UPDATE OR REPLACE `Course` SET `id` = ?,`evolveId` = ?,`enrollmentId` = ?,`title` = ?,`state` = ?,`lastSynced` = ?,`status` = ? WHERE `id` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, Course value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.evolveId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.evolveId);
        }
        if (value.enrollmentId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.enrollmentId);
        }
        if (value.title == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.title);
        }
        if (value.state == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.state);
        }
        stmt.bindLong(6, value.lastSynced);
        stmt.bindLong(7, value.status);
        // Position 8 feeds the WHERE clause, so the same id is bound twice: once as the new value
        // and once to locate the row.
        if (value.id == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.id);
        }
      }
    };
    // Shared statements are compiled once and lent out by acquire; each use must release it so
    // later calls can reuse it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "DELETE FROM Course";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "DELETE FROM Course WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(Course... courses) {
    // One transaction makes the varargs batch all or nothing: if binding or inserting any Course
    // throws, setTransactionSuccessful is skipped and endTransaction rolls back every row of the
    // call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourse.insert(courses);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Course course) {
    __db.beginTransaction();
    try {
      // The count of changed rows that handle returns is discarded, so a course with no stored row
      // is quietly not written.
      __updateAdapterOfCourse.handle(course);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release follows endTransaction inside finally, so the shared statement goes back even when
      // the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteById(String id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id binds NULL, and id = NULL matches no row in SQL, so nothing is deleted.
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public Flowable<List<Course>> findAll() {
    final String _sql = "SELECT * FROM Course";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom re-runs the Callable each time a table named here changes and emits a fresh list;
    // only Course is listed, so changes to other tables don't trigger it.
    return RxRoom.createFlowable(__db, new String[]{"Course"}, new Callable<List<Course>>() {
      @Override
      public List<Course> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up once by name before the loop, so the mapping doesn't
          // depend on column order; a missing column throws.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfEvolveId = _cursor.getColumnIndexOrThrow("evolveId");
          final int _cursorIndexOfEnrollmentId = _cursor.getColumnIndexOrThrow("enrollmentId");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
          final int _cursorIndexOfLastSynced = _cursor.getColumnIndexOrThrow("lastSynced");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          // getCount sizes the list up front; an empty table yields an empty list, not null.
          final List<Course> _result = new ArrayList<Course>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Course _item;
            _item = new Course();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.id = _tmpId;
            final String _tmpEvolveId;
            _tmpEvolveId = _cursor.getString(_cursorIndexOfEvolveId);
            _item.evolveId = _tmpEvolveId;
            final String _tmpEnrollmentId;
            _tmpEnrollmentId = _cursor.getString(_cursorIndexOfEnrollmentId);
            _item.enrollmentId = _tmpEnrollmentId;
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.title = _tmpTitle;
            final String _tmpState;
            _tmpState = _cursor.getString(_cursorIndexOfState);
            _item.state = _tmpState;
            final long _tmpLastSynced;
            _tmpLastSynced = _cursor.getLong(_cursorIndexOfLastSynced);
            _item.lastSynced = _tmpLastSynced;
            final int _tmpStatus;
            // The stored int is taken as it is, with no check against the four STATUS_ constants.
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.status = _tmpStatus;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Every emission of the Flowable queries the same _statement, so it goes back to the pool
      // only when this Callable is garbage collected rather than after each read.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Course> getAll() {
    // Same row mapping as findAll, but run once on the calling thread, with the query released
    // after the cursor closes.
    final String _sql = "SELECT * FROM Course";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEvolveId = _cursor.getColumnIndexOrThrow("evolveId");
      final int _cursorIndexOfEnrollmentId = _cursor.getColumnIndexOrThrow("enrollmentId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfLastSynced = _cursor.getColumnIndexOrThrow("lastSynced");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final List<Course> _result = new ArrayList<Course>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Course _item;
        _item = new Course();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpEvolveId;
        _tmpEvolveId = _cursor.getString(_cursorIndexOfEvolveId);
        _item.evolveId = _tmpEvolveId;
        final String _tmpEnrollmentId;
        _tmpEnrollmentId = _cursor.getString(_cursorIndexOfEnrollmentId);
        _item.enrollmentId = _tmpEnrollmentId;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.title = _tmpTitle;
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        _item.state = _tmpState;
        final long _tmpLastSynced;
        _tmpLastSynced = _cursor.getLong(_cursorIndexOfLastSynced);
        _item.lastSynced = _tmpLastSynced;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.status = _tmpStatus;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Both steps sit in finally, so an exception while mapping still closes the cursor and
      // returns the pooled query for reuse.
      _statement.release();
    }
  }

  @Override
  public Course findById(String id) {
    final String _sql = "SELECT * FROM Course WHERE id = ?";
    // The 1 is the number of bind parameters the pooled query must hold.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL makes the clause id = NULL, which SQL never treats as true, so a null id
    // returns null rather than any row.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEvolveId = _cursor.getColumnIndexOrThrow("evolveId");
      final int _cursorIndexOfEnrollmentId = _cursor.getColumnIndexOrThrow("enrollmentId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfLastSynced = _cursor.getColumnIndexOrThrow("lastSynced");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final Course _result;
      // Only the first row is read; since id is the primary key there is at most one, and an empty
      // result gives null.
      if(_cursor.moveToFirst()) {
        _result = new Course();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpEvolveId;
        _tmpEvolveId = _cursor.getString(_cursorIndexOfEvolveId);
        _result.evolveId = _tmpEvolveId;
        final String _tmpEnrollmentId;
        _tmpEnrollmentId = _cursor.getString(_cursorIndexOfEnrollmentId);
        _result.enrollmentId = _tmpEnrollmentId;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.title = _tmpTitle;
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        _result.state = _tmpState;
        final long _tmpLastSynced;
        _tmpLastSynced = _cursor.getLong(_cursorIndexOfLastSynced);
        _result.lastSynced = _tmpLastSynced;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.status = _tmpStatus;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Course findByEnrollmentId(String enrollmentId) {
    final String _sql = "SELECT * FROM Course WHERE enrollmentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument matches no row, not even rows whose enrollmentId is NULL, because SQL
    // equality with NULL is never true.
    if (enrollmentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, enrollmentId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEvolveId = _cursor.getColumnIndexOrThrow("evolveId");
      final int _cursorIndexOfEnrollmentId = _cursor.getColumnIndexOrThrow("enrollmentId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfLastSynced = _cursor.getColumnIndexOrThrow("lastSynced");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final Course _result;
      // Several courses may share an enrollmentId; with no ORDER BY, which one moveToFirst lands
      // on is left to SQLite.
      if(_cursor.moveToFirst()) {
        _result = new Course();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpEvolveId;
        _tmpEvolveId = _cursor.getString(_cursorIndexOfEvolveId);
        _result.evolveId = _tmpEvolveId;
        final String _tmpEnrollmentId;
        _tmpEnrollmentId = _cursor.getString(_cursorIndexOfEnrollmentId);
        _result.enrollmentId = _tmpEnrollmentId;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.title = _tmpTitle;
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        _result.state = _tmpState;
        final long _tmpLastSynced;
        _tmpLastSynced = _cursor.getLong(_cursorIndexOfLastSynced);
        _result.lastSynced = _tmpLastSynced;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.status = _tmpStatus;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
