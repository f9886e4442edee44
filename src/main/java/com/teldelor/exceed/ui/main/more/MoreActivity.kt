/*
 * Hosts the More screen, swapping a menu fragment and an org switcher in one container, and asks
 * for confirmation before logging out. Each fragment is created lazily once and reused on every
 * swap. Logout returns true at once, and the actual logout runs only from the dialog's positive
 * button.
 */
package com.teldelor.exceed.ui.main.more

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import com.teldelor.exceed.ExceedApp
import com.teldelor.exceed.R
import com.teldelor.exceed.navigation.NavigationManager
import com.teldelor.exceed.ui.base.BaseActivity
import com.teldelor.exceed.ui.main.launch.LauncherActivity
import com.teldelor.exceed.utils.FragmentUtils

class MoreActivity : BaseActivity(), NavigationManager.Navigable {
    /**
     * The same instance is reused, so onUserChanged clears badges on whichever menu was shown.
     */
    private val menuFragment: MoreMenuFragment by lazy { MoreMenuFragment() }
    private val orgSwitcherFragment: OrgSwitcherFragment by lazy { OrgSwitcherFragment() }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MoreActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.more_activity)
        activityComponent.inject(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        title = getString(R.string.more)
        // The menu is first shown in onPostCreate, after onCreate has set the layout and injected.
        showMenu()
    }

    override fun onUserChanged() {
        super.onUserChanged()
        menuFragment.clearBadges()
    }

    fun showMenu() {
        FragmentUtils.replaceNoAnim(supportFragmentManager, menuFragment, R.id.fragment_container)
    }

    fun showOrgSwitcher() {
        // Unlike the menu, the switcher swap is animated and tagged "Switcher".
        FragmentUtils.replace(supportFragmentManager, orgSwitcherFragment, R.id.fragment_container, "Switcher")
    }

    override fun onLogout(): Boolean {
        // Downloaded courses are counted by loading every row from the local database on this
        // thread.
        val downloadedCount = ExceedApp.database().courseDao().all.size
        // The downloaded warning follows a blank line only when the count is above 0; with 0 the
        // message is the plain confirmation.
        val message = "${getString(R.string.logout_confirmation)}${if (downloadedCount > 0) "\n\n${getString(R.string.logout_downloaded_warning)}" else ""}"
        AlertDialog.Builder(this)
                .setTitle(R.string.confirm_exit_title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.log_out)) { _,_ ->
                    dataManager.logout()
                    // After logout the launcher is started and this activity finishes.
                    LauncherActivity.start(this)
                    finish()
                }
                .setNegativeButton(R.string.confirm_exit_negative, null)
                .show()
        return true
    }

    override fun isSubNavigation() = false
    /**
     * Reset does nothing for this screen.
     */
    override fun reset() {}
}
