/*
 * Room type converters that map a nullable epoch-millisecond Long column to a Date and back,
 * passing null through unchanged in both directions.
 */
package com.teldelor.exceed.data.offline.room.converters;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

public class DateConverter{
    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }
    
    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
