/*
 * Runs a Google sign-in and turns it into a backend session cookie that goes back to the calling
 * activity as a result. `start` launches the screen for a result. `onCreate` builds the sign-in
 * options, including extra scopes read from `AuthStore`, and an auto-managed client. When no token
 * is stored, `onPostCreate` connects on a background thread, signs out, then opens the Google
 * picker. `onActivityResult` hands the outcome to `handleGoogleSignInResult`, which either calls
 * the backend on an io thread or reports an error through `handleSignError`.
 */
package com.teldelor.auth.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.teldelor.auth.R
import com.teldelor.auth.data.AuthStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

class GoogleAuthActivity : AppCompatActivity(), GoogleApiClient.OnConnectionFailedListener {

    companion object {

        /**
         * Request code for Google Sign In
         */
        val REQUEST_CODE_GOOGLE_SIGN_IN = 9001

        /**
         * Exceed token extra key, used to pass extra in the result intent
         */
        val EXTRA_KEY_EXCEED_TOKEN = "EXTRA_KEY_EXCEED_TOKEN"

        /**
         * @param activity activity from which user attempted to log in
         * @param requestCode will be used for returning onActivityResult
         */
        fun start(activity: Activity, requestCode: Int) {
            // The caller's `onActivityResult` gets `requestCode` back: `RESULT_OK` carries the
            // cookie under `EXTRA_KEY_EXCEED_TOKEN`, and `RESULT_CANCELED` carries a "message"
            // extra.
            val intent = Intent(activity, GoogleAuthActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var googleApiClient: GoogleApiClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_google_activity)
        // Email is requested here directly, and the `scopes` getter drops it so it is not listed
        // twice. The server auth code is what the single-tenant branch in `fetchAuthToken` sends.
        val gso = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(Scope(Scopes.EMAIL), *scopes)
            .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            .build()

        // `enableAutoManage` ties connect and disconnect to this activity's lifecycle and routes
        // unresolved connection failures to `onConnectionFailed`.
        googleApiClient =
                GoogleApiClient
                    .Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build()
    }

    /**
     * Rebuilt on every read. For example, organization scopes [`Scopes.EMAIL`, "x"] give one
     * `Scope("x")`. Any exception while reading the organization is logged, and the scopes
     * collected so far are returned.
     */
    private val scopes: Array<Scope>
        get() {
            val list = mutableListOf<Scope>()
            try {
                AuthStore.auth.organization?.googleAuthParams?.scopes
                    ?.filter { it != Scopes.EMAIL }
                    ?.forEach { list.add(Scope(it)) }
            } catch (e: Exception) {
                Timber.e(e, "can't fetch google oauth scopes")
            }
            return list.toTypedArray()
        }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after `onCreate`, so `googleApiClient` is already built when it is used here.
        signOutThenSignIn()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result intent is reported as a retry message before the request code is even
        // checked.
        if (data == null) {
            handleSignError(getString(R.string.auth_retry))
            return
        }
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            handleGoogleSignInResult(result)
        }
    }

    fun handleGoogleSignInResult(result: GoogleSignInResult) {
        val acct = result.signInAccount
        // Both the success flag and a non-null account are required before the backend is called.
        if (result.isSuccess && acct != null) {
            fetchAuthToken(acct)
        } else {
            // Nullable because `statusMessage` in the fallback branch can be null.
            val message: String?
            when (result.status.statusCode) {
                CommonStatusCodes.NETWORK_ERROR -> message =
                    getString(R.string.auth_error_connectivity)
                CommonStatusCodes.DEVELOPER_ERROR -> {
                    Timber.e(RuntimeException("Signin Developer Error"), result.status.toString())
                    // will display an error message; internal app error
                    message = getString(R.string.auth_error_unknown)
                }
                else -> message = result.status.statusMessage
            }
            handleSignError(message)
        }
    }

    private fun fetchAuthToken(acct: GoogleSignInAccount) {
        // Both `GoogleAuthUtil.getToken` and `execute` block, so the callable runs on the io
        // scheduler. Anything thrown inside it reaches the error consumer below on the main
        // thread.
        Observable.fromCallable {
            val client = OkHttpClient
                .Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .build()
            val token = GoogleAuthUtil.getToken(
                this@GoogleAuthActivity, acct.account, "oauth2:https://www.googleapis.com/auth/userinfo.profile"
            )
            // one tenant exchanges the server auth code, all others send the access token
            val endpoint = if ("exampletenant" == AuthStore.auth.subdomain) {
                "auth/google_oauth2/callback?redirect_uri=&code=${acct.serverAuthCode}"
            } else {
                "auth/google_oauth2/callback?access_token=$token"
            }
            val response = client.newCall(
                Request
                    .Builder()
                    .url("${AuthStore.fullUrl()}$endpoint")
                    .header("X-Requested-With", "XMLHttpRequest")
                    .get()
                    .build()
            ).execute()
            // Only the status and headers are read, so the body is closed at once.
            response.close()
            // Status and headers are already held by the response, so checking them after
            // `close()` still works.
            if (!response.isSuccessful) {
                throw RuntimeException("Response: ${response.code()} : ${response.message()}")
            }
            val cookieToken = response.header("Set-Cookie")
            // Success requires the Set-Cookie value to contain _base_session, whose cookie becomes
            // the result. OkHttp's header() returns only the last Set-Cookie, so the session
            // cookie must be that one.
            if (cookieToken == null || !cookieToken.contains("_base_session")) {
                throw IllegalStateException("_base_session is missing")
            }
            // For example, "_base_session=abc; path=/" yields "_base_session=abc".
            extractAuthToken(cookieToken)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { token ->
                    val data = Intent()
                    data.putExtra(EXTRA_KEY_EXCEED_TOKEN, token)
                    // The token reaches the caller only because `setResult` comes before `finish`.
                    setResult(Activity.RESULT_OK, data)
                    finish()
                },
                { e ->
                    Timber.e(e, "Can't sign in")
                    // The real cause goes only to the log; the caller sees a generic message.
                    handleSignError(getString(R.string.auth_error_unknown))
                }
            )
    }


    private fun extractAuthToken(cookieToken: String): String {
        // The search finds the first occurrence of the name. The substring then runs up to the
        // next ";", so it keeps both name and value.
        val startIndex = cookieToken.indexOf("_base_session")
        val tokenSeparatorIndex = cookieToken.indexOf(";", startIndex)
        val authToken = cookieToken.substring(startIndex, tokenSeparatorIndex)
        Timber.d("Auth token loaded")
        return authToken
    }

    fun handleSignError(message: String?) {
        // Posting to the UI thread lets this be called from any thread. Every caller ends up with
        // `RESULT_CANCELED` and the activity closed.
        runOnUiThread {
            val data = Intent()
            data.putExtra("message", message)
            setResult(Activity.RESULT_CANCELED, data)
            finish()
        }
    }

    fun signIn() {
        // The picker's outcome comes back through `onActivityResult` under
        // `REQUEST_CODE_GOOGLE_SIGN_IN`.
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
        startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN)
    }

    fun signOut() {
        // Sign-out is skipped when the client is not connected, and its result is ignored, so
        // `signIn` does not wait for it to finish.
        if (googleApiClient!!.isConnected) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback { }
        }
    }

    fun signOutThenSignIn() {
        // When a token is already stored, nothing is started here and the activity stays open.
        if (TextUtils.isEmpty(AuthStore.auth.token)) {
            // `blockingConnect` must not run on the main thread. It also has to finish before
            // `signOut` can pass its `isConnected` check.
            Thread {
                googleApiClient!!.blockingConnect()
                signOut()
                signIn()
            }.start()
        }
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // The error message can be null, and `handleSignError` passes it on unchanged.
        Timber.d("onConnectionFailed: %s", connectionResult)
        handleSignError(connectionResult.errorMessage)
    }
}
