/*
 * Full-screen search built on the catalog list fragment: a submitted keyword is appended as a
 * search query parameter to a catalog list URL, loaded into the inherited web view, and saved to
 * the search history held by dataManager. Setup runs from onViewCreated in a fixed order (exit
 * button, query listener, colors, history list), then shows the recent searches. onResume enters
 * full screen, focuses the search box and shows the keyboard. onPause undoes both and asks a
 * CatalogActivity host to reload its list. Tapping a history item resubmits it through the
 * SearchView, so it takes the same path as a typed query.
 */
package com.teldelor.exceed.ui.main.search

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.teldelor.exceed.Config
import com.teldelor.exceed.R
import com.teldelor.exceed.ui.main.catalog.CatalogActivity
import com.teldelor.exceed.ui.main.catalog.CatalogListFragment
import com.teldelor.exceed.utils.KeyboardUtils
import com.teldelor.exceed.utils.ThemeUtils
import com.teldelor.exceed.utils.UiUtils
import kotlinx.android.synthetic.main.search_fragment.*
import kotlinx.android.synthetic.main.search_fragment.view.*
import unnamed.hide
import unnamed.setVisible
import unnamed.show

class SearchFragment : CatalogListFragment(), SearchView.OnQueryTextListener {

    /**
     * Created once with the fragment and kept for its lifetime, so setupSearchHistory and
     * showSearchHistory work on the same instance.
     */
    val searchHistoryAdapter = SearchHistoryAdapter()

    companion object {
        // Builds the fragment with a fixed title and the given URL stored under the argument keys
        // TITLE and URL.
        fun newInstance(url: String): SearchFragment {
            val args = Bundle()
            val fragment = SearchFragment()
            args.putString("TITLE", "Search")
            args.putString("URL", url)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.search_fragment, container, false).also {
            setHasOptionsMenu(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.vExit.setOnClickListener {
            removeSelf()
        }
        view.vSearchView.setOnQueryTextListener(this)
        setupSearchViewColors()
        setupSearchHistory()
        showSearchHistory()
    }

    override fun onBackPressed(): Boolean = false

    override fun onQueryTextSubmit(searchQuery: String): Boolean {
        // Blank or whitespace-only queries are ignored, so they are neither loaded nor saved;
        // other keywords are saved untrimmed.
        if (searchQuery.trim().isNotEmpty()) {
            loadResults(searchQuery)
            dataManager.addToSearchHistory(searchQuery)
        }
        // Returning false lets the SearchView run its own default submit handling as well.
        return false
    }

    override fun onQueryTextChange(s: String): Boolean = false

    /**
     * Nothing happens if originalUrl is null. For example, with "…/student/catalog/list?page=2"
     * and the keyword "a b", the result is "…/student/catalog/list?page=2&search=a%20b"; any other
     * URL is first replaced by the catalog list path under Config.BASE_URL.
     */
    fun loadResults(keyword: String) {
        originalUrl?.let { u ->
            val url = (if (!u.contains("/student/catalog/list")) {
                Config.BASE_URL + "student/catalog/list"
            } else u).let { "$it${if (it.contains("?")) "&" else "?"}search=${Uri.encode(keyword)}" }

            vWebView.loadUrl(url)
            // Once results are loading, the recent-searches panel is hidden so it does not cover
            // them.
            vRecentSearches.hide()
        }
    }

    /**
     * Left empty, so the title stays unchanged on this screen.
     */
    override fun setupTitle() { }

    fun setupSearchViewColors() {
        val colorText = ThemeUtils.getToolbarTextColor()
        // The hint uses the toolbar text color at half alpha, so it stays readable on the toolbar
        // background.
        val hintColor = UiUtils.adjustAlpha(colorText, 0.5f)

        // This needs the view to exist, which holds when it is called from onViewCreated.
        view!!.vSearchView.setBackgroundColor(ThemeUtils.getToolbarBgColor())
        view!!.vSearchView.findViewById<EditText>(R.id.search_src_text).also { t ->
            t.setTextColor(colorText)
            t.setHintTextColor(hintColor)
        }
    }

    fun setupSearchHistory() {
        view!!.vClearRecentSearches.setOnClickListener {
            // Asks for confirmation first. After deletion, showSearchHistory re-reads the now
            // empty history, which also hides the clear button.
            AlertDialog.Builder(context)
                    .setTitle(R.string.confirm_exit_title)
                    .setMessage(R.string.search_history_confirm_delete)
                    .setPositiveButton(R.string.delete) { _, _ ->
                        dataManager.clearSearchHistory()
                        showSearchHistory()
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()

        }
        // Passing true to setQuery submits the query, which routes the tap through
        // onQueryTextSubmit, so the keyword is loaded and saved again.
        searchHistoryAdapter.itemClickListener = {
            view!!.vSearchView.setQuery(it, true)
        }
        view!!.vRecentSearchesRecycler.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = searchHistoryAdapter
        }
    }

    /**
     * Reloads the history from dataManager on each call. The clear button is shown only when there
     * is at least one entry.
     */
    fun showSearchHistory() {
        vRecentSearches.show()
        val searches = dataManager.getSearchHistory()
        vClearRecentSearches.setVisible(searches.isNotEmpty())
        searchHistoryAdapter.data = searches
        searchHistoryAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        setFullScreen(true)
        view!!.vSearchView.requestFocusFromTouch()
        KeyboardUtils.showKeyboard()
    }

    override fun onPause() {
        super.onPause()
        setFullScreen(false)
        KeyboardUtils.hideKeyboard(activity)
        (activity as? CatalogActivity)?.reloadList()
    }

    /**
     * The argument is ignored. The web view is shown only when the search box holds text, and a
     * missing query counts as -1, meaning no text.
     */
    override fun setWebViewVisible(isVisible: Boolean) {
        val hasQuery = (view!!.vSearchView?.query?.length ?: -1) > 0
        vWebView.setVisible(hasQuery)
    }

    override fun onPageStarted(url: String?) {
        super.onPageStarted(url)
        // The web view is hidden each time a page starts loading.
        vWebView.hide()
    }

}
