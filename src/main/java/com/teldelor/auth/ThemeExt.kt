/*
 * Picks theme colors for the UI from an optional OrganizationTheme. Each extension passes a hex
 * string from the theme to the private getColor. When the theme, the field or the parse is
 * missing, it falls back to an app color resource. navBgColor ignores the theme and always returns
 * white.
 */
package com.teldelor.auth

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import com.teldelor.auth.data.model.OrganizationTheme
import org.apache.commons.lang3.StringUtils
import timber.log.Timber

fun Context.primaryColor(theme: OrganizationTheme?): Int {
  return getColor(theme?.headerColor) ?: ContextCompat.getColor(this, R.color.colorAccent)
}

fun Context.navActiveTintColor(theme: OrganizationTheme?): Int {
  return getColor(theme?.linkColor) ?: ContextCompat.getColor(this, R.color.bottomNavTextSelected)
}

fun Context.toolbarBgColor(theme: OrganizationTheme?): Int {
  return getColor(theme?.headerColor) ?: ContextCompat.getColor(this, R.color.toolbarBg)
}

fun Context.toolbarTextColor(theme: OrganizationTheme?): Int {
  return getColor(theme?.headerTextColor) ?: ContextCompat.getColor(this, R.color.toolbarText)
}

fun Context.navBgColor(theme: OrganizationTheme?): Int {
  return Color.WHITE
}

private fun getColor(hex: String?): Int? {
  if (hex != null) {
    var colorHex = hex
    return try {
      // Expand short "#rgb" form to "#rrggbb"
      if (colorHex.length == 4) {
        // Only 4-character input is expanded, each digit doubled, so "#abc" becomes "#aabbcc";
        // other lengths go to parseColor unchanged.
        colorHex = "#" + StringUtils.repeat(colorHex.substring(1, 2), 2) + StringUtils.repeat(colorHex.substring(2, 3), 2) + StringUtils.repeat(colorHex.substring(3), 2)
      }
      Color.parseColor(colorHex)
    } catch (e: Exception) {
      // Parse failures are logged and turned into null, so the calling extension uses its resource
      // fallback instead of crashing.
      Timber.e(e, "Can't parse color: %s", colorHex)
      null
    }
  }
  return null
}
