/*
 * Resolves a Screen's display label from its own label or a string resource.
 */
package com.teldelor.exceed.utils

import android.content.Context
import com.teldelor.exceed.data.model.Screen

fun Context.label(screen: Screen): String {
    val id = resources.getIdentifier(screen.id, "string", packageName)

    // getIdentifier returns 0 when no resource matches, which gives an empty label.
    return screen.label ?: if (id > 0) resources.getString(id) else ""
}
