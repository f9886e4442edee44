/*
 * Base for screens that stack web fragments in R.id.fragment_container and let the top fragment
 * handle back before the activity does.
 */
package com.teldelor.exceed.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teldelor.exceed.R;
import com.teldelor.exceed.ui.base.BaseActivity;
import com.teldelor.exceed.utils.FragmentUtils;

abstract public class WebActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
    }

    public void addNewFragment(String url) {
        PopFragment courseRootFragment = PopFragment.Companion.newInstance(url);
        // The tag is the URL's hashCode as decimal text, so the same URL always gets the same tag;
        // a negative hash gives a tag starting with a minus sign.
        addNewFragment(courseRootFragment, "" + url.hashCode());
    }

    public void addNewFragment(Fragment fragment, String tag) {
        FragmentUtils.add(getSupportFragmentManager(), fragment, R.id.fragment_container, tag);
    }
    
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Back is consumed only when the top fragment is an ExceedWebFragment whose onBackPressed
        // returns true; any other fragment, or none, falls through to the default handling.
        if (!(fragment instanceof ExceedWebFragment) || ! ((ExceedWebFragment)fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
