/*
 * Builds the "more" menu at runtime by inflating one row per entry and inserting each row into a
 * vertical list in the fragment's layout. After dependency injection, showMoreMenu reads the
 * logged-in user: it adds an org-switcher row when the user has that feature, then one row per
 * more-tab screen. Each screen row gets a generated view id that is recorded in screensMap, which
 * clearBadges later walks to hide the badges. The version label is filled in last, and every row
 * insertion needs the fragment's view to exist already.
 */
package com.teldelor.exceed.ui.main.more

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.teldelor.exceed.BuildConfig
import com.teldelor.exceed.R
import com.teldelor.exceed.data.DataManager
import com.teldelor.exceed.data.model.Screen
import com.teldelor.exceed.ui.base.BaseActivity
import com.teldelor.exceed.ui.base.BaseFragment
import com.teldelor.exceed.utils.label
import javax.inject.Inject
import unnamed.hide
import unnamed.setVisible

class MoreMenuFragment : BaseFragment() {

    /**
     * Keyed by each screen row's generated view id; the org-switcher row is never added here, so
     * clearBadges leaves its badge alone.
     */
    private val screensMap = SparseArray<Screen>()
    @Inject
    lateinit var dataManager: DataManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.more_menu_fragment, container, false)
        setHasOptionsMenu(true)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as BaseActivity).activityComponent.inject(this)
        showMoreMenu()
        setVersionNumber()
    }

    fun showMoreMenu() {
        val user = dataManager.loggedInUser
        // The switcher row is added before any screen rows, so it sits above them; a badge count
        // of 0 keeps its badge hidden.
        if (user.features.contains("switchable_organizations")) {
            val view = addMenuButton()
            view.findViewById<TextView>(R.id.vMoreMenuItemButton).setText(R.string.org_switcher)
            setupBadge(0, view)
            view.setOnClickListener { (activity as MoreActivity).showOrgSwitcher() }
        }
        user.moreTabScreens.forEach { screen ->
            val view = addMenuButton()
            val textView: TextView = view.findViewById(R.id.vMoreMenuItemButton)
            textView.text = view.context.label(screen)
            setupBadge(screen.badgeCount, view)
            view.setOnClickListener { navHelper().goTo(screen, true) }
            screensMap.append(view.id, screen)
        }
    }

    /**
     * Rows are found through the fragment's current view, so nothing is hidden when the view is
     * null; only visibility changes and the badge text stays.
     */
    fun clearBadges() {
        for (i in 0 until screensMap.size()) {
            val key = screensMap.keyAt(i)
            val view = view?.findViewById<View>(key)
            view?.findViewById<TextView>(R.id.vMoreMenuItemBadge)?.let { it.hide() }
        }
    }

    /**
     * The text always shows the number, but the badge is visible only for positive counts: 3 shows
     * "3", while 0 or a negative count hides it.
     */
    fun setupBadge(badgeCount: Int, menuItem: View) {
        val textView = menuItem.findViewById<TextView>(R.id.vMoreMenuItemBadge)
        textView?.let {
            it.text = "$badgeCount"
            it.setVisible(badgeCount > 0)
        }
    }

    private fun setVersionNumber() {
        // Shows the version name followed by the version code in parentheses, for example "2.1(45)
        // " with a trailing space.
        view!!.findViewById<TextView>(R.id.vVersion)?.run { text = "${BuildConfig.VERSION_NAME}(${BuildConfig.VERSION_CODE}) " }
    }

    companion object {
        fun newInstance(): MoreMenuFragment {
            return MoreMenuFragment()
        }

    }


    private fun addMenuButton(): View {
        // A unique id lets screensMap keys and the findViewById lookup in clearBadges resolve to
        // exactly this row.
        val generatedId = View.generateViewId()
        val view = LayoutInflater.from(context).inflate(R.layout.more_activity_item, null) //todo inject layoutinflater
        view.id = generatedId

        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Since every row goes in at childCount - 1, rows keep the order they were added and all
        // stay ahead of the list's final child.
        val menuList = this.view!!.findViewById<LinearLayout>(R.id.vMenuList)
        // Insert before the last child of the menu list
        menuList.addView(view, menuList.childCount - 1)
        return view
    }
}
