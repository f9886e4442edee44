package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.hide() {
    this.visibility = View.GONE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

/**
 * When hidden, the view is GONE unless isInvisibleEnabled keeps its space with INVISIBLE.
 */
fun View.setVisible(isVisible: Boolean, isInvisibleEnabled: Boolean = false) {
    if (isVisible) {
        this.show()
    } else {
        if (isInvisibleEnabled) {
            this.invisible()
        } else {
            this.hide()
        }
    }
}

fun View.isKeyboardShown(): Boolean {
    val r = Rect()
    rootView.getWindowVisibleDisplayFrame(r)
    // A gap of 250 pixels or more below the visible frame counts as a keyboard, as in
    // KeyboardUtils; a smaller one is a navigation bar or inset. For example, a root height of 2000
    // and a bottom of 1200 reports shown.
    return rootView.height - r.bottom >= 250
}

fun View.toBitmap(): Bitmap {
    val wrapContent = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    this.measure(wrapContent, wrapContent)
    val returnedBitmap = Bitmap.createBitmap(
            this.measuredWidth,
            this.measuredHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(returnedBitmap)
    // Layout follows measurement so that draw uses the measured size. A zero measured width or
    // height makes createBitmap throw.
    this.layout(0, 0, this.measuredWidth, this.measuredHeight)
    this.draw(canvas)
    return returnedBitmap
}
