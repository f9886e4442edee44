/*
 * Builds the login screen from the stored organization's list of auth methods, revealing a panel
 * for each recognised method in list order. Every hand-off (theming, signup, SAML, password login,
 * Facebook token results) goes to the host activity, which is cast to LoginActivity throughout.
 * Setup runs once the view exists. Facebook results return through onActivityResult into a
 * callback manager that exists only after the Facebook panel is shown. A missing organization or
 * any exception during setup shows an alert that only offers to go back.
 */
package com.teldelor.auth.view

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.common.SignInButton
import com.teldelor.auth.AuthMethod
import com.teldelor.auth.R
import com.teldelor.auth.data.AuthApi
import com.teldelor.auth.data.AuthStore
import com.teldelor.auth.ext.hideKeyboard
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.auth_login_fragment.*
import timber.log.Timber

class LogInFragment : Fragment() {

    companion object {
        val TAG = "LoginFragment"

        /**
         * Takes no arguments; the fragment reads everything it needs from AuthStore and the host
         * activity.
         */
        fun newInstance() = LogInFragment()
    }

    /**
     * Stays null unless the organization offers facebook, so the forwarding in onActivityResult
     * does nothing for other logins.
     */
    var callbackManager: CallbackManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.auth_login_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook button is bound to this fragment, so its result arrives here; without this
        // call the FacebookCallback never fires.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    private fun setupViews() {

