/*
 * Binds a list of offline courses into RecyclerView rows, each showing the course title and a
 * status line, and sends every row tap or overflow-menu choice to one listener as a Course plus
 * Action pair. Each bind captures the course at that position in fresh click handlers, so
 * rebinding a recycled row replaces its handlers. setCourses only swaps the list reference and
 * calls no notify method, so rows change only when a notify call is made separately.
 */
package com.teldelor.exceed.ui.main.offline

import android.content.Context
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.teldelor.exceed.R
import com.teldelor.exceed.data.offline.room.Course

class OfflineCoursesAdapter(private var courses: List<Course>) : RecyclerView.Adapter<OfflineCoursesAdapter.ViewHolder> () {

    /**
     * While this is null, taps and menu choices are silently dropped, because every call goes
     * through a safe invoke.
     */
    var listener: ((Course, Action) -> Unit)? = null

    enum class Action {
        CLICK, DELETE, SYNC
    }

    class ViewHolder(internal val view: View) : RecyclerView.ViewHolder(view) {
        internal val vTitle: TextView = view.findViewById<TextView>(R.id.vCourseTitle)
        internal val vMoreButton: ImageButton = view.findViewById<ImageButton>(R.id.vMoreButton)
        internal val vLastSynced: TextView = view.findViewById<TextView>(R.id.vCourseLastSynced)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.offline_catalog_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val course = courses[position]
        holder.vTitle.text = course.title
        holder.view.setOnClickListener {
            listener?.invoke(course, Action.CLICK)
        }

        // The text is built for every status but used only when the course is ready; with both
        // resolutions set to a day, the result has day-level wording such as "Yesterday" rather
        // than minutes.
        val lastSyncedTxt = DateUtils.getRelativeDateTimeString(
                holder.vLastSynced.context, course.lastSynced,
                DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE
        )

        // status: 0 downloading, 1 syncing, 2 sync failed, 3 ready
        holder.vLastSynced.text = when(course.status) {
            Course.STATUS_DOWNLOADING -> holder.vLastSynced.context.getString(R.string.offline_course_status_downloading)
            Course.STATUS_SYNCING -> holder.vLastSynced.context.getString(R.string.offline_course_status_syncing)
            // Only the ready status puts the relative sync time into its format string.
            Course.STATUS_READY -> holder.vLastSynced.context.getString(R.string.offline_course_status_ready, lastSyncedTxt)
            // Any status outside these four constants leaves the status line empty.
            Course.STATUS_FAILED_SYNC -> holder.vLastSynced.context.getString(R.string.offline_course_status_sync_failed)
            else -> ""
        }

        // A new popup is built on each tap, so menu visibility is set up again every time.
        holder.vMoreButton.setOnClickListener { view ->
            val popup = PopupMenu(view.context, view)
            // Clearing first keeps the inflated items from stacking on whatever the menu already
            // holds.
            popup.menu.clear()
            popup.menuInflater.inflate(R.menu.download, popup.menu)
            // The shared download menu is reused here, with its download item hidden and its sync
            // item shown for courses that are already stored.
            popup.menu.findItem(R.id.menu_download).isVisible = false
            popup.menu.findItem(R.id.menu_sync_state).isVisible = true
            popup.show()
            // The handler is attached after show but before any item can be picked; other item ids
            // do nothing, and returning false marks the click as not consumed.
            popup.setOnMenuItemClickListener { item ->
                when(item.itemId) {
                    R.id.menu_download_delete -> listener?.invoke(course, Action.DELETE)
                    R.id.menu_sync_state -> listener?.invoke(course, Action.SYNC)
                }
                false
            }
        }


    }

    override fun getItemCount(): Int {
        return courses.size
    }

    /**
     * Callers must notify the adapter after this, since the old rows stay on screen until then.
     */
    fun setCourses(courses: List<Course>) {
        this.courses = courses
    }

}
