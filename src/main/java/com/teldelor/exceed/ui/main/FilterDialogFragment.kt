/*
 * Base dialog fragment for filters, declaring the callback for changed filters and the item that
 * holds each filter's key, value, label and type.
 */
package com.teldelor.exceed.ui.main

import android.support.v4.app.DialogFragment

open class FilterDialogFragment : DialogFragment() {

    interface OnFilterChangeListener {
        fun onFiltersChanged(pairs: List<FilterItem>)
    }

    class FilterItem(var key: String, var value: String, var label: String, var type: String)

}
