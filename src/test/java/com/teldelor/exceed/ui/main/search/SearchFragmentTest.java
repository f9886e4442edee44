/*
 * Tests search from the catalog toolbar. A query loads the catalog list URL with the encoded term,
 * a blank query is ignored, and earlier terms form a history with the most recent first. The
 * history can be cleared after a confirmation. reopen closes any open SearchFragment and checks it
 * is gone, then opens a new one through the toolbar menu, so each phase starts from a freshly
 * opened fragment.
 */
package com.teldelor.exceed.ui.main.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.ui.main.catalog.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private static final String LIST = "https://acme.portal.example/student/catalog/list?search=";

    /**
     * open is null for the first opening; otherwise its exit button closes it first.
     */
    private static SearchFragment reopen(Phone phone, CatalogActivity home, SearchFragment open) {
        if (open != null) open.getView().findViewById(R.id.vExit).performClick();
        phone.settle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("Search"));
        ((MenuBuilder) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu()).performIdentifierAction(R.id.search, 0);
        phone.settle();
        return (SearchFragment) home.getSupportFragmentManager().findFragmentByTag("Search");
    }

    /**
     * The last URL loaded into the fragment's WebView.
     */
    private static String loaded(SearchFragment search) {
        return shadowOf((WebView) search.getView().findViewById(R.id.vWebView)).getLastLoadedUrl();
    }

    /** J10: keyword search, history to the front, history row, blank input, clear, exit. */
    @Test
    public void searchesAndKeepsHistory() {
        Phone phone = new Phone();
        CatalogActivity home = phone.loginAs("acme", "ada", "ada-pass-1");

        SearchFragment search = reopen(phone, home, null);
        SearchView box = search.getView().findViewById(R.id.vSearchView);
        box.setQuery("forklift", true);
        assertEquals(LIST + "forklift", loaded(search));
        box.setQuery("data privacy", true);
        box.setQuery("   ", true);
        // The query of only spaces loaded nothing, so the last URL is still that of "data
        // privacy", with the space encoded as %20.
        assertEquals(LIST + "data%20privacy", loaded(search));

        search = reopen(phone, home, search);
        RecyclerView rows = search.getView().findViewById(R.id.vRecentSearchesRecycler);
        // Measured and laid out by hand so that the list creates its rows. Row 1 is "forklift",
        // the older term, since "data privacy" comes first.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(1).performClick();
        assertEquals(LIST + "forklift", loaded(search));

        search = reopen(phone, home, search);
        SearchHistoryAdapter history = (SearchHistoryAdapter) ((RecyclerView) search.getView()
                .findViewById(R.id.vRecentSearchesRecycler)).getAdapter();
        // Picking "forklift" from the history moved it back to the front, and the blank query was
        // never recorded.
        assertEquals("[forklift, data privacy]", history.getData().toString());
        // Clear asks first. After the positive answer and a settle, the adapter holds no items.
        search.getView().findViewById(R.id.vClearRecentSearches).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
        assertEquals(0, history.getItemCount());
    }
}
