/*
 * Shows an error screen with two ways out. The retry button navigates to the default screen id
 * from dataManager. The downloads button opens the offline catalog and is shown only when the
 * local database holds at least one course. The layout is set in onCreate, and the listeners are
 * wired in onPostCreate, when the views exist.
 */
package com.teldelor.exceed.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import com.teldelor.exceed.ExceedApp
import com.teldelor.exceed.R
import com.teldelor.exceed.navigation.NavigationManager
import com.teldelor.exceed.ui.base.BaseActivity
import com.teldelor.exceed.ui.main.offline.OfflineCatalogActivity

import kotlinx.android.synthetic.main.error_activity.*

import unnamed.setVisible

/**
 * Displays the error screen in case of application errors.
 */
class ErrorActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.error_activity)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        findViewById<Button>(R.id.vErrorTryAgain).setOnClickListener {
            NavigationManager.goTo(this, dataManager.defaultScreenId)
        }

        // This counts the courses the DAO returns. With zero courses, setVisible receives false
        // for the downloads button.
        val hasDownloads = ExceedApp.database().courseDao().all.count() > 0
        vErrorGoToDownloads.setVisible(hasDownloads)
        vErrorGoToDownloads.setOnClickListener { OfflineCatalogActivity.start(this) }
    }

    companion object {

        /**
         * Starts this screen from the given activity and returns the Intent it used. Callers such
         * as ExceedWebFragment finish their own activity afterwards.
         */
        fun start(activity: Activity): Intent {
            val intent = Intent(activity, ErrorActivity::class.java)
            activity.startActivity(intent)
            return intent
        }

    }

}
