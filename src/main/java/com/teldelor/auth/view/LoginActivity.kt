/*
 * Runs a sign-in flow inside one screen. It reads the auth domain, an optional app domain and an
 * optional preset subdomain from the launching intent and stores them in AuthStore. It then either
 * fetches organization info for the preset subdomain or shows a domain picker, and after that
 * shows a native login form or a web SAML page. A password or Google login yields a first token;
 * when an app domain is present, that token is exchanged through AuthApi.loginToApp for a second
 * one. The final token, theme and subdomain go back to the caller as the activity result, with one
 * shared progress dialog shown and hidden around each network call.
 */
package com.teldelor.auth.view

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
import android.widget.ScrollView
import android.widget.Toast
import com.teldelor.auth.FragmentUtils
import com.teldelor.auth.R
import com.teldelor.auth.data.AuthApi
import com.teldelor.auth.data.AuthStore
import com.teldelor.auth.ext.hideKeyboard
import com.teldelor.auth.primaryColor
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

class LoginActivity : AppCompatActivity() {

    /**
     * Set in onPostCreate: true only when the intent carried a non-empty subdomain, so the picker
     * step is skipped.
     */
    var isPresetDomain: Boolean = false

    /**
     * Only one dialog is tracked at a time; showLoading dismisses the previous one before
     * replacing it.
     */
    var progressDialog: ProgressDialog? = null

    /**
     * Assigned only in showDomainPicker; onBackPressed uses whether it is set to choose between
     * normal back navigation and finishing.
     */
    private var domainPickerFragment: DomainPickerFragment? = null

    /**
     * Read lazily from the intent on first access; start always supplies this extra.
     */
    val authDomain: String by lazy { intent.getStringExtra(EXTRA_KEY_AUTH_DOMAIN) }

    /**
     * Null means there is no second login step, so onExceedLoginSuccess stores the first token
     * directly.
     */
    private val appDomain: String? by lazy { intent.getStringExtra(EXTRA_KEY_APP_DOMAIN) }

