/*
 * Sets up, for each subclass, the Dagger injection, theme and toolbar, bottom navigation, progress
 * indicators and in-app FCM notifications. onCreate builds or reuses the activity component and
 * injects dataManager, prefs and bus, which every later step reads. onPostCreate then builds the
 * UI and starts watching back-stack and shared-preference changes. Between onResume and onPause
 * the activity listens on the Otto bus and on a local "FCM_BROADCAST_ACTION" broadcast, whose
 * messages set a badge and may post a system notification. Subclasses that implement Navigable get
 * a NavigationManager in navHelper, which back handling, full-screen mode and badges go through.
 */
package com.teldelor.exceed.ui.base

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.messaging.RemoteMessage
import com.teldelor.exceed.Config
import com.teldelor.exceed.ExceedApp
import com.teldelor.exceed.R
import com.teldelor.exceed.data.DataManager
import com.teldelor.exceed.data.local.PrefsHelper
import com.teldelor.exceed.injection.component.ActivityComponent
import com.teldelor.exceed.injection.component.DaggerActivityComponent
import com.teldelor.exceed.injection.module.ActivityModule
import com.teldelor.exceed.navigation.NavigationManager
import com.teldelor.exceed.navigation.NavigationManager.Navigable
import com.teldelor.exceed.ui.main.catalog.CatalogActivity
import com.teldelor.exceed.ui.main.launch.LauncherActivity
import com.teldelor.exceed.utils.ProgressUtils
import com.teldelor.exceed.utils.ThemeUtils
import com.teldelor.neeman.impl.NeemanWebFragment
import com.squareup.otto.Bus

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import unnamed.setVisible

@Suppress("ProtectedInFinal")
abstract class BaseActivity: AppCompatActivity() {

    /**
     * Holds Rx subscriptions that subclasses add; onDestroy clears it, so they end with the
     * activity, and the container stays usable after clear().
     */
    var cp = CompositeDisposable()

    var mActivityComponent: ActivityComponent? = null

    /**
     * Builds the component on first read and caches it in mActivityComponent, so every later read,
     * including the inject call in onCreate, gets the same instance.
     */
    val activityComponent: ActivityComponent
        get() = mActivityComponent
                ?: DaggerActivityComponent.builder()
                .activityModule(ActivityModule(this))
                .applicationComponent(ExceedApp.get().component)
                .build()
                .also { mActivityComponent = it }


    /**
     * Set by activityComponent.inject in onCreate, so reading any of these three fields before
     * that throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var dataManager: DataManager
    @Inject lateinit var prefs: PrefsHelper
    @Inject lateinit var bus: Bus

    // region life cycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before ensureConfig, which already reads dataManager.
        activityComponent.inject(this)
        ensureConfig()
    }

    override fun onDestroy() {
        super.onDestroy()
        cp.clear()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Runs after the subclass onCreate has set its content view, so the lazy view lookups used
        // by these setup calls find their views instead of caching null.
        super.onPostCreate(savedInstanceState)
        setupBottomNav()
        setupToolbar()
        setupTopicsButton()
        listenForBackstackChanges()
        observeWhoAmI()
    }

    private fun ensureLoggedIn() {
        if(!dataManager.isLoggedIn()) {
            Toast.makeText(this, "Please log in again", Toast.LENGTH_LONG).show()
            LauncherActivity.start(this)
            finish()
        }
    }

    private fun ensureConfig() {
        // Config.init runs only while Config.SUB_DOMAIN is empty.
        if(TextUtils.isEmpty(Config.SUB_DOMAIN)) {
            Config.init()
        }
        // The theme has to be in ThemeUtils before setupToolbar reads toolbar colors from it in
        // onPostCreate.
        ThemeUtils.theme = dataManager.getTheme()
    }

    protected fun listenForBackstackChanges() {
        supportFragmentManager.addOnBackStackChangedListener {
            // The listener calls the no-argument form, so canGoBack takes its default of false.
            onBackStackChanged()
        }
    }

    /**
     * The up button shows if any of three things holds: the caller passes true, the activity is a
     * Navigable in sub-navigation, or the back stack has entries. For example, a top-level
     * Navigable tab with an empty stack hides it, and pushing one fragment shows it.
     */
    open fun onBackStackChanged(canGoBack: Boolean = false) {
        showToolbarUpButton(canGoBack
                ||  this is Navigable && isSubNavigation()
                || supportFragmentManager.backStackEntryCount > 0)
        val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if(f is NeemanWebFragment) {
            f.resetTitle()
        }
    }

