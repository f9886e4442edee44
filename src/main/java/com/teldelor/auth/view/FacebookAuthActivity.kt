/*
 * Sets its content layout, then initializes the Facebook SDK with the application context; it does
 * nothing else.
 */
package com.teldelor.auth.view

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.facebook.FacebookSdk
import com.teldelor.auth.R

class FacebookAuthActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_google_activity)
        FacebookSdk.sdkInitialize(applicationContext)
    }
}