        showLogo()
        showAuthMethods()
        (activity as LoginActivity).applyTheme()
        vLoginButton.setOnClickListener({ performLogin() })
        vSignupLink.setOnClickListener({ showSignupForm() })
    }

    private fun showLogo() {
        vLogo.setImageResource(R.drawable.ic_logo)
        // The logo is shown only when the host reports a preset domain; otherwise it takes no
        // space.
        vLogo.visibility = if ((activity as LoginActivity).isPresetDomain) View.VISIBLE else View.GONE
    }

    private fun showSignupForm() {
        (activity as LoginActivity).showSignupFragment()
    }

    private fun showAuthMethods() {
        // Tracks whether another auth method was shown before the password box
        var visible = false
        // Every panel starts hidden in the layout and is only made visible here, so a method
        // missing from the list leaves its panel hidden.
        try {
            val organization = AuthStore.auth.organization ?: throw IllegalStateException("Organization cannot be null")
            val authMethods = organization.authMethods

            // Unrecognised method strings become null in valueOfSafe and are dropped, so they
            // neither show a panel nor set the visible flag.
            authMethods
                    .asSequence()
                    .mapNotNull { AuthMethod.valueOfSafe(it) }
                    .forEach {
                        when (it) {
                            AuthMethod.password -> {
                                showPasswordAuth()
                                // The "or" divider appears only if some panel came earlier in the
                                // list. For [google, password], google sets the flag first, so the
                                // divider shows. For [password, google], it stays hidden.
                                vOrLine.visibility = if (visible) View.VISIBLE else View.GONE
                                visible = true
                            }
                            AuthMethod.google -> {
                                showGoogleAuth()
                                visible = true
                            }
                            AuthMethod.saml -> {
                                showSamleAuth()
                                visible = true
                            }
                            AuthMethod.facebook -> {
                                showFacebookAuth()
                                visible = true
                            }
                            // The oauth method is honoured only for the "learningconsole"
                            // subdomain. Any other subdomain skips it silently and leaves the flag
                            // unchanged.
                            AuthMethod.oauth -> when (AuthStore.auth.subdomain) {
                                "learningconsole" -> {
                                    showAmazonAuth()
                                    visible = true
                                }
                                else -> Unit
                            }
                        }
                    }

            // The signup link shows when the organization allows signup, or when the subdomain is
            // one of two hard-coded names, even if signup is disallowed.
            vSignupLink.visibility = if (organization.isSignupAllowed || AuthStore.auth.subdomain in listOf("pulseeverywhere", "gainsight")) View.VISIBLE else View.GONE

        } catch (e: Exception) {
            // If the fragment is detached, context is null and the exception is dropped without
            // logging or a dialog.
            context?.let {
                Timber.e(e, "Illegal auth methods")
                AlertDialog.Builder(it)
                        .setTitle(R.string.auth_error_title)
                        .setMessage(R.string.auth_error_unknown)
                        .setPositiveButton(R.string.auth_retry, { dialog, click ->
                            activity?.onBackPressed()
                            // Despite the "retry" label, the button navigates back instead of
                            // re-running setup.
                            dialog.dismiss()
                        }).show()
            }
        }
    }

    private fun showPasswordAuth() {
        setupDoneListener()
        setupPasswordLoginTitle()
        vPasswordBox.visibility = View.VISIBLE
        vUsernameInput.requestFocus()
    }

    private fun setupDoneListener() {
        // Only the IME "Go" action submits. Returning false for other actions leaves them to the
        // default handling.
        vPasswordInput.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_GO) {
                performLogin()
                true
            } else {
                false
            }
        }
    }

    private fun showGoogleAuth() {
        vGoogleBox.visibility = View.VISIBLE
        setupGoogleLoginTitle()
        vGoogleLoginButton.setStyle(SignInButton.SIZE_WIDE, SignInButton.COLOR_LIGHT)
        vGoogleLoginButton.setOnClickListener {
            activity?.let { GoogleAuthActivity.start(it, LoginActivity.REQUEST_CODE_GOOGLE_AUTH) }
        }
        // Showing the Google panel hides the soft keyboard. If password came earlier in the list,
        // the username field keeps focus, but without a keyboard.
        context?.let { it.hideKeyboard(vGoogleBox) }
    }

    private fun showSamleAuth() {
        vSamlBox.visibility = View.VISIBLE
        vSamleButton.setOnClickListener({
            (activity as LoginActivity).showSaml()
        })
    }

    private fun showFacebookAuth() {
        vFacebookBox.visibility = View.VISIBLE
        // Clears any cached Facebook session first, so each visit to this screen requires a fresh
        // Facebook login.
        LoginManager.getInstance().logOut()
        // A new manager replaces any earlier one, and onActivityResult always forwards to the
        // latest.
        callbackManager = CallbackManager.Factory.create()

        vFacebookLoginButton.setFragment(this)
        vFacebookLoginButton.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {

            override fun onSuccess(result: LoginResult?) {
                Timber.d("logged in to facebook")
                // The Facebook access token is exchanged for the app's own auth token. A null
                // result or token does nothing, and a failed exchange is only logged, so the user
                // sees no message.
                result?.accessToken?.token?.let {
                    AuthApi.fetchAuthTokenByFacebookToken(it)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                (activity as LoginActivity).onExceedLoginSuccess(it)
                            }, {
                                Timber.e(it, "Error fetching auth token by facebook token")
                            })
                }


            }

            override fun onCancel() {
                Timber.d("login canceled")

            }

            override fun onError(error: FacebookException?) {
                Timber.e(error?.cause, error?.message)
            }

        })
    }

    private fun showAmazonAuth() {
        vAmazonBox.visibility = View.VISIBLE
        vAmazonLoginButton.setOnClickListener({
            (activity as LoginActivity).showSaml()
        })
    }

    private fun setupPasswordLoginTitle() {
        val text = getString(R.string.auth_password_login_title)
        // The resource string holds a format slot filled with the full domain. It is then parsed
        // as HTML, so markup in the resource renders in the title.
        val customText = String.format(text, AuthStore.fullDomain())
        val title = Html.fromHtml(customText)
        vDomainPassword.text = title
    }

    private fun setupGoogleLoginTitle() {
        val text = getString(R.string.auth_google_login_title)
        val customText = String.format(text, AuthStore.fullDomain())
        val title = Html.fromHtml(customText)
        vDomainGoogle.text = title
    }

    private fun performLogin() {
        val username = vUsernameInput.text
        val password = vPasswordInput.text
        // Whitespace-only input counts as blank. For example, "   " as the password hides any
        // loading indicator, shows a toast and never calls the activity.
        if (username.isNullOrBlank() || password.isNullOrBlank()) {
            (activity as LoginActivity).hideLoading()
            Toast.makeText(context, R.string.auth_error_invalid, Toast.LENGTH_LONG).show()
            return
        }
        (activity as LoginActivity).loginWithPassword(username.toString(), password.toString())
    }

}
