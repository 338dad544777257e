/*
 * Serves both as the task list's selection action mode and as a picker callback of the main
 * screen. onCreateActionMode inflates and tints the menu and flags the activity, and
 * onPrepareActionMode trims items by list type. onActionItemClicked maps the clicked item to a
 * bulk-action type and counts the tasks it affects. It then opens a confirmation dialog whose
 * ModeCallback finishes the mode on confirm. onDestroyActionMode clears the adapter's selection
 * and redraws those rows. The picker callbacks treat target as the MainActivity.
 */
package com.google.android.material.internal

import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.view.ActionMode

import com.mg.smplan.TaskUtils
import com.mg.smplan.BaseActivity
import com.mg.smplan.MainActivity
import com.mg.smplan.PickerCallback
import com.mg.smplan.R
import com.mg.smplan.TaskListFragment
import com.mg.smplan.TodoQueryBuilder

/**
 * Each override casts target to a different type, so an instance works only for the callback
 * matching the object it was built with; any other pairing throws ClassCastException.
 */
class TaskSelectionCallback : PickerCallback, ActionMode.Callback {
    /**
     * This is a TaskListFragment for the action-mode methods and a MainActivity for the picker
     * methods. The no-argument constructor leaves it null until it is set.
     */
    @JvmField
    var target: Any? = null

    constructor(target: Any?) {
        this.target = target
    }

    constructor()

    override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId
        // namePrefix stays empty except for type 6. rc is subtracted from the selection size to
        // build the fallback message and stays 0 unless type 6, 7 or 8 sets it.
        var namePrefix = ""
        var rc = 0
        val fragment = target as TaskListFragment
        val actionTitle: String
        val type: Int
        // Four fixed items map to types 0, 8, 6 and 7, and the two items for 8 and 6 share one
        // title.
        if (itemId == R.id.action_restore) {
            actionTitle = fragment.resources.getString(2131886196)
            type = 0
        } else if (itemId == 2131296705) {
            actionTitle = fragment.resources.getString(2131886214)
            type = 8
        } else if (itemId == 2131296704) {
            actionTitle = fragment.resources.getString(2131886214)
            type = 6
        } else if (itemId == 2131297127) {
            actionTitle = fragment.resources.getString(2131886649)
            type = 7
        } else {
            if (itemId == R.id.action_ask) {
                // With asking disabled, nothing is stored and no dialog opens; false is returned
                // either way.
                if (!TaskUtils.askDisabled) {
                    val tasks = fragment.adapter.getSelectedPositions()
                    val host = fragment.host
                    val whereReverse = TaskListFragment.buildIdSelection(fragment, tasks as ArrayList<Int>)
                    val selected = tasks.size
                    val activity = host as MainActivity
                    // The activity keeps the id selection and count because the confirm dialog
                    // answers after this method has returned.
                    activity.pendingAskWhere = whereReverse
                    activity.pendingAskCount = selected
                    activity.pendingActionMode = mode
                    activity.showConfirmDialog(activity, activity.getString(2131886277), 0, true, true, false, false)
                }
                // The action mode is stored on the activity instead of being finished here.
                return false
            }
            // Copy returns at once and leaves the mode open. Its ModeCallback, of type 15,
            // finishes the mode only if onConfirmed is called.
            if (itemId == R.id.action_copy) {
                val tasks = fragment.adapter.getSelectedPositions()
                TaskUtils.showCopyDialog(
                    fragment.context,
                    TaskListFragment.buildIdSelection(fragment, tasks as ArrayList<Int>),
                    null,
                    ModeCallback(this, mode, 15)
                )
                return true
            }
            // Any other item passes its own id as the type code, with an empty title.
            type = menuItem.itemId
            actionTitle = ""
        }

        val tasks = fragment.adapter.getSelectedPositions()
        // This starts as the id selection of the selected rows and gains an _st condition below
        // for types 6, 7 and 8.
        var currentWhere = TaskListFragment.buildIdSelection(fragment, tasks as ArrayList<Int>)
        val moveMessage: SpannableString?