    private val authSubDomain: String? by lazy { intent.getStringExtra(EXTRA_KEY_AUTH_SUB_DOMAIN) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        // Written to the shared AuthStore on each creation, before onPostCreate starts the
        // subdomain or picker step.
        AuthStore.baseDomain = authDomain
        AuthStore.appDomain = appDomain
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Example: a null or empty extra gives false and shows the picker, while a value such as
        // "school" gives true and fetches info straight away.
        isPresetDomain = authSubDomain.isNullOrEmpty().not()

        if (isPresetDomain) {
            // The check above guarantees a non-empty value here.
            onSubDomainPicked(authSubDomain!!)
        } else {
            showDomainPicker()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the Google sign-in request is handled; any other request code reaches only the
        // superclass.
        if (requestCode == REQUEST_CODE_GOOGLE_AUTH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val exceedToken = data.getStringExtra(GoogleAuthActivity.EXTRA_KEY_EXCEED_TOKEN)
                if (exceedToken.isNullOrEmpty().not()) {
                    onExceedLoginSuccess(exceedToken)
                } else {
                    Timber.w("Token is empty")
                }
            } else {
                // On cancel or failure, an optional "message" extra is shown if present; otherwise
                // a generic error string is shown.
                val message = data?.getStringExtra("message")
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(this@LoginActivity, message, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(
                            this@LoginActivity,
                            R.string.auth_unable_to_login,
                            Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Second stage: exchanges the first token for an app token, passing the fixed "tribe"
     * argument. Cookies are reset first, as in the password path. Results that arrive after the
     * activity starts finishing are filtered out, so no dialog or result is handled on a closing
     * screen.
     */
    internal fun loginToApp(exceedToken: String) {
        showLoading()
        AuthApi.resetCookies()
        AuthApi.loginToApp(exceedToken, "tribe")
                .observeOn(AndroidSchedulers.mainThread())
                .filter { !isFinishing }
                .subscribe(
                        { token ->
                            hideLoading()
                            onLoginSuccess(token)
                        },
                        { exception ->
                            hideLoading()
                            onLoginError(exception)
                        }
                )
    }

    internal fun loginWithPassword(username: String, password: String) {
        showLoading()
        AuthApi.resetCookies()
        AuthApi.loginWithCredentials(username, password)
                .filter { !isFinishing }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Loading stays visible on success, because onExceedLoginSuccess either chains
                    // loginToApp, whose showLoading replaces the dialog, or reaches
                    // onLoginSuccess, which hides it.
                    onExceedLoginSuccess(it)
                },
                        { exception ->
                            hideLoading()
                            onLoginError(exception)
                        })
    }

    /**
     * Example: with appDomain null, the token is stored and the activity finishes; with any app
     * domain set, loginToApp runs first.
     */
    fun onExceedLoginSuccess(token: String) {
        when (appDomain) {
            null -> onLoginSuccess(token)
            else -> loginToApp(token)
        }
    }

    private fun onLoginSuccess(token: String) {
        hideLoading()
        AuthStore.auth.token = token
        finishWithResult(Activity.RESULT_OK)
    }

    private fun onLoginError(exception: Throwable) {
        // Only an AuthException with the invalid-credentials code gets the specific message. Any
        // other throwable makes the safe cast yield null, so it is logged and gets the generic
        // message.
        val errorMsg = when ((exception as? AuthApi.AuthException)?.code) {
            AuthApi.AuthException.ERROR_CODE_INVALID_CREDENTIALS -> getString(R.string.auth_error_invalid)
            else -> {
                Timber.e(exception, "Can't log in")
                getString(R.string.auth_error_unknown)
            }
        }
        AlertDialog.Builder(this).setTitle(R.string.auth_error_title)
                .setMessage(errorMsg)
                .setCancelable(false).setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                .show()
    }

    fun onSubDomainPicked(subdomain: String) {
        AuthStore.setSubDomain(subdomain)
        showLoading()
        // On failure, the picker is reset if it is attached and an invalid-subdomain dialog is
        // shown.
        AuthApi.fetchInfo().observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // Stored before showLogin so that the screens shown next, and
                            // applyTheme, can read the organization.
                            AuthStore.auth.organization = it
                            showLogin()
                            hideLoading()
                        },
                        { exception ->
                            hideLoading()
                            Timber.e(exception, "Error fetching info for $subdomain")
                            val fragment = domainPickerFragment
                            if (fragment != null && fragment.isAdded) {
                                fragment.reset()
                            }
                            showError(getString(R.string.auth_invalid_subdomain))
                        }
                )
    }

    fun showError(message: String) {
        if (isFinishing) return
        AlertDialog.Builder(this).setTitle(R.string.auth_error_title)
                .setMessage(message)
                .setCancelable(false).setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                .show()
    }

    fun showLogin() {
        if (isFinishing) return
        // Organizations that allow only SAML skip the native form and go straight to the web page.
        if (AuthStore.isOnlySaml()) {
            showSaml()
        } else {
            FragmentUtils.replace(supportFragmentManager, LogInFragment.newInstance(), R.id.vAuthContent, LogInFragment.TAG)
        }
    }

    fun showSaml() {
        val vScroll = findViewById<ScrollView>(R.id.vAuthScroll)
        hideKeyboard(vScroll)

        val url = AuthStore.fullUrl()
        // The web page gets the app domain when there is one, otherwise the auth domain.
        val publisherDomain = appDomain ?: authDomain
        val samlFragment = WebLogInFragment.newInstance(url, publisherDomain)
        // Reuses LogInFragment.TAG, so the web fragment takes the same tag as the native form.
        FragmentUtils.replace(supportFragmentManager, samlFragment, R.id.vAuthContent, LogInFragment.TAG)
    }

    fun showDomainPicker() {
        domainPickerFragment = DomainPickerFragment.newInstance()
        FragmentUtils.replace(supportFragmentManager, domainPickerFragment, R.id.vAuthContent)
    }

    fun applyTheme() {
        val theme = AuthStore.auth.organization?.theme

        val cssPrimary = primaryColor(theme)
        // The background is fixed to white; only the status bar follows the organization's primary
        // color.
        val cssBackgroundColor = Color.WHITE

        val vScroll = (findViewById<ScrollView>(R.id.vAuthScroll))
        vScroll.setBackgroundColor(cssBackgroundColor)
        // statusBarColor exists only from API 21, so older devices keep their default bar.
        if (SDK_INT >= LOLLIPOP) {
            with(window) {
                addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = cssPrimary
            }
        }
    }

    fun showComingSoon() {
        AlertDialog.Builder(this).setTitle("Coming Soon")
                .setMessage("We have not yet finished preparing this account for use with the Exceed mobile app. \n\nWe have registered your interest in using the app. It should be ready shortly, so pop back soon.")
                .setCancelable(false).setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                .show()
    }

    fun showSignupFragment() {
        val vScroll = findViewById<ScrollView>(R.id.vAuthScroll)
        hideKeyboard(vScroll)

        // The signup page is the organization URL plus a fixed registration path, opened in the
        // same web fragment type as SAML.
        val url = AuthStore.fullUrl() + "/student/authentication/register"
        val publisherDomain = appDomain ?: authDomain
        val signupFragment = WebLogInFragment.newInstance(url, publisherDomain)
        FragmentUtils.replace(supportFragmentManager, signupFragment, R.id.vAuthContent, LogInFragment.TAG)
    }

    /**
     * The result intent carries the token, theme and subdomain as they currently are in AuthStore,
     * including nulls.
     */
    internal fun finishWithResult(result: Int) {
        val data = Intent()
        data.putExtra(LoginActivity.EXTRA_KEY_TOKEN, AuthStore.auth.token)
        data.putExtra(EXTRA_KEY_THEME, AuthStore.auth.organization?.theme)
        data.putExtra(EXTRA_KEY_SUBDOMAIN, AuthStore.auth.subdomain)
        setResult(result, data)
        finish()
    }

    fun showLoading() {
        // Dismisses any earlier dialog first, so a second call does not leave an untracked dialog
        // on screen.
        hideLoading()
        progressDialog = ProgressDialog(this)
        progressDialog?.setMessage(getString(R.string.auth_loading))
        progressDialog?.show()
    }

    fun hideLoading() {
        // Does nothing once the activity is finishing.
        if (isFinishing) return
        progressDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Runs on each return to the foreground, including after the Google screen closes.
        AuthStore.resetToken()
    }

    override fun onBackPressed() {
        // After a picker has been shown, back follows the fragment back stack; otherwise it closes
        // the screen without setting a result, so the caller receives RESULT_CANCELED.
        if (domainPickerFragment != null) {
            super.onBackPressed()
        } else {
            finish()
        }
    }

    companion object {

        val EXTRA_KEY_AUTH_DOMAIN = "EXTRA_KEY_AUTH_DOMAIN"
        val EXTRA_KEY_APP_DOMAIN = "EXTRA_KEY_APP_DOMAIN"
        val EXTRA_KEY_AUTH_SUB_DOMAIN = "EXTRA_KEY_AUTH_SUB_DOMAIN"
        val EXTRA_KEY_TOKEN = "EXTRA_KEY_TOKEN"
        val EXTRA_KEY_SUBDOMAIN = "EXTRA_KEY_SUBDOMAIN"
        val EXTRA_KEY_THEME = "EXTRA_KEY_THEME"

        /**
         * Default request code for start; REQUEST_CODE_GOOGLE_AUTH marks the Google sign-in result
         * checked in onActivityResult.
         */
        val REQUEST_CODE_AUTH = 9001
        val REQUEST_CODE_GOOGLE_AUTH = 9002

        /**
         * A null subdomain or app domain is stored as a null extra and reads back as null in the
         * lazy properties.
         */
        fun start(activity: Activity,
                  authDomain: String,
                  authSubDomain: String? = null,
                  appDomain: String? = null,
                  requestCode: Int = REQUEST_CODE_AUTH) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra(EXTRA_KEY_AUTH_DOMAIN, authDomain)
            intent.putExtra(EXTRA_KEY_APP_DOMAIN, appDomain)
            intent.putExtra(EXTRA_KEY_AUTH_SUB_DOMAIN, authSubDomain)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
