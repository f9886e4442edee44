/*
 * Shows a dialog with a single spinner of content filters taken from DataManager, and reports the
 * chosen filter to the parent fragment. onCreate injects dataManager through the activity
 * component, which must happen before onCreateView because setupFilter reads it there.
 * onCreateView inflates the layout, wires the close and apply buttons, builds the spinner adapter
 * from the JSON filter array, then preselects the value passed in the arguments. Apply turns the
 * selection into a list of FilterItem, hands it to the parent, which must implement
 * FilterDialogFragment.OnFilterChangeListener, and dismisses the dialog.
 */
package com.teldelor.exceed.ui.main.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.teldelor.exceed.R;
import com.teldelor.exceed.data.DataManager;
import com.teldelor.exceed.ui.base.BaseActivity;
import com.teldelor.exceed.ui.main.FilterDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;

public class HistoryFilterDialogFragment extends FilterDialogFragment {

    public static final String TAG = "FilterDialogFragment";
    /**
     * Arguments must carry a serializable Map<String, String> under this key, because
     * applyInitialValues reads it with no null check.
     */
    public static final String EXTRA_KEY_INITIAL_VALUES = "EXTRA_KEY_INITIAL_VALUES";
    public static final String FILTER_KEY = "filter";

    @Inject
    DataManager dataManager;

    //Views
    Spinner vFilter;

    /**
     * Stays null when DataManager returns no content filters, and every reader checks for that
     * before using it.
     */
    private FilterSpinnerAdapter filterSpinnerAdapter;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.history_list_filters, container);
        vFilter = root.findViewById(R.id.category);
        root.findViewById(R.id.vCloseDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });
        root.findViewById(R.id.vApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onApplyFilter();
            }
        });
        // setupFilter has to run first, since applyInitialValues needs the adapter to turn a
        // stored value into a spinner position.
        setupFilter();
        applyInitialValues();
        return root;
    }

    private void applyInitialValues() {
        Map<String, String> intialValues = (Map<String, String>) getArguments().getSerializable(EXTRA_KEY_INITIAL_VALUES);
        // Only the FILTER_KEY entry is read. Other keys in the initial values map are ignored, and
        // so is the filter when no filter data gave the spinner an adapter.
        if (intialValues.containsKey(FILTER_KEY) && filterSpinnerAdapter != null) {
            String filter = intialValues.get(FILTER_KEY);
            // Matching is on the "value" field, not the shown label: an initial filter equal to
            // the value of the third JSON object selects position 2.
            vFilter.setSelection(filterSpinnerAdapter.getPosition(filter));
        }
    }

    private void setupFilter() {
        JSONArray contentFilters = dataManager.getContentFilters();
        // With no filter array the spinner gets no adapter and filterSpinnerAdapter stays null, so
        // apply later reports an empty list.
        if (contentFilters == null) return;
        filterSpinnerAdapter = new FilterSpinnerAdapter(contentFilters);
        vFilter.setAdapter(new FilterSpinnerAdapter(contentFilters));
    }

    public void onApplyFilter() {
        List<FilterItem> filters = createFilterPairs();
        ((FilterDialogFragment.OnFilterChangeListener)getParentFragment()).onFiltersChanged(filters);
        dismiss();
    }


    public void onCloseClick() {
        dismiss();
    }

    private List<FilterItem> createFilterPairs() {
        List<FilterItem> items = new ArrayList<FilterItem>();
        // Position 0 counts as no filter and adds nothing. Choosing position 3, for example, adds
        // one item built from the value and label of the fourth JSON object.
        if (filterSpinnerAdapter != null && vFilter.getSelectedItemPosition() != 0) {
            String value = filterSpinnerAdapter.getValue(vFilter.getSelectedItemPosition());
            String label = filterSpinnerAdapter.getItem(vFilter.getSelectedItemPosition());
            // Uses the same FILTER_KEY that applyInitialValues looks up in the initial values map.
            items.add(new FilterItem(FILTER_KEY, value, label, "Filter"));
        }
        return items;
    }

    /**
     * Adapter over a JSONArray of objects that each hold "value" and "label" strings. It never
     * fills the ArrayAdapter's own list: getCount and getItem read the array directly, so the
     * labels are what the rows show.
     */
    public class FilterSpinnerAdapter extends ArrayAdapter<String> implements SpinnerAdapter {

        private JSONArray filters;

        public FilterSpinnerAdapter(JSONArray filters) {
            super(HistoryFilterDialogFragment.this.getActivity(), android.R.layout.simple_spinner_dropdown_item);
            this.filters = filters;
        }

        @Override
        public int getCount() {
            return filters.length();
        }

        public String getValue(int position) {
            try {
                // An index out of range or a missing "value" field is printed and gives null
                // rather than throwing.
                return filters.getJSONObject(position).getString("value");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public int getPosition(String value) {
            try {
                // A linear scan that returns the first index whose "value" equals the argument, or
                // -1 when none does. A null argument throws inside the loop, is caught, and also
                // gives -1.
                for (int i = 0; i < filters.length(); i ++) {
                    if (value.equals(filters.getJSONObject(i).getString("value")))
                        return i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        public String getItem(int position) {
            try {
                // Same lookup as getValue but on "label". This is the text the spinner rows
                // display and the label given to the FilterItem.
                return filters.getJSONObject(position).getString("label");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