        if (type == 6) {
            // A null or 0 _en_t counts as no end date; otherwise the end must be at or after the
            // current time to count as open.
            val counts = arrayOfNulls<String>(2)
            // repeating tasks that are still open, minus the collapsed ones
            rc = TodoQueryBuilder.countTodos(
                fragment.requireActivity().applicationContext,
                StringBuilder(currentWhere).append(" and _st=0 and IFNULL(_rept,'')!=''  and ")
                    .append("( ifnull(_en_t,0)=0 or _en_t>=" + System.currentTimeMillis() + " )").toString()
            ) - fragment.adapter.collapsedPositions.size()
            val wrapped = arrayOfNulls<String>(2)
            val postponedLabel = fragment.resources.getString(2131886583)
            wrapped[0] = postponedLabel
            val context = fragment.context
            wrapped[1] = actionTitle.trim { it <= ' ' } + ": "
            counts[0] = rc.toString() + " " + fragment.resources.getString(2131886628)
            // With 5 selected and 3 open repeating tasks, the counts read "3" and "2".
            counts[1] = Math.abs(tasks.size - rc).toString() + " " + fragment.resources.getString(2131886628)
            // Builds a two-part message: each wrapped label is paired with its count and with one
            // resource id per part.
            moveMessage = TaskUtils.createSpannableString(
                context,
                wrapped,
                counts,
                intArrayOf(2131230967, 2131230925)
            )
            namePrefix = postponedLabel + " + "
        } else {
            moveMessage = null
        }

        if (type == 7 || type == 8 || type == 6) {
            // Type 7 counts tasks with _st=1, while types 6 and 8 count tasks with _st=0.
            currentWhere = StringBuilder(currentWhere).append(" and _st=").append(if (type == 7) "1" else "0").toString()
            // For type 6 this overwrites the rc found above, but type 6 already has moveMessage,
            // so its fallback message is never built.
            val count = TodoQueryBuilder.countTodos(
                fragment.requireActivity().applicationContext,
                currentWhere
            )
            // When nothing matches, a toast and a refresh replace the confirmation, and the action
            // mode stays open.
            if (count == 0) {
                Toast.makeText(
                    fragment.context,
                    fragment.getString(2131886485) + " " +
                            if (type == 7) fragment.getString(2131886627) else fragment.getString(2131886625),
                    Toast.LENGTH_LONG
                )
                    .show()
                (fragment.host as MainActivity).refreshList()
                return true
            }
            // With 5 selected and 3 matching, rc is 2, so the fallback message shows abs(5 - 2) =
            // 3.
            rc = Math.abs(tasks.size - count)
        }

        val activity = fragment.requireActivity()
        // The callback carries this, the mode and the type, so the confirmation can act on them
        // later.
        val callback = ModeCallback(this, mode, type)
        // The title is null for type 6, whose message names both parts. The other types pass
        // namePrefix plus the title, which is just the title, since namePrefix is empty off type
        // 6. When no moveMessage exists, the fallback shows abs(selected - rc): restoring 4
        // selected rows, with rc 0, reads 4.
        TaskUtils.showActionDialog(
            activity,
            callback,
            type,
            if (type == 6) null else namePrefix + actionTitle,
            moveMessage
                ?: TaskUtils.createSpannableString(
                    fragment.context,
                    arrayOf(actionTitle + " : "),
                    arrayOf(
                        Math.abs(tasks.size - rc).toString() + " " + fragment.resources.getString(2131886628)
                    ),
                    null
                ),
            null,
            currentWhere,
            true
        )

