/*
 * Views of the layout search_fragment (R.layout.search_fragment), looked up from the Activity
 * whose content it is or from the Fragment whose view it is. Written by hand in place of the
 * kotlin-android-extensions plugin's synthetic properties; only the properties the app uses. Like
 * those, reading one before the layout is in place fails.
 */
package kotlinx.android.synthetic.main.search_fragment

import android.app.Activity
import android.support.v4.app.Fragment
import android.widget.LinearLayout
import android.widget.TextView
import com.teldelor.exceed.R

val Activity.vClearRecentSearches: TextView
    get() = findViewById<TextView>(R.id.vClearRecentSearches)

val Fragment.vClearRecentSearches: TextView
    get() = view?.findViewById<TextView>(R.id.vClearRecentSearches) as TextView

val Activity.vRecentSearches: LinearLayout
    get() = findViewById<LinearLayout>(R.id.vRecentSearches)

val Fragment.vRecentSearches: LinearLayout
    get() = view?.findViewById<LinearLayout>(R.id.vRecentSearches) as LinearLayout
