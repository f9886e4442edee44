/*
 * Shows a catalog filter dialog with spinners for language, duration, difficulty and content type,
 * and hands the chosen filters to its parent fragment. After injection in onCreate, onViewCreated
 * builds the type adapter from content filters that the data manager supplies. It then restores
 * selections from a map passed in the arguments, keyed by the companion's keys. On apply, each
 * spinner not at position 0 becomes a FilterItem. Language, duration and difficulty values come
 * from string-array resources indexed by spinner position, while type values come from JSON
 * objects with "label" and "value".
 */
package com.teldelor.exceed.ui.main.catalog

import android.os.Bundle
import android.support.annotation.ArrayRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.SpinnerAdapter
import com.teldelor.exceed.R
import com.teldelor.exceed.data.DataManager
import com.teldelor.exceed.ui.base.BaseActivity
import com.teldelor.exceed.ui.main.FilterDialogFragment
import javax.inject.Inject
import org.json.JSONArray

/**
 * Fragment for setting catalog filters
 */

class CatalogFilterDialogFragment : FilterDialogFragment() {

    @Inject
    lateinit var dataManager: DataManager

    /**
     * Injection has to happen here, before onViewCreated reads dataManager; the cast means the
     * host activity must be a BaseActivity, or a ClassCastException is thrown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity as BaseActivity).activityComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.catalog_list_filters, container)
    }

    companion object {
        val TAG = "FilterDialogFragment"
        val LANGUAGE_KEY = "locale"
        val DURATION_KEY = "duration"
        val DIFFICULTY_KEY = "difficulty"
        val CONTENT_TYPE_KEY = "content_type"

        val EXTRA_KEY_INITIAL_VALUES = "EXTRA_KEY_INITIAL_VALUES"

        /**
         * Holds the four filter keys in the order language, duration, difficulty, content type.
         */
        val FILTER_KEYS: List<String> = object : ArrayList<String>() {
            init {
                add(LANGUAGE_KEY)
                add(DURATION_KEY)
                add(DIFFICULTY_KEY)
                add(CONTENT_TYPE_KEY)
            }
        }
    }

    /**
     * Stays null when the data manager returns no content filters; in that case the type filter is
     * neither restored nor emitted.
     */
    private var filterSpinnerAdapter: FilterSpinnerAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before applyInitialValues, because restoring the type selection needs
        // filterSpinnerAdapter to be set.
        setupTypesFilter()
        applyInitialValues()
        (view.findViewById<Button>(R.id.vApplyFilter)).setOnClickListener { onApplyFilter() }
        view.findViewById<Button>(R.id.vCloseFilter).setOnClickListener { onCloseClick() }
    }

    /**
     * The field and the Type spinner get separate adapter instances over the same JSONArray, so
     * positions in one match positions in the other.
     */
    private fun setupTypesFilter() {
        dataManager.getContentFilters()?.let {
            filterSpinnerAdapter = FilterSpinnerAdapter(it)
            (view!!.findViewById<Spinner>(R.id.vType)).adapter = FilterSpinnerAdapter(it)
        }
    }

    /**
     * Each stored value is looked up in a params array, so that array must list its entries in the
     * same order as the spinner's displayed entries.
     */
    private fun applyInitialValues() {
        @Suppress("UNCHECKED_CAST")
        val initialFilterValues = arguments?.getSerializable(EXTRA_KEY_INITIAL_VALUES) as Map<String, String>?

        initialFilterValues?.let {
            if (it.containsKey(LANGUAGE_KEY)) {
                (view!!.findViewById<Spinner>(R.id.vLanguage)).setSelection(getSpinnerPosition(R.array.catalog_filter_language_params, it[LANGUAGE_KEY]!!))
            }
            if (it.containsKey(DURATION_KEY)) {
                (view!!.findViewById<Spinner>(R.id.vDuration)).setSelection(getSpinnerPosition(R.array.catalog_duration_params, it[DURATION_KEY]!!))
            }
            if (it.containsKey(DIFFICULTY_KEY)) {
                (view!!.findViewById<Spinner>(R.id.vDifficulty)).setSelection(getSpinnerPosition(R.array.catalog_difficulty_params, it[DIFFICULTY_KEY]!!))
            }
            // Without stored content filters there is no Type adapter, so the type is not restored.
            if (it.containsKey(CONTENT_TYPE_KEY) && filterSpinnerAdapter != null) {
                (view!!.findViewById<Spinner>(R.id.vType)).setSelection(filterSpinnerAdapter!!.getPosition(it[CONTENT_TYPE_KEY]))
            }
        }
    }

    /**
     * The parent fragment must implement OnFilterChangeListener, or the cast throws; the dialog
     * closes only after the listener has run.
     */
    fun onApplyFilter() {
        val filterPairs = createFilterPairs()

        (parentFragment as FilterDialogFragment.OnFilterChangeListener).onFiltersChanged(filterPairs)
        dismiss()
    }

    fun onCloseClick() {
        dismiss()
    }

    /**
     * For example, a language spinner at position 2 yields FilterItem(LANGUAGE_KEY, params[2], the
     * displayed text at position 2, "Language"). A spinner at position 0 adds nothing, so the list
     * can be empty.
     */
    private fun createFilterPairs(): List<FilterDialogFragment.FilterItem> {
        val filterPairs = ArrayList<FilterDialogFragment.FilterItem>()

        // Language
        var value = getSpinnerValue(view!!.findViewById<Spinner>(R.id.vLanguage), R.array.catalog_filter_language_params)
        value?.let { filterPairs.add(FilterDialogFragment.FilterItem(LANGUAGE_KEY, it, view!!.findViewById<Spinner>(R.id.vLanguage).selectedItem as String, "Language")) }

        // Duration
        value = getSpinnerValue(view!!.findViewById<Spinner>(R.id.vDuration), R.array.catalog_duration_params)
        value?.let { filterPairs.add(FilterDialogFragment.FilterItem(DURATION_KEY, it, view!!.findViewById<Spinner>(R.id.vDuration).selectedItem as String, "Duration")) }

        // Difficulty
        value = getSpinnerValue(view!!.findViewById<Spinner>(R.id.vDifficulty), R.array.catalog_difficulty_params)
        value?.let { filterPairs.add(FilterDialogFragment.FilterItem(DIFFICULTY_KEY, it, view!!.findViewById<Spinner>(R.id.vDifficulty).selectedItem as String, "Difficulty")) }

        filterSpinnerAdapter?.let { adapter ->
            val postion = (view!!.findViewById<Spinner>(R.id.vType)).selectedItemPosition
            // Position 0 counts as "no filter", so the first JSON object is never emitted. A
            // missing label or value becomes an empty string.
            if (postion != 0) {
                filterPairs.add(FilterDialogFragment.FilterItem(CONTENT_TYPE_KEY, adapter.getValue((view!!.findViewById<Spinner>(R.id.vType)).selectedItemPosition) ?: "", adapter.getItem((view!!.findViewById<Spinner>(R.id.vType)).selectedItemPosition) ?: "", "Type"))
            }
        }

        return filterPairs
    }

    /**
     * Returns null for position 0; otherwise, for example, position 3 returns values[3]. The
     * params array therefore needs at least as many entries as the spinner.
     */
    private fun getSpinnerValue(spinner: Spinner, @ArrayRes valuesRes: Int): String? {
        val values = resources.getStringArray(valuesRes)
        val position = spinner.selectedItemPosition
        return if (position == 0) null else values[position]
    }

    /**
     * Runs a linear search, so the first match wins when there are duplicates; it returns -1 when
     * the value is absent.
     */
    private fun getSpinnerPosition(@ArrayRes valuesRes: Int, value: String): Int {
        val values = resources.getStringArray(valuesRes)

        for (i in 0 until values.size) {
            if (values[i] == value) {
                return i
            }
        }

        return -1
    }

    /**
     * ArrayAdapter's own list stays empty; the overridden getCount and getItem read the JSONArray
     * instead, so each row shows the entry's "label".
     */
    inner class FilterSpinnerAdapter constructor(private val filters: JSONArray) : ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item), SpinnerAdapter {

        override fun getCount(): Int {
            return filters.length()
        }

        /**
         * A missing object or "label" key is caught, printed and turned into null.
         */
        override fun getItem(position: Int): String? {

            try {
                return filters.getJSONObject(position).getString("label")

            } catch (error: Exception) {
                error.printStackTrace()
            }
            return null
        }

        fun getValue(position: Int): String? {

            try {
                return filters.getJSONObject(position).getString("value")

            } catch (error: Exception) {
                error.printStackTrace()
            }
            return null
        }


        /**
         * Matches against "value", not "label". It returns -1 when nothing matches, or when an
         * exception is thrown partway through the loop.
         */
        override fun getPosition(categoryId: String?): Int {

            try {
                for (index in 0 until filters.length()) {
                    if (categoryId == filters.getJSONObject(index).getString("value")) {
                        return index
                    }
                }

            } catch (error: Exception) {
                error.printStackTrace()
            }
            return -1
        }

    }
}
