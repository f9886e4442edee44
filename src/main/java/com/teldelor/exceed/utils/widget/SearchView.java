/*
 * Search view that collapses its action view the first time Back is pressed, then passes the key
 * on for normal handling.
 */
package com.teldelor.exceed.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class SearchView extends android.support.v7.widget.SearchView {
    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // This runs before the IME handles the key, so Back collapses the view even while the
        // keyboard is open. Requiring a repeat count of zero keeps a held key from collapsing it
        // repeatedly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            onActionViewCollapsed();
        }

        return super.dispatchKeyEventPreIme(event);
    }
}
