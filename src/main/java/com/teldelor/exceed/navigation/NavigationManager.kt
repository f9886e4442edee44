/*
 * Builds the bottom tab bar for an activity that implements Navigable and routes taps and calls to
 * other activities. setup inflates one tab per screen plus a trailing More tab. It tints the tab
 * that matches the current CatalogActivity screen and records each tab's generated view id against
 * its Screen in screensMap. A tab click looks up that id: tapping the current tab calls reset on
 * the activity, and any other tab goes through goTo(Screen). goTo(Screen) picks an Intent by
 * screen id or URL type, starts it with no transition, and finishes the caller when the target
 * implements Navigable. setup must run before tabs respond, because clicks rely on the map and
 * current id it fills.
 */
package com.teldelor.exceed.navigation

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.support.customtabs.CustomTabsIntent
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.teldelor.exceed.Config
import com.teldelor.exceed.R
import com.teldelor.exceed.data.model.Screen
import com.teldelor.exceed.ui.main.CourseActivity
import com.teldelor.exceed.ui.main.catalog.CatalogActivity
import com.teldelor.exceed.ui.main.more.MoreActivity
import com.teldelor.exceed.ui.main.offline.OfflineCatalogActivity
import com.teldelor.exceed.ui.main.profile.ProfileWebActivity
import com.teldelor.exceed.utils.label
import com.teldelor.exceed.utils.ThemeUtils
import com.teldelor.exceed.utils.UiUtils
import com.teldelor.neeman.impl.NeemanWebActivity

import unnamed.ExceedUrlTypes
import unnamed.exceedUrlType
import unnamed.toFullUrl

/**
 * The activity's layout must already contain tab_bar and vTopicsButton when this is constructed,
 * because both views are looked up during construction.
 */
