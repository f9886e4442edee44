/*
 * Shows a web-rendered list inside CatalogActivity and decides where each tapped link goes: a new
 * list fragment, CourseActivity, nowhere, or the base web handling. Each openUrl call records the
 * time in lastRefreshedOn, and onResume uses it to reload only after more than five seconds away
 * or on event urls. Menu items come from the activity's Screen, and each label is mapped back to
 * either JavaScript run in the page or a path loaded under Config.BASE_URL. The shouldClearHistory
 * flag is set before a navigation and consumed in onPageFinished, so back history starts at the
 * new page.
 */
package com.teldelor.exceed.ui.main.catalog

import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.teldelor.exceed.Config
import com.teldelor.exceed.R
import com.teldelor.exceed.data.model.Screen
import com.teldelor.exceed.ui.base.BaseActivity
import com.teldelor.exceed.ui.main.CourseActivity
import com.teldelor.exceed.ui.main.ExceedWebFragment
import com.teldelor.exceed.ui.main.FilterDialogFragment
import com.teldelor.exceed.ui.main.history.HistoryFilterDialogFragment
import com.teldelor.exceed.utils.FragmentUtils
import com.teldelor.exceed.utils.ThemeUtils
import com.teldelor.exceed.utils.UrlUtils
import timber.log.Timber
import unnamed.isActivity
import unnamed.isCatalog
import unnamed.isCollection
import unnamed.isEvent
import unnamed.isPath
import unnamed.isPlan
import unnamed.isTopic

open class CatalogListFragment : ExceedWebFragment(), FilterDialogFragment.OnFilterChangeListener {

    companion object {
        val TAG = "CatalogListFragment"

        /**
         * The url is always stored under "URL"; "TITLE" is put into the arguments only when a
         * title is given.
         */
        fun newInstance(url: String, title: String? = null): CatalogListFragment {
            val args = Bundle()
            val fragment = CatalogListFragment()
            if (title != null) args.putString("TITLE", title)
            args.putString("URL", url)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Epoch millis of the last openUrl call; it starts at 0, so the first onResume always reloads.
     */
    private var lastRefreshedOn = 0L
    private var shouldClearHistory = false

    /**
     * Casts the host on every access, so this fragment must live inside a CatalogActivity.
     */
    private val screen: Screen
        get() = (activity as CatalogActivity).screen

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.catalog_list_fragment, container, false)
        setHasOptionsMenu(true)
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflates the static items only into an empty menu; the Screen's extra labels below are
        // added on each call.
        if (menu.size() == 0) inflater.inflate(R.menu.catalog_list, menu)
        menu.findItem(R.id.search).isVisible = screen.isSearchable
        val icon = menu.findItem(R.id.search).icon
        // The drawable is mutated before tinting so the toolbar text colour is applied to this
        // copy only.
        icon.mutate().setColorFilter(ThemeUtils.getToolbarTextColor(), PorterDuff.Mode.SRC_IN)
        menu.findItem(R.id.search).icon = icon
        screen.optionsMenuItems?.forEach {
            // These items get a label and no id, so selection finds them again by comparing title
            // with label.
            menu.add(it.label)
        }
        menu.findItem(R.id.search).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // Filter is shown only when the user's buttons list contains "filter"; a null list hides
        // it.
        menu.findItem(R.id.filter).isVisible = dataManager.loggedInUser.buttons?.contains("filter") == true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.search) {
            (activity as CatalogActivity).showSearchFragment(vWebView.url)
            return true
        }
        if (item.itemId == R.id.filter) {
            showFilterDialog()
            return true
        }

