/*
 * Resolves UI colors from the static organization theme. Each getter falls back to an app color
 * resource when no theme is set, the theme value is empty, or the value fails to parse. The
 * getters read theme on every call, so assigning a new theme affects only later calls. The accent
 * color reuses the toolbar background, and the navigation background is fixed white.
 */
package com.teldelor.exceed.utils;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.teldelor.auth.data.model.OrganizationTheme;
import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.R;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ThemeUtils {

    public static @Nullable OrganizationTheme theme;

    public static int getPrimaryColor() {
        return getColor(theme == null ? null : theme.getHeaderColor(), R.color.colorPrimary);
    }

    public static int getAccentColor() {
        return getToolbarBgColor();
    }

    public static int getNavBgColor() {
        return Color.WHITE;
    }

    public static int getToolbarBgColor() {
        return getColor(theme == null ? null : theme.getHeaderColor(), R.color.toolbarBg);
    }

    public static int getToolbarTextColor() {
        return getColor(theme == null ? null : theme.getHeaderTextColor(), R.color.toolbarText);
    }

    public static int getNavActiveTintColor() {
        return getColor(theme == null ? null : theme.getLinkColor(), R.color.bottomNavTextSelected);
    }

   public static String getIconSet() {
        return theme == null ? null : theme.getIconSet();
    }

    /**
     * Both an empty value and a parse failure resolve to defaultColorRes, so a bad theme string
     * yields the resource color instead of an exception.
     */
    private static int getColor(String color, int defaultColorRes) {
        int androidColor;
        if (TextUtils.isEmpty(color)) {
            return getColor(defaultColorRes);
        }

        try {
            // If hex is 3 digit make it 6 digit
            if (color.length() == 4) {
                // Each of the three digits is doubled, so "#f0a" becomes "#ff00aa"; the first
                // character is replaced by '#' whatever it was.
                color = "#" + StringUtils.repeat(color.substring(1, 2), 2) +
                        StringUtils.repeat(color.substring(2, 3), 2) +
                        StringUtils.repeat(color.substring(3, 4), 2);
            }

            androidColor = Color.parseColor(color);
        } catch (Exception e) {
            // Strings that Color.parseColor rejects land here and fall back to the resource color.
            Timber.e(e, "Can't parse color: %s", color);
            return getColor(defaultColorRes);
        }

        return androidColor;
    }

    private static int getColor(@ColorRes int colorRes) {
        Resources resources = ExceedApp.get().getResources();
        return resources.getColor(colorRes);
    }
}
