/*
 * Converts between Date values and text using two fixed patterns, one for timestamps from the API
 * and one for on-screen display.
 */
package com.teldelor.exceed.data.remote.utils

import java.text.ParseException
import java.util.Date

import org.apache.commons.lang3.time.FastDateFormat

import timber.log.Timber

val API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
val UI_DATE_FORMAT = "yyyy-MM-dd HH:mm"

fun Date.formatForDisplay() : String? {
    val dateFormat = FastDateFormat.getInstance(UI_DATE_FORMAT)

    return dateFormat.format(this)
}

fun String.toAPIDate(): Date? {
    var result : Date? = null
    // Empty input throws, while malformed text is only logged and yields null, so callers must
    // handle both outcomes.
    if (isEmpty()) throw IllegalArgumentException("Date cannot be empty")
    try {
        val dateFormat = FastDateFormat.getInstance(API_DATE_FORMAT)
        result = dateFormat.parse(this)
    } catch (e: ParseException) {
        Timber.e("Unable to parse date " + e.message)
    }
    return result
}
