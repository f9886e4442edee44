/*
 * Views of the layout search_fragment (R.layout.search_fragment), looked up from a View that holds
 * the inflated layout. Written by hand in place of the kotlin-android-extensions plugin's
 * synthetic properties; only the properties the app uses.
 */
package kotlinx.android.synthetic.main.search_fragment.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.teldelor.exceed.R
import com.teldelor.exceed.utils.widget.SearchView

val View.vClearRecentSearches: TextView
    get() = findViewById<TextView>(R.id.vClearRecentSearches)

val View.vExit: ImageButton
    get() = findViewById<ImageButton>(R.id.vExit)

val View.vRecentSearchesRecycler: RecyclerView
    get() = findViewById<RecyclerView>(R.id.vRecentSearchesRecycler)

val View.vSearchView: SearchView
    get() = findViewById<SearchView>(R.id.vSearchView)
