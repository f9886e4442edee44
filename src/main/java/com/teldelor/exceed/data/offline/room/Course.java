/*
 * Room entity for one stored course, keyed by a string id, with optional identifier, title and
 * state strings, a long lastSynced value and an int status that starts at STATUS_READY, one of
 * four STATUS_ codes from 0 to 3; DateConverter is registered for the class.
 */
package com.teldelor.exceed.data.offline.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.teldelor.exceed.data.offline.room.converters.DateConverter;

@Entity
@TypeConverters(DateConverter.class)
public class Course
{

    // Course status
    public static final int STATUS_DOWNLOADING  = 0;
    public static final int STATUS_SYNCING      = 1;
    public static final int STATUS_FAILED_SYNC  = 2;
    public static final int STATUS_READY        = 3;

    @PrimaryKey
    @NonNull
    public String id = null;

    @Nullable
    public String evolveId = null;

    @Nullable
    public String enrollmentId = null;

    @Nullable
    public String title = null;

    @Nullable
    public String state = null;

    /**
     * Starts at 0 and is stored as a plain integer column.
     */
    public long lastSynced = 0;

    public int status = STATUS_READY;

}