    override fun onResume(){
        super.onResume()
        // Registration here is paired with unregistration in onPause, so bus events and FCM
        // broadcasts reach the activity only while it is resumed.
        bus.register(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(FcmBroadcastReceiver,IntentFilter("FCM_BROADCAST_ACTION"))
    }

    override fun onPause(){
        super.onPause()
        bus.unregister(this)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(FcmBroadcastReceiver)
    }

    // SharedPreferences holds its listeners weakly, so the activity keeps this one.
    private val whoAmIListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if(key == DataManager.KEY_WHO_AM_I_LAST_FETCHED) {
            onUserChanged()
        }
    }

    private fun observeWhoAmI() {
        prefs.getPreferences().registerOnSharedPreferenceChangeListener(whoAmIListener)
    }

    /**
     * Subclasses may override this. The default rebuilds the bottom nav so the screens of the
     * newly fetched user appear.
     */
    open fun onUserChanged() {
        setupBottomNav()
    }

    // endregion

    // region UI

    protected fun setupBottomNav(){
        // Does nothing for a non-Navigable activity. In sub-navigation it only hides the tab bar
        // and leaves navHelper as it was.
        if(this is Navigable) {
            if(isSubNavigation()) {
                findViewById<View>(R.id.tab_bar).visibility = View.GONE
            } else {
                // Inside with, this is the new NavigationManager, so navHelper is replaced by a
                // fresh manager on each call.
                with(NavigationManager(this)) {
                    navHelper = this
                    val user = dataManager.loggedInUser
                    setup(user.screens, user.moreTabScreens, dataManager.defaultScreenId)
                }
            }
        }
    }

    /**
     * Lazy caches the first lookup, including a null for a layout without the view, so these must
     * not be read before setContentView.
     */
    val toolbar: Toolbar? by lazy { findViewById<Toolbar>(R.id.toolbar) }
    val toolbarBox: View? by lazy { findViewById<View>(R.id.toolbarBox) }
    val vTopicsButton: TextView? by lazy { findViewById<TextView>(R.id.vTopicsButton) }
    val vProgressBar: View? by lazy { findViewById<View>(R.id.progress_bar) }
    /**
     * Stays null unless setupBottomNav ran on a non-sub-navigation Navigable, which is why every
     * use goes through ?.
     */
    var navHelper: NavigationManager? = null