        screen.optionsMenuItems?.let {
            if (it.any { it.label == item.title }) {
                // With duplicate labels, the first matching Screen item wins.
                val menuItem = screen.optionsMenuItems?.firstOrNull { it.label == item.title }
                if (menuItem != null) {
                    val action = menuItem.action
                    // A "javascript:" action runs in the current page and its result is only
                    // logged; any other action is a path under Config.BASE_URL whose load also
                    // drops earlier history.
                    if (action.startsWith("javascript:")) {
                        vWebView.evaluateJavascript(action) { Timber.d(it) }
                    }
                    else {
                        shouldClearHistory = true
                        goToUrl(Config.BASE_URL + action)
                    }
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Reload if it has been a while since a url was last opened or it is an event page
        if (System.currentTimeMillis() - lastRefreshedOn > 5000 || url.isEvent()) {
            reload()
        }
    }

    override fun onPageFinished() {
        super.onPageFinished()
        // Clearing waits until the page has finished, so the new page stays and the entries before
        // it go.
        if (shouldClearHistory) {
            shouldClearHistory = false
            vWebView.clearHistory()
        }

        val canGoBack = !shouldClearHistory && vWebView.canGoBack()
        (activity as? BaseActivity)?.onBackStackChanged(canGoBack)

        if (screen.id == CatalogActivity.NOTIFICATIONS_SCREEN_ID) {
            // On the notifications screen, a finished load resets a non-zero stored badge count to
            // 0.
            if (screen.badgeCount > 0) clearBadgeCount()
        }
    }

    /**
     * The history list has its own dialog. Either one reports back to onFiltersChanged, opening
     * with the filters applied last.
     */
    fun showFilterDialog() {
        val dialog = if (url.contains(Config.HISTORY_URL)) HistoryFilterDialogFragment() else CatalogFilterDialogFragment()
        // Both dialog types get the current urlParams as initial values and are shown under the
        // catalog dialog's TAG.
        dialog.arguments = Bundle().apply { putSerializable(CatalogFilterDialogFragment.EXTRA_KEY_INITIAL_VALUES, urlParams) }
        dialog.show(childFragmentManager, CatalogFilterDialogFragment.TAG)
    }

    /**
     * Reloads this list's own url with the chosen filters as query parameters.
     */
    override fun onFiltersChanged(pairs: List<FilterDialogFragment.FilterItem>) {
        urlParams.clear()
        // Filters are appended to the existing url, so choosing type=course on .../catalog loads
        // .../catalog?type=course, and urlParams then holds only type=course.
        val builder = Uri.parse(url).buildUpon()
        pairs.forEach {
            urlParams[it.key] = it.value
            builder.appendQueryParameter(it.key, it.value)
        }
        goToUrl(builder.build().toString())
    }

    fun clearBadgeCount() {
        dataManager.setBadgeCount(0, CatalogActivity.NOTIFICATIONS_SCREEN_ID)
    }

    override fun openUrl(url: String): Boolean {
        // Stamped on every call, even when the url is already shown or is left unhandled.
        lastRefreshedOn = System.currentTimeMillis()
        var handled = false
        // A url equal to the one already loaded returns false without any routing.
        if (vWebView.url != url) {
            // The first matching branch wins; a replace url only sets the flag and leaves handled
            // false.
            when {
                // Clear history for neeman-target=replace urls
                url.contains("neeman-target=replace") -> shouldClearHistory = true
                // Load new screen in a new fragment
                url.isCatalog() || (vWebView.url.contains(screen.url) && UrlUtils.isTopicUrl(url)) -> {
                    // The new list fragment is tagged with the url's hash code.
                    FragmentUtils.replace(activity?.supportFragmentManager, CatalogListFragment.newInstance(url), R.id.fragment_container, "${url.hashCode()}")
                    handled = true
                }
                // Topic urls are not opened
                url.isTopic() -> handled = false
                // Open activities, paths, collections and plans in CourseActivity
                url.isActivity() or url.isPath() or url.isCollection() or url.isPlan() -> {
                    // The non-short-circuit "or" evaluates all four checks but gives the same
                    // result as "||".
                    CourseActivity.start(activity, url)
                    handled = true
                }
                else -> handled = super.openUrl(url)
            }
        }
        return handled
    }

    fun isEditPlanUrl(url: String): Boolean = url.contains("/student/plan/edit")
    override fun isPrintUrl(url: String?) = UrlUtils.isPrintUrl(url)
}