class NavigationManager
constructor(private val contextActivity: Activity) {

    // Tabs are appended here by addNavItem, so setup clears it first to avoid duplicating tabs on
    // repeated calls.
    private val tabBar: ViewGroup = contextActivity.findViewById(R.id.tab_bar)
    // Only recolored, in setup, when the activity is a CatalogActivity showing TOPICS_SCREEN_ID.
    private val topicsButton: TextView = contextActivity.findViewById(R.id.vTopicsButton)
    private val screensMap = SparseArray<Screen>()
    private var defaultScreenId: String? = null
    // The same activity object as contextActivity, seen through the interface; used for reset,
    // onLogout and the current-screen checks.
    private val navigable: Navigable

    /**
     * The view id of this activity's tab for the current screen; clicks compare against it.
     */
    private var currentScreenResId = -1

    // This runs after the property initializers above, so the findViewById lookups happen before
    // the Navigable check.
    init {
        checkNavigable(contextActivity)
        navigable = contextActivity as Navigable
    }

    // The bar ends up with screens.size + 1 tabs; moreScreens add no tabs, only their summed badge
    // count on the More tab. Labels show only below five screens: four screens give five labelled
    // tabs, while five screens hide every label.
    fun setup(screens: List<Screen>, moreScreens: List<Screen>, defaultScreenId: String) {
        tabBar.removeAllViews()
        this.defaultScreenId = defaultScreenId

        val defaultIconColor = contextActivity.resources.getColor(R.color.bottomNavText)
        val activeIconColor = ThemeUtils.getNavActiveTintColor()

        // create tabs to screens mapping by view id
        val showNavLabels = screens.size < 5

        for (screen in screens) {
            val navItem = addNavItem()

            // If several screens match, each is tinted active, but currentScreenResId keeps the id
            // of the last match.
            val tabIconColor = if (isCurrentScreen(navigable, screen)) {
                currentScreenResId = navItem.id
                activeIconColor
            } else {
                defaultIconColor
            }

            setupNavItem(screen, navItem, tabIconColor)
            setLabelVisible(navItem, showNavLabels)
            // A badge count of zero or less hides the badge.
            setupBadge(navItem, screen.badgeCount)

            // map the tab's view id to its screen for click handling
            screensMap.put(navItem.id, screen)
        }

        // The More tab is active only inside MoreActivity, and its badge is then hidden by passing
        // 0.
        val isMoreScreenVisible = navigable is MoreActivity

        val moreTabIconColor = if (isMoreScreenVisible) ThemeUtils.getNavActiveTintColor() else defaultIconColor

        val moreNavItem = addNavItem()
        setupMoreItem(moreNavItem, moreTabIconColor, showNavLabels)
        // For example, more screens with badges 2 and 3 show "5" on the More tab.
        setupBadge(moreNavItem, if (isMoreScreenVisible) 0 else getMoreScreenBadgeCount(moreScreens))

        if (navigable is CatalogActivity
                && CatalogActivity.TOPICS_SCREEN_ID == navigable.screenId) {
            topicsButton.setTextColor(activeIconColor)
        }
    }

    // True only inside a CatalogActivity. Screens with id "link" are matched by url against the
    // activity's screen; all other screens are matched by id.
    private fun isCurrentScreen(navigable: Navigable, screen: Screen): Boolean =
        navigable is CatalogActivity &&
                ((("link" != screen.id && screen.id == navigable.screenId)
                        || "link" == screen.id && screen.url == navigable.screen.url))


    // Unlike regular tabs, this tab's icon and label views are null-checked. A click opens
    // MoreActivity with no animation and finishes this activity.
    private fun setupMoreItem(vMoreNavItem: ViewGroup, moreTabIconColor: Int, showNavLabels: Boolean): ViewGroup {
        // set onClick listener
        vMoreNavItem.setOnClickListener {
            MoreActivity.start(contextActivity)
            // overridePendingTransition(0, 0) right after startActivity suppresses the switch
            // animation.
            contextActivity.overridePendingTransition(0, 0)
            contextActivity.finish()
        }

        // set icon
        val vNavItemIcon = vMoreNavItem.findViewById<ImageView>(R.id.vNavItemIcon)
        if (vNavItemIcon != null) {
            setIcon(R.drawable.ic_nav_more, vNavItemIcon, moreTabIconColor)
            UiUtils.setImageTint(vNavItemIcon, moreTabIconColor)
        }

        // set label
        val vNavItemLabel = vMoreNavItem.findViewById<TextView>(R.id.vNavItemLabel)
        if (vNavItemLabel != null) {
            vNavItemLabel.setText(R.string.more)
            vNavItemLabel.setTextColor(moreTabIconColor)
            vNavItemLabel.visibility = if (showNavLabels) View.VISIBLE else View.GONE
        }

        return vMoreNavItem
    }

    // Inflating with a null root drops XML layout params, so they are set by hand. Width 0 with
    // weight 1 gives each tab an equal share of the bar. The generated id is the key for
    // screensMap and click handling.
    private fun addNavItem(): ViewGroup {
        val id = View.generateViewId()
        val view = LayoutInflater.from(contextActivity).inflate(R.layout.navbar_item, null)
        view.id = id
        view.layoutParams = RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
        tabBar.addView(view)
        return view as ViewGroup
    }

    // An empty list yields 0, which hides the More badge.
    private fun getMoreScreenBadgeCount(moreScreens: List<Screen>): Int {
        var totalBadgeCount = 0
        for (screen in moreScreens) {
            totalBadgeCount += screen.badgeCount
        }
        return totalBadgeCount
    }
    // The text is set even when the badge is hidden.
    private fun setupBadge(navItem: ViewGroup, badgeCount: Int) {
        val vBadge = navItem.findViewById<TextView>(R.id.vNavItemBadge)
        vBadge.text = badgeCount.toString()

        vBadge.visibility = if (badgeCount > 0) View.VISIBLE else View.GONE
    }

    // The icon name tries "<iconSet>_<icon>" first, then "ic_nav_<icon>", with '-' replaced by
    // '_'. For example, icon "book-open" in set "google" tries google_book_open, then
    // ic_nav_book_open. Without an icon, both tries use ic_nav_<screen id>.
    private fun setupNavItem(screen: Screen, navItem: ViewGroup, tabIconColor: Int) {
        // set label
        val vNavItemLabel = navItem.findViewById<TextView>(R.id.vNavItemLabel)
        setLabel(screen, vNavItemLabel, tabIconColor)

        // set icon
        val vNavItemIcon = navItem.findViewById<ImageView>(R.id.vNavItemIcon)

        var iconSet = ThemeUtils.getIconSet()
        if (iconSet == null)
            // The theme's icon set wins; otherwise Config.isGRT() picks between the two built-in
            // sets.
            iconSet = if (Config.isGRT()) "google" else "teldelor"

        val iconId = screen.icon
        val resPrefixName = if (iconId.isNullOrEmpty())
            "ic_nav_" + screen.id
        else
            iconSet + "_" + screen.icon
        var icon = contextActivity.resources.getIdentifier(resPrefixName.replace('-', '_'), "drawable", contextActivity.packageName)

        // getIdentifier returns 0 when no drawable has that name.
        if (icon == 0) {
            // icon not found in the icon set, fall back to the default nav icon
            val defaultResName = if (iconId.isNullOrEmpty())
                "ic_nav_" + screen.id
            else
                "ic_nav_" + iconId
            // The fallback name gets the same '-' replacement. If it also resolves to 0, setIcon
            // leaves the icon view unchanged.
            icon = contextActivity.resources.getIdentifier(defaultResName.replace('-', '_'), "drawable", contextActivity.packageName)
        }
        // A resource id of 0 leaves the view's current image in place.
        setIcon(icon, vNavItemIcon, tabIconColor)

        // set listener
        setListener(navItem)
    }

    private fun setLabelVisible(navItem: ViewGroup, isVisible: Boolean) {
        val vNavItemLabel = navItem.findViewById<View>(R.id.vNavItemLabel)
        vNavItemLabel.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    // The text color follows the icon tint, so active and inactive tabs differ in both icon and
    // label.
    private fun setLabel(screen: Screen, labelView: TextView, tintColor: Int) {
        labelView.text = contextActivity.label(screen)
        labelView.setTextColor(tintColor)
    }


    // mutate() keeps the color filter from reaching other drawables loaded from the same resource.
    // The > 0 check skips the 0 that getIdentifier returns when nothing is found.
    private fun setIcon(drawableResId: Int, iconView: ImageView, tintColor: Int) {
        if (drawableResId > 0) {
            val drawable = contextActivity.resources.getDrawable(drawableResId)
            val wrapDrawable = drawable.mutate()
            wrapDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
            iconView.setImageDrawable(wrapDrawable)
        }
    }

    private fun setListener(navItem: ViewGroup) {
        navItem.isClickable = true
        navItem.isFocusable = true

        // currentScreenResId and screensMap are read at click time, so they reflect the last setup
        // call.
        navItem.setOnClickListener { v ->
            val id = v.id

            //  if we are already on that screen reset navigation
            if (currentScreenResId == id) {
                navigable.reset()
            } else {
                // else go to screen
                val screen = screensMap.get(id)
                goTo(screen)
            }
        }
    }

    // Always opens CatalogActivity through the companion helper, which also finishes this
    // activity.
    fun goTo(screenId: String) {
        goToCatalogActivity(contextActivity, screenId)
    }

    // Screens with id "logout" only call onLogout and leave intent null, so nothing starts. The
    // keepCaller parameter lets callers keep this activity even when the target is Navigable.
    fun goTo(screen: Screen, keepCaller: Boolean = false) {
        var intent: Intent? = null
        when (screen.id) {
            "plan",
            "discover",
            "history",
            "browse",
            "notifications",
            "category",
            "topic",
            "direct_reports",
            "manage",
            "external_credits",
            "home",
                "favorites" ->
                intent = CatalogActivity.newIntent(contextActivity, screen.id)
            "logout" ->
                // perform logout
                navigable.onLogout()
            "profile" ->
                intent = ProfileWebActivity.newIntent(contextActivity)

            "collection", "activity",
            "path", "page" ->
                intent = CourseActivity.newIntent(contextActivity, screen.url)

            "link" ->
                intent = getIntentForScreenByUrl(screen)

            "offline" ->
                intent = OfflineCatalogActivity.newIntent(contextActivity)
            else ->
                // try to check if it is some activity
                intent = getIntentForScreenByUrl(screen)
        }

        // The target class is loaded by name to test whether it implements Navigable. Intents
        // without an explicit component have no class name and count as not navigable.
        val cls = intent?.component?.className
        val isNavigable = intent != null &&
            cls != null && Navigable::class.java.isAssignableFrom(Class.forName(cls))

        if (intent != null) {
            contextActivity.startActivity(intent)

            contextActivity.overridePendingTransition(0, 0)
            // A target that is not Navigable leaves the caller in the back stack.
            if (!keepCaller && isNavigable)
                contextActivity.finish()
        }
    }

    // For EXTERNAL_LINK, a custom tab opens immediately and null is returned, so goTo starts
    // nothing more. Direct callers should expect that side effect.
    fun getIntentForScreenByUrl(screen: Screen): Intent? {
        return when (screen.url.exceedUrlType()) {
            ExceedUrlTypes.ACTIVITY, ExceedUrlTypes.PATH, ExceedUrlTypes.PAGE,ExceedUrlTypes.COLLECTION ->
                CourseActivity.newIntent(contextActivity, screen.url)
            // These types open the catalog by screen id, not by url.
            ExceedUrlTypes.INTERNAL_LINK, ExceedUrlTypes.PLAN, ExceedUrlTypes.CATALOG ->
                CatalogActivity.newIntent(contextActivity, screen.id)

            ExceedUrlTypes.EXTERNAL_LINK ->{
                openChromeTab(screen.url)
                null
            }

            ExceedUrlTypes.PROFILE ->
                ProfileWebActivity.newIntent(contextActivity)

            // Unrecognised URLs open in the web activity using the expanded full URL and the
            // screen label.
            ExceedUrlTypes.UNKNOWN ->
                NeemanWebActivity.newIntent(contextActivity, screen.url.toFullUrl(), screen.label, true)
        }
    }

    // The custom tab uses the default builder; launchUrl starts the activity itself, so no Intent
    // is returned.
    fun openChromeTab(url: String) {
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()
        customTabsIntent.launchUrl(contextActivity, Uri.parse(url))
    }

    // Returns false only when this is a CatalogActivity already showing screenId. Any other
    // activity always navigates and returns true.
    fun tryGoTo(screenId: String): Boolean {
        if (navigable is CatalogActivity) {
            if (navigable.screenId == screenId)
            // we are already on same screen
                return false
        }

        // go to that screen by id
        goTo(screenId)
        return true
    }

    // Takes View.VISIBLE, INVISIBLE or GONE directly.
    fun setVisibility(visibility: Int) {
        tabBar.visibility = visibility
    }

    private fun checkNavigable(activity: Activity) {
        if (activity !is NavigationManager.Navigable) {
            throw RuntimeException("Unable to instantiate Navigation helper. Activity must be Navigable.")
        }
    }

    fun setNotificationBadgeVisible(isVisible: Boolean) {
    }

    // reset is called when the current tab is tapped again, and onLogout is called for the
    // "logout" screen, whose result goTo ignores.
    interface Navigable {
        fun isSubNavigation(): Boolean
        fun reset()
        fun onLogout(): Boolean
    }

    companion object {

        /**
         * Callers without a manager instance can use these helpers; the activity may be null.
         */
        fun goToCatalogActivity(activity: Activity?, screenId: String) {
            goToCatalogActivity(activity, screenId, null)
        }

        fun goToCatalogActivity(activity: Activity?, screenId: String, initialUrl: String?) {
            // Nothing starts from a null or finishing activity, and the caller is finished only
            // when a start happens.
            if (activity != null && !activity.isFinishing) {
                CatalogActivity.start(activity, screenId, initialUrl)

                activity.overridePendingTransition(0, 0)
                activity.finish()
            }
        }

        /**
         * This and the overload below only forward to goToCatalogActivity.
         */
        fun goTo(activity: Activity, screenId: String) {
            goToCatalogActivity(activity, screenId)
        }

        fun goTo(activity: Activity, screenId: String, initialUrl: String) {
            goToCatalogActivity(activity, screenId, initialUrl)
        }
    }
}
