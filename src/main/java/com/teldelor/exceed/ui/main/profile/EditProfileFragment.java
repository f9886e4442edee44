/*
 * Web fragment for a single profile-editing page at a URL supplied by the caller, marked as a
 * single window. ProfileWebFragment adds it on top of the profile page.
 */
package com.teldelor.exceed.ui.main.profile;

import android.os.Bundle;

import com.teldelor.neeman.impl.NeemanWebFragment;

public class EditProfileFragment extends NeemanWebFragment {

    public static EditProfileFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putString("TITLE", "Edit Profile");
        args.putBoolean("IS_SINGLE_WINDOW", true);
        EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reports back as unhandled, so ProfileWebActivity pops this fragment off the back stack and
     * reloads the profile page.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

}
