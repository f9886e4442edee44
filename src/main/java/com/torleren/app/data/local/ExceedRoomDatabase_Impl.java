/*
 * Defines the Room schema of one Course table and hands out the CourseDao for it. createOpenHelper
 * only builds a helper. When the file is first opened, RoomOpenHelper runs the delegate below,
 * which creates the tables and stores the identity hash or validates Course after a migration.
 * onOpen then stores the connection and readies the tracker that createInvalidationTracker limits
 * to Course. clearAllTables empties Course in one transaction, and courseDao lazily makes a single
 * CourseDao_Impl bound to this database.
 */
package com.torleren.app.data.local;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.teldelor.exceed.data.offline.room.CourseDao;
import com.teldelor.exceed.data.offline.room.CourseDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room looks this class up by name next to ExceedRoomDatabase. The Course table matches the
 * columns CourseDao_Impl reads and writes; the identity hash is the one for schema version 7.
 */
public class ExceedRoomDatabase_Impl extends ExceedRoomDatabase {
  /**
   * courseDao() reads this without the lock on its fast path, so volatile is what makes a DAO
   * built under the lock fully visible to other threads.
   */
  private volatile CourseDao _courseDao;

  /**
   * Nothing touches the database here; when the file opens, RoomOpenHelper compares the hash kept
   * in room_master_table with the ones passed below.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the @NonNull primary key; lastSynced and status are primitives, so they are
        // NOT NULL too. The nullable strings may hold NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Course` (`id` TEXT NOT NULL, `evolveId` TEXT, `enrollmentId` TEXT, `title` TEXT, `state` TEXT, `lastSynced` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f444b72a2c8483ca2cc3b12df5feb022\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only Course is dropped; room_master_table is kept, and its row is written again when
        // createAllTables runs.
        _db.execSQL("DROP TABLE IF EXISTS `Course`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first, so the tracker setup and every callback after it run against
        // this open connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Only reached when a migration ran; the table it left must equal the one created above.
        final HashMap<String, TableInfo.Column> _columnsCourse = new HashMap<String, TableInfo.Column>(7);
        // The boolean is NOT NULL, true for id, lastSynced and status as in createAllTables. The
        // last argument is the position in the primary key: 1 for id, 0 for every column outside
        // it.
        _columnsCourse.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsCourse.put("evolveId", new TableInfo.Column("evolveId", "TEXT", false, 0));
        _columnsCourse.put("enrollmentId", new TableInfo.Column("enrollmentId", "TEXT", false, 0));
        _columnsCourse.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsCourse.put("state", new TableInfo.Column("state", "TEXT", false, 0));
        _columnsCourse.put("lastSynced", new TableInfo.Column("lastSynced", "INTEGER", true, 0));
        _columnsCourse.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourse = new TableInfo("Course", _columnsCourse, _foreignKeysCourse, _indicesCourse);
        // Reads the live Course schema from the migrated file; any difference in column name,
        // type, nullability or key position from the expected info fails the equals below.
        final TableInfo _existingCourse = TableInfo.read(_db, "Course");
        if (! _infoCourse.equals(_existingCourse)) {
          throw new IllegalStateException("Migration didn't properly handle Course(com.teldelor.exceed.data.offline.room.Course).\n"
                  + " Expected:\n" + _infoCourse + "\n"
                  + " Found:\n" + _existingCourse);
        }
      }
    }, "f444b72a2c8483ca2cc3b12df5feb022", "6da86e5961b5ea41f93fa98cfc8493df");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The Flowable from CourseDao_Impl.findAll() re-queries when this tracker sees Course change.
    return new InvalidationTracker(this, "Course");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Course`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a FULL checkpoint moves the write-ahead log into the main
      // file; the cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it runs only when no outer transaction is still
      // open; it gives the freed pages back.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Created on first use and shared after that; the lock keeps two threads from each making one.
   */
  @Override
  public CourseDao courseDao() {
    if (_courseDao != null) {
      return _courseDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, since another thread may have made the DAO between the
        // first check and entering the block.
        if(_courseDao == null) {
          _courseDao = new CourseDao_Impl(this);
        }
        return _courseDao;
      }
    }
  }
}
