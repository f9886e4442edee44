/*
 * Loads the student profile page from Config.BASE_URL. It steers links itself: edit links open an
 * EditProfileFragment stacked over this one, and award pages open in CourseActivity.
 */
package com.teldelor.exceed.ui.main.profile;

import android.os.Bundle;

import com.teldelor.exceed.Config;
import com.teldelor.exceed.R;
import com.teldelor.exceed.ui.main.CourseActivity;
import com.teldelor.exceed.utils.FragmentUtils;
import com.teldelor.exceed.utils.UrlUtils;
import com.teldelor.neeman.impl.NeemanWebFragment;

public class ProfileWebFragment extends NeemanWebFragment {

    public static ProfileWebFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("URL", Config.BASE_URL + "student/profile");
        args.putString("TITLE", "Profile");
        args.putBoolean("IS_SINGLE_WINDOW", false);
        ProfileWebFragment fragment = new ProfileWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean openUrl(String url) {
        // Returning true means this method has handled the link. For example,
        // ".../student/users/42/edit" matches both substrings and opens an edit fragment tagged
        // "Edit". A URL with "/student/users/" but no "/edit" falls through to the award check,
        // and one that matches neither returns false.
        if (url.contains("edit_company_info") || (url.contains("/student/users/") && url.contains("/edit"))){
            EditProfileFragment editProfileFragment = EditProfileFragment.newInstance(url);
            // Adds rather than replaces, which puts an entry on the back stack; ProfileWebActivity
            // uses that entry to pop the edit page and reload.
            FragmentUtils.add(getActivity().getSupportFragmentManager(),
                    editProfileFragment, R.id.web_fragment_container, "Edit");
            return true;
        } else if (UrlUtils.isAwardPage(url)) {
            CourseActivity.start(getActivity(), url);
            return true;
        }
        return false;
    }
}