    /**
     * The action bar's own home/up display is turned off. showToolbarUpButton draws the back arrow
     * as the toolbar's navigation icon instead.
     */
    protected fun setupToolbar() {
        toolbar?.apply {
            setSupportActionBar(this)
            val bgColor = ThemeUtils.getToolbarBgColor()
            val color = ThemeUtils.getToolbarTextColor()
            setBackgroundColor(bgColor)
            setTitleTextColor(color)
            setOverflowButtonColor(color)
            setNavigationIconColor(color)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(false)
                setHomeButtonEnabled(false)
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
    }

    fun setupTopicsButton() {
        // The == true check makes null features count as no topics, so the button is hidden.
        val hasTopics = this is CatalogActivity
                && dataManager.loggedInUser.features?.contains("topics") == true
        vTopicsButton?.setVisible(hasTopics)
        vTopicsButton?.setOnClickListener {
            // A tap while already on the topics screen goes back. From anywhere else it opens the
            // catalog on the topics screen.
            if (this is CatalogActivity && screenId == CatalogActivity.TOPICS_SCREEN_ID) {
                onBackPressed()
            } else {
                NavigationManager.goToCatalogActivity(this, CatalogActivity.TOPICS_SCREEN_ID)
            }
        }
    }

    fun setOverflowButtonColor(color: Int) {
        toolbar?.apply {
            val drawable = overflowIcon
            if (drawable != null) {
                // Wrapping and mutating before tinting keeps the tint off other users of the same
                // drawable state.
                val wrapped = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(wrapped.mutate(), color)
                setOverflowIcon(wrapped)
            }
        }
    }

    fun setNavigationIconColor(color: Int) {
        toolbar?.apply {
            val drawable = navigationIcon
            if (drawable != null) {
                val wrapped = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(wrapped.mutate(), color)
                navigationIcon = wrapped
            }
        }
    }

    open fun showToolbarUpButton(isUp: Boolean) {
        toolbar?.apply {
            // Records the last up state in the toolbar's tag.
            tag = isUp
            if(isUp) {
                setNavigationIcon(R.drawable.ic_arrow_back_24dp)
                val textColor = ThemeUtils.getToolbarTextColor()
                // A freshly set icon is untinted, so it is recolored to match the toolbar text.
                setNavigationIconColor(textColor)
            } else {
                navigationIcon = null
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            // Up is sent through onBackPressed so the same back-stack and tab rules apply.
            android.R.id.home-> {
                onBackPressed()
                true
            }
            else-> super.onOptionsItemSelected(item)
        }
    }

    fun setProgressVisible(isVisible: Boolean) {
        // INVISIBLE keeps the bar's layout space, and hiding it also dismisses any progress
        // dialog.
        vProgressBar?.visibility = if(isVisible) View.VISIBLE else View.INVISIBLE
        if(!isVisible) {
            ProgressUtils.setDialogVisible(this, false)
        }
    }

    fun setProgressVisible(isVisible: Boolean, isDialog: Boolean) {
        // With isDialog true only the dialog is toggled, and the inline bar is left as it is.
        if(isDialog) {
            ProgressUtils.setDialogVisible(this, isVisible)
        } else {
            setProgressVisible(isVisible)
            if(!isVisible) {
                ProgressUtils.setDialogVisible(this, isVisible)
            }
        }
    }

    fun addFragment(fragment: Fragment){
        // Adds into web_fragment_container and onto the back stack, so back pops it and the
        // back-stack listener shows the up button.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right)
                .add(R.id.web_fragment_container,fragment,"")
                .addToBackStack("")
                .commit()

    }

    fun setFullScreen(isFullScreen: Boolean) {
        // Full screen hides both the toolbar box and the navigation bar.
        val visibility = if(isFullScreen)View.GONE else View.VISIBLE
        toolbarBox?.visibility = visibility
        navHelper?.setVisibility(visibility)
    }

    // endregion

    // region navigation

    override fun onBackPressed(){
        // Normal back applies when the activity is not Navigable, has back-stack entries, or is in
        // sub-navigation. On a top-level tab it first tries the default screen and finishes only
        // if tryGoTo returns false. If navHelper is null, nothing happens.
        if (this !is Navigable || supportFragmentManager.backStackEntryCount > 0 || isSubNavigation()){
            super.onBackPressed()
        } else {
            navHelper?.apply {
                if (!tryGoTo(dataManager.defaultScreenId)) {
                    finish()
                }
            }
        }
    }

    /**
     * Subclasses may override this. The default only empties the fragment back stack.
     */
    open fun reset() {
        // default behaviour
        clearBackStack()
    }

    protected fun clearBackStack(){
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    protected fun clearFcmMessage(){
        // Also cancels every notification the app has posted, not only the one from
        // showNotification.
        navHelper?.setNotificationBadgeVisible(false)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }

    // endregion

    // region fcm

    val FcmBroadcastReceiver = object: BroadcastReceiver(){
        // Intents without a "message" extra are ignored.
        override fun onReceive(context: Context, intent: Intent) {
            val fcmMessage = intent.getParcelableExtra<RemoteMessage>("message") ?: return
            processFcmMessage(fcmMessage)
        }
    }

    protected fun processFcmMessage(message: RemoteMessage) {
        // The badge count is set to 1 before the title and body check, so messages without them
        // still mark the notifications screen.
        dataManager.setBadgeCount(1, CatalogActivity.NOTIFICATIONS_SCREEN_ID)
        val title = message.notification?.title
        val text = message.notification?.body
        if (title == null || text == null){
            return
        }
        showNotification(title, text)
        navHelper?.setNotificationBadgeVisible(true)
    }

    private fun showNotification(title: String, message: String) {
        val appContext = ExceedApp.get()
        val notificationChannelName = appContext.getString(R.string.mentor_notification_channel_name)
        // The nullable cast means a missing service skips both channel creation and notify.
        val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 and later need a channel. Its id "mentor" must match the one passed to
            // the builder below.
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel("mentor", notificationChannelName, importance)
            notificationManager?.createNotificationChannel(notificationChannel)
        }
        val builder = NotificationCompat.Builder(appContext, "mentor")
                .setContentTitle(title)
                .setOnlyAlertOnce(true)
                .setContentText(message)
                .setColor(ContextCompat.getColor(appContext, R.color.colorPrimary))
                .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message))
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)

        val targetIntent = Intent(appContext, CatalogActivity::class.java)
        targetIntent.putExtra(CatalogActivity.SCREEN_ID, "notifications")

        // addNextIntentWithParentStack adds the target's manifest parents, so back from the opened
        // screen leads to its parent. Request code 0 with FLAG_UPDATE_CURRENT makes a newer
        // notification's extras replace the older pending intent.
        val pendingIntent = TaskStackBuilder.create(appContext).run {
            addNextIntentWithParentStack(targetIntent)
            getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        builder.setContentIntent(pendingIntent)

        val notificationId = 21 // the same id will override existing notifications
        notificationManager?.notify(notificationId, builder.build())
    }

    companion object {
        private const val TAG = "BaseActivity"
    }

    // endregion
}
