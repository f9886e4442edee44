/*
 * Views of the layout error_activity (R.layout.error_activity), looked up from the Activity whose
 * content it is or from the Fragment whose view it is. Written by hand in place of the
 * kotlin-android-extensions plugin's synthetic properties; only the properties the app uses. Like
 * those, reading one before the layout is in place fails.
 */
package kotlinx.android.synthetic.main.error_activity

import android.app.Activity
import android.support.v4.app.Fragment
import android.widget.Button
import com.teldelor.exceed.R

val Activity.vErrorGoToDownloads: Button
    get() = findViewById<Button>(R.id.vErrorGoToDownloads)

val Fragment.vErrorGoToDownloads: Button
    get() = view?.findViewById<Button>(R.id.vErrorGoToDownloads) as Button