        // Types 0, 6, 7 and 8 leave the mode open, since the callback holds it; every other type
        // finishes it at once.
        if (type != 0 && type != 8 && type != 6 && type != 7) mode.finish()
        return true
    }

    /**
     * As a picker callback, target is the MainActivity. It shows a long toast and sets
     * refreshControl's refreshing flag to false.
     */
    override fun onConfirmed() {
        val activity: BaseActivity = target as MainActivity
        Toast.makeText(activity, 2131886533, Toast.LENGTH_LONG).show()
        activity.refreshControl.isRefreshing = false
    }

    override fun onDismissed() {
    }

    /**
     * A reset refreshes the list only when TaskUtils.listMode is 1; otherwise it does nothing.
     */
    override fun onReset() {
        if (TaskUtils.listMode == 1) {
            (target as MainActivity).refreshList()
        }
    }

    /**
     * The menu is inflated before tinting, so the tint reaches every item, and returning true lets
     * the mode start.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(2131623940, menu)
        val fragment = target as TaskListFragment
        // This throws when the fragment has no activity, before the activity flag below can be
        // set.
        fragment.requireActivity()
        // Styling is skipped when the host is not a BaseActivity, but the action mode is still
        // flagged active; onDestroyActionMode() clears that flag.
        if (fragment.requireActivity() is BaseActivity) {
            (fragment.requireActivity() as BaseActivity).tintMenuItems(menu, 6, 2)
        }
        (fragment.host as MainActivity).setActionModeActive(true)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        val fragment = target as TaskListFragment
        // Skipped while the fragment is detached, since requireContext would throw.
        if (fragment.context != null && fragment.isAdded) {
            menu.findItem(R.id.action_restore).setIcon(TaskUtils.getTintedDrawable(2131230945, fragment.requireContext(), -1))
            menu.findItem(R.id.action_copy).setIcon(TaskUtils.getTintedDrawable(2131230947, fragment.requireContext(), -1))
            if (TaskUtils.askDisabled) menu.removeItem(R.id.action_ask)
            // Unless showAllActions is set, list type 6 hides one set of items and every other
            // list hides a different one.
            if (!fragment.showAllActions) {
                if (MainActivity.currentListType == 6) {
                    menu.removeItem(2131296704)
                    menu.removeItem(2131296705)
                } else {
                    menu.removeItem(2131297127)
                }
            }
        }
        // Returning false here does not undo the icon and item changes made above.
        return false
    }

    override fun onCanceled() {
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        val fragment = target as TaskListFragment
        // The selection is cleared only while the fragment is attached and has an adapter.
        if (fragment.adapter != null && fragment.isAdded) {
            val adapter = fragment.adapter
            // Positions are read before the clear, because the loop needs the rows that were
            // selected.
            val tasks = adapter.getSelectedPositions()
            // Both the selected and the collapsed sets are emptied, so the next mode starts with
            // no selection and no collapsed count.
            adapter.selectedPositions.clear()
            adapter.collapsedPositions.clear()
            @Suppress("UNCHECKED_CAST")
            for (position in tasks as ArrayList<Int>) {
                // Each row that was selected is redrawn so it loses its selected look.
                adapter.notifyItemChanged(position)
            }
        }

        // actionMode is cleared even if the fragment is detached; only the activity flag depends
        // on isAdded.
        fragment.actionMode = null
        if (fragment.host != null && fragment.isAdded) {
            (fragment.host as MainActivity).setActionModeActive(false)
        }
    }

    /**
     * Told when the confirmation or copy dialog of a bulk action is done: a confirmed action
     * ends the action mode that was left open for it.
     */
    class ModeCallback(@JvmField val helper: TaskSelectionCallback, @JvmField val mode: ActionMode, @JvmField val type: Int) : PickerCallback {
        /**
         * Only a confirmation ends the mode. A dismiss, reset or cancel leaves it open, and the
         * rows stay selected.
         */
        override fun onConfirmed() {
            mode.finish()
        }

        override fun onDismissed() {
        }

        override fun onReset() {
        }

        override fun onCanceled() {
        }
    }
}
