/*
 * Views of the layout auth_login_fragment (R.layout.auth_login_fragment), looked up from the
 * Activity whose content it is or from the Fragment whose view it is. Written by hand in place of
 * the kotlin-android-extensions plugin's synthetic properties; only the properties the app uses.
 * Like those, reading one before the layout is in place fails.
 */
package kotlinx.android.synthetic.main.auth_login_fragment

import android.app.Activity
import android.support.v4.app.Fragment
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.login.widget.LoginButton
import com.google.android.gms.common.SignInButton
import com.teldelor.auth.R

/**
 * Each read calls findViewById again, so nothing is cached; code that reads one property many
 * times walks the view tree each time.
 */
val Activity.vAmazonBox: LinearLayout
    get() = findViewById<LinearLayout>(R.id.vAmazonBox)

/**
 * The Fragment form goes through view, which is null before onCreateView returns a view and after
 * onDestroyView. A null view, or an id missing from the layout, reaches the cast to a non-null
 * type and throws.
 */
val Fragment.vAmazonBox: LinearLayout
    get() = view?.findViewById<LinearLayout>(R.id.vAmazonBox) as LinearLayout

/**
 * findViewById casts to the requested class without checking, so if the element under this id is
 * another View type, the error shows up where the result is used.
 */
val Activity.vAmazonLoginButton: Button
    get() = findViewById<Button>(R.id.vAmazonLoginButton)

val Fragment.vAmazonLoginButton: Button
    get() = view?.findViewById<Button>(R.id.vAmazonLoginButton) as Button

val Activity.vDomainGoogle: TextView
    get() = findViewById<TextView>(R.id.vDomainGoogle)

val Fragment.vDomainGoogle: TextView
    get() = view?.findViewById<TextView>(R.id.vDomainGoogle) as TextView

val Activity.vDomainPassword: TextView
    get() = findViewById<TextView>(R.id.vDomainPassword)

val Fragment.vDomainPassword: TextView
    get() = view?.findViewById<TextView>(R.id.vDomainPassword) as TextView

val Activity.vFacebookBox: LinearLayout
    get() = findViewById<LinearLayout>(R.id.vFacebookBox)

val Fragment.vFacebookBox: LinearLayout
    get() = view?.findViewById<LinearLayout>(R.id.vFacebookBox) as LinearLayout

/**
 * LoginButton is the Facebook SDK's login widget; the layout must declare that class, or a
 * subclass, under vFacebookLoginButton.
 */
val Activity.vFacebookLoginButton: LoginButton
    get() = findViewById<LoginButton>(R.id.vFacebookLoginButton)

val Fragment.vFacebookLoginButton: LoginButton
    get() = view?.findViewById<LoginButton>(R.id.vFacebookLoginButton) as LoginButton

val Activity.vGoogleBox: LinearLayout
    get() = findViewById<LinearLayout>(R.id.vGoogleBox)

val Fragment.vGoogleBox: LinearLayout
    get() = view?.findViewById<LinearLayout>(R.id.vGoogleBox) as LinearLayout

/**
 * SignInButton comes from Google Play services; the same rule holds for the element under
 * vGoogleLoginButton.
 */
val Activity.vGoogleLoginButton: SignInButton
    get() = findViewById<SignInButton>(R.id.vGoogleLoginButton)

val Fragment.vGoogleLoginButton: SignInButton
    get() = view?.findViewById<SignInButton>(R.id.vGoogleLoginButton) as SignInButton

val Activity.vLoginButton: Button
    get() = findViewById<Button>(R.id.vLoginButton)

val Fragment.vLoginButton: Button
    get() = view?.findViewById<Button>(R.id.vLoginButton) as Button

val Activity.vLogo: ImageView
    get() = findViewById<ImageView>(R.id.vLogo)

val Fragment.vLogo: ImageView
    get() = view?.findViewById<ImageView>(R.id.vLogo) as ImageView

val Activity.vOrLine: TextView
    get() = findViewById<TextView>(R.id.vOrLine)

val Fragment.vOrLine: TextView
    get() = view?.findViewById<TextView>(R.id.vOrLine) as TextView

val Activity.vPasswordBox: LinearLayout
    get() = findViewById<LinearLayout>(R.id.vPasswordBox)

val Fragment.vPasswordBox: LinearLayout
    get() = view?.findViewById<LinearLayout>(R.id.vPasswordBox) as LinearLayout

/**
 * vPasswordInput and vUsernameInput are the EditTexts the password tests fill before pressing
 * vLoginButton.
 */
val Activity.vPasswordInput: EditText
    get() = findViewById<EditText>(R.id.vPasswordInput)

val Fragment.vPasswordInput: EditText
    get() = view?.findViewById<EditText>(R.id.vPasswordInput) as EditText

/**
 * vSamlBox and vAmazonBox have Activity and Fragment forms like the rest; the organization tests
 * expect both to be GONE for acme.
 */
val Activity.vSamlBox: LinearLayout
    get() = findViewById<LinearLayout>(R.id.vSamlBox)

val Fragment.vSamlBox: LinearLayout
    get() = view?.findViewById<LinearLayout>(R.id.vSamlBox) as LinearLayout

val Activity.vSamleButton: Button
    get() = findViewById<Button>(R.id.vSamleButton)

val Fragment.vSamleButton: Button
    get() = view?.findViewById<Button>(R.id.vSamleButton) as Button

val Activity.vSignupLink: TextView
    get() = findViewById<TextView>(R.id.vSignupLink)

val Fragment.vSignupLink: TextView
    get() = view?.findViewById<TextView>(R.id.vSignupLink) as TextView

val Activity.vUsernameInput: EditText
    get() = findViewById<EditText>(R.id.vUsernameInput)

val Fragment.vUsernameInput: EditText
    get() = view?.findViewById<EditText>(R.id.vUsernameInput) as EditText
