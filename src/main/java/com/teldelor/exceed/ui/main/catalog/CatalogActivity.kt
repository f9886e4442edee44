/*
 * Shows a catalog list for one screen chosen by intent extras, which newIntent writes and the lazy
 * properties read. The screen id picks the screen, with fallbacks before failing. The optional
 * launch URL overrides the screen's own URL for the list. Whether the screen is a "more" screen
 * decides the toolbar up button. A refresh event reloads the list only while it is the container's
 * fragment.
 */
package com.teldelor.exceed.ui.main.catalog

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.teldelor.exceed.R
import com.teldelor.exceed.data.model.Screen
import com.teldelor.exceed.event.RefreshCatalogEvent
import com.teldelor.exceed.navigation.NavigationManager
import com.teldelor.exceed.ui.main.WebActivity
import com.teldelor.exceed.ui.main.search.SearchFragment
import com.teldelor.exceed.utils.FragmentUtils
import com.squareup.otto.Subscribe

import unnamed.toFullUrl

class CatalogActivity : WebActivity(), NavigationManager.Navigable {

    /**
     * Tries the mapped id, then "notifications", then "mentor". It throws on first access if none
     * is found, which happens in onPostCreate.
     */
    val screen: Screen by lazy {
        dataManager.getScreenById(screenId)
            ?: dataManager.getScreenById(NOTIFICATIONS_SCREEN_ID)
            ?: dataManager.getScreenById("mentor")
            ?: throw RuntimeException("Screen not found")
    }

    /**
     * A "mentor" extra becomes "notifications", so the screen lookup never asks for "mentor"
     * first; other ids pass through unchanged.
     */
    val screenId: String by lazy {
        val id = intent.getStringExtra(SCREEN_ID)
        if (id == "mentor") NOTIFICATIONS_SCREEN_ID else id
    }

    val launchUrl: String? by lazy {
        intent.getStringExtra(LAUNCH_URL)
    }

    /**
     * Reading this also forces the screen lookup.
     */
    private val isSubNavigationScreen: Boolean by lazy {
        dataManager.isMoreScreen(screen.url)
    }

    override fun onLogout(): Boolean {
        return false
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Called on each onPostCreate, including when the activity is recreated from saved state.
        showListFragment()

        showToolbarUpButton(isSubNavigationScreen)
    }

    override fun isSubNavigation(): Boolean {
        return isSubNavigationScreen
    }

    fun showSearchFragment(url: String) {
        val fragment = SearchFragment.newInstance(url)
        // Tagged "Search". reloadList only reloads when the container's fragment is the list, so a
        // refresh while another fragment is found there does nothing.
        FragmentUtils.addNoAnim(supportFragmentManager, fragment, R.id.fragment_container, "Search")
    }

    fun showListFragment() {
        // A launch URL such as a deep link takes precedence over screen.url, and either one is
        // made absolute by toFullUrl.
        val fragment = CatalogListFragment.newInstance((launchUrl ?: screen.url).toFullUrl(),
            screen.label)
        FragmentUtils.replace(supportFragmentManager, fragment, R.id.fragment_container)
    }

    fun reloadList() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // Any other fragment, or none, means the refresh is ignored.
        if (fragment is CatalogListFragment) {
            fragment.reload()
        }
    }

    /**
     * A closed course may have changed what the list shows.
     */
    @Subscribe
    fun onRefreshCatalog(event: RefreshCatalogEvent) {
        reloadList()
    }

    companion object {
        val SCREEN_ID = "SCREEN_ID"
        val LAUNCH_URL = "LAUNCH_URL"
        val NOTIFICATIONS_SCREEN_ID = "notifications"
        val TOPICS_SCREEN_ID = "topics"

        @JvmOverloads
        fun start(activity: Activity, screenId: String, launchUrl: String? = null): Intent {
            val intent = newIntent(activity, screenId, launchUrl)

            activity.startActivity(intent)

            return intent
        }

        fun newIntent(activity: Activity, screenId: String, launchUrl: String? = null): Intent {
            return Intent(activity, CatalogActivity::class.java).apply {
                putExtra(SCREEN_ID, screenId)
                // A null launch URL is stored as a null extra, so launchUrl reads null and the
                // screen's own URL is used.
                putExtra(LAUNCH_URL, launchUrl)
            }
        }
    }
}
