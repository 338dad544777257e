package com.google.android.material.internal

import P.J0_2
import P.x_2

import Q.u_2

import android.os.SystemClock
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.H0_2
import androidx.appcompat.widget.b1_2
import androidx.lifecycle.T_2
import androidx.lifecycle.W_2
import androidx.profileinstaller.ProfileInstallReceiver

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.behavior.SwipeDismissBehavior
import com.mg.smplan.AlarmUtils
import com.mg.smplan.BaseActivity
import com.mg.smplan.CatSelectorActivity
import com.mg.smplan.MainActivity
import com.mg.smplan.OnQueryTextListener
import com.mg.smplan.R
import com.mg.smplan.TaskListFragment
import com.mg.smplan.TodoQueryBuilder

import java.io.Serializable
import java.util.Objects

import kotlin.coroutines.coroutineContext

/**
 * Each override casts target to a different type, so an instance works only for the callback
 * matching the object it was built with; any other pairing throws ClassCastException.
 */
class b_2 : b1_2, OnQueryTextListener, k.a_2, W_2,
    H0_2, x_2, u_2,
    r0.c_2 {
    @JvmField
    var target: Any? = null

    constructor(target: Any?) {
        this.target = target
    }

    constructor()

    /**
     * This always throws, because view models have to be built through i() with creation extras.
     */
    override fun a(modelClass: Class<*>?): T_2 {
        throw UnsupportedOperationException(
            "Factory.create(String) is unsupported.  This Factory requires "
                    + "`CreationExtras` to be passed into `create` method."
        )
    }

    override fun b(mode: k.b_2, menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId
        var namePrefix = ""
        var rc = 0
        val fragment = target as TaskListFragment
        val actionTitle: String
        val type: Int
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
                if (!AlarmUtils.askDisabled) {
                    val tasks = fragment.adapter.getSelectedPositions()
                    val host = fragment.host
                    val whereReverse = TaskListFragment.buildSelectionWhere(fragment, tasks)
                    val selected = tasks.size
                    val activity = host as MainActivity
                    activity.pendingAskWhere = whereReverse
                    activity.pendingAskCount = selected
                    activity.pendingActionMode = mode
                    activity.showConfirmDialog(activity, activity.getString(2131886277), 0, true, true, false, false)
                }
                // The action mode is stored on the activity instead of being finished here.
                return false
            }
            if (itemId == R.id.action_copy) {
                val tasks = fragment.adapter.getSelectedPositions()
                AlarmUtils.showCopyDialog(
                    fragment.context,
                    TaskListFragment.buildSelectionWhere(fragment, tasks),
                    null,
                    T.d_2(this, 15)
                )
                return true
            }
            // Any other item passes its own id as the type code, with an empty title.
            type = menuItem.itemId
            actionTitle = ""
        }

        val tasks = fragment.adapter.getSelectedPositions()
        var currentWhere = TaskListFragment.buildSelectionWhere(fragment, tasks)
        val moveMessage: SpannableString?

        if (type == 6) {
            val counts = arrayOfNulls<String>(2)
            // repeating tasks that are still open, minus the collapsed ones
            rc = TodoQueryBuilder.countTasks(
                fragment.requireActivity().applicationContext,
                v.e_2.b(currentWhere, " and _st=0 and IFNULL(_rept,'')!=''  and ")
                    .append("( ifnull(_en_t,0)=0 or _en_t>=" + System.currentTimeMillis() + " )").toString()
            ) - fragment.adapter.collapsedPositions.size
            val wrapped = arrayOfNulls<String>(2)
            val postponedLabel = fragment.resources.getString(2131886583)
            wrapped[0] = postponedLabel
            val context = fragment.context
            wrapped[1] = actionTitle.trim { it <= ' ' } + ": "
            counts[0] = rc.toString() + " " + fragment.resources.getString(2131886628)
            // With 5 selected and 3 open repeating tasks, the counts read "3" and "2".
            counts[1] = Math.abs(tasks.size - rc).toString() + " " + fragment.resources.getString(2131886628)
            moveMessage = AlarmUtils.buildSpannedMessage(
                context,
                wrapped,
                counts,
                intArrayOf(2131230967, 2131230925)
            )
            namePrefix = com.google.android.gms.internal.ads.l_2.f(postponedLabel, " + ")
        } else {
            moveMessage = null
        }

        if (type == 7 || type == 8 || type == 6) {
            // Type 7 counts tasks with _st=1, while types 6 and 8 count tasks with _st=0.
            currentWhere = v.e_2.b(currentWhere, " and _st=").append(if (type == 7) "1" else "0").toString()
            val count = TodoQueryBuilder.countTasks(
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
        val callback = G.d_2()
        callback.k = this
        callback.j = mode
        callback.i = type
        AlarmUtils.showActionConfirm(
            activity,
            callback,
            type,
            if (type == 6) null else com.google.android.gms.internal.ads.l_2.f(namePrefix, actionTitle),
            moveMessage
                ?: AlarmUtils.buildSpannedMessage(
                    fragment.context,
                    arrayOf(com.google.android.gms.internal.ads.l_2.f(actionTitle, " : ")),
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
        if (type != 0 && type != 8 && type != 6 && type != 7) mode.a()
        return true
    }

    override fun c(dismissView: View): Boolean {
        val behavior = target as SwipeDismissBehavior<*>
        if (behavior.s(dismissView)) {
            val isRtl = dismissView.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val direction = behavior.e

            // A start-to-end swipe under RTL or an end-to-start swipe under LTR both move the view
            // left.
            val dismissToLeft =
                (direction == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && isRtl) ||
                        (direction == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !isRtl)

            // The view is pushed a full width toward the dismiss side and hidden before the
            // listener is told.
            val originalOffset: Int = if (dismissToLeft) -dismissView.width else dismissView.width

            dismissView.offsetLeftAndRight(originalOffset)
            dismissView.alpha = 0f
            val listener = behavior.b
            listener?.a(dismissView)
            return true
        }
        return false
    }

    override fun d() {
        val activity: BaseActivity = target as MainActivity
        Toast.makeText(activity, 2131886533, Toast.LENGTH_LONG).show()
        activity.refreshControl.c(false)
    }

    override fun e() {
    }

    override fun f(resultCode: Int, resultObj: Serializable?) {
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            val error = resultObj as Throwable?
        }
        (target as ProfileInstallReceiver).setResultCode(resultCode)
    }

    /**
     * This cancels only the navigation that m() posted with navId as its token.
     */
    override fun g(navId: l.j_2?, destinationId: l.l_2?) {
        (target as l.d_2).o.removeCallbacksAndMessages(navId)
    }

    override fun h() {
        if (AlarmUtils.listMode == 1) {
            (target as MainActivity).refreshList()
        }
    }

    override fun i(modelClass: Class<*>, extras: i0.c_2?): T_2 {
        val initializers = target as Array<i0.d_2>
        var viewModel: T_2? = null
        // Every initializer is scanned, so the last match wins; a match whose result is not T_2
        // counts as none.
        for (initializer in initializers) {
            if (initializer.a == modelClass) {
                viewModel = initializer.b.c(extras) as? T_2
            }
        }
        if (viewModel == null) {
            throw IllegalArgumentException("No initializer set for given class " + modelClass.name)
        }
        return viewModel
    }

    override fun j(mode: k.b_2, menu: l.j_2): Boolean {
        mode.d().inflate(2131623940, menu)
        val fragment = target as TaskListFragment
        fragment.requireActivity()
        // Styling is skipped when the host is not a BaseActivity, but the action mode is still
        // flagged active; p() clears that flag.
        if (fragment.requireActivity() is BaseActivity) {
            (fragment.requireActivity() as BaseActivity).styleMenu(menu, 6, 2)
        }
        (fragment.host as MainActivity).setActionModeActive(true)
        return true
    }

    override fun k(newText: String?) {
        val activity = target as CatSelectorActivity
        val view = activity.selectionView
        // Only the first non-blank query saves and clears the selection, because the view is
        // disabled after it. filter runs for every query, including null.
        if (view != null && view.isEnabled && newText != null && newText.trim { it <= ' ' }.length > 0) {
            activity.selectionView.isEnabled = false
            activity.lastSelectedPosition = activity.selectedPosition
            activity.selectedPosition = -1
        }
        activity.filter(newText, false)
    }

    override fun l(mode: k.b_2, menu: Menu): Boolean {
        val fragment = target as TaskListFragment
        if (fragment.context != null && fragment.isAdded) {
            menu.findItem(R.id.action_restore).setIcon(AlarmUtils.getTintedDrawable(2131230945, fragment.requireContext(), -1))
            menu.findItem(R.id.action_copy).setIcon(AlarmUtils.getTintedDrawable(2131230947, fragment.requireContext(), -1))
            if (AlarmUtils.askDisabled) menu.removeItem(R.id.action_ask)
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

    override fun m(navId: l.j_2?, destinationId: l.l_2?) {
        val popup = target as l.d_2
        // Every pending navigation is cancelled first, so only the newest hover can fire.
        popup.o.removeCallbacksAndMessages(null)

        val showingMenus = popup.q
        val size = showingMenus.size
        var current = 0
        while (true) {
            if (current >= size) {
                current = -1
                break
            }
            if (navId === (showingMenus[current] as l.c_2).b) {
                break
            }
            current++
        }

        // A menu that is no longer showing schedules nothing.
        if (current == -1) {
            return
        }

        val next = current + 1
        // The hovered menu may be the last one showing, in which case the next info is null.
        val nextInfo = if (next < showingMenus.size) showingMenus[next] as l.c_2 else null

        val pendingNavigation = R0.p_2(this, nextInfo, destinationId, navId, 1)

        // tagged with the hovered menu so that g() can cancel it
        val time = SystemClock.uptimeMillis() + 200L

        popup.o.postAtTime(pendingNavigation, navId, time)
    }

    override fun n(v: View, insets: J0_2): J0_2 {
        val appBar = target as AppBarLayout
        val newInsets =
            if (appBar.fitsSystemWindows) insets else null
        if (!Objects.equals(appBar.o, newInsets)) {
            appBar.o = newInsets
            val hasTopInset: Boolean =
                appBar.E != null && appBar.topInset > 0
            appBar.setWillNotDraw(!hasTopInset)
            appBar.requestLayout()
        }
        // The insets are returned unconsumed, so other views still receive them.
        return insets
    }

    override fun o() {
        (target as CatSelectorActivity).searchView.clearFocus()
    }

    override fun onCanceled() {
    }

    override fun p(mode: k.b_2) {
        val fragment = target as TaskListFragment
        if (fragment.adapter != null && fragment.isAdded) {
            val adapter = fragment.adapter
            // Positions are read before the clear, because the loop needs the rows that were
            // selected.
            val tasks = adapter.getSelectedPositions()
            adapter.selectedPositions.clear()
            adapter.collapsedPositions.clear()
            @Suppress("UNCHECKED_CAST")
            for (position in tasks as ArrayList<Int>) {
                adapter.a.c(position, 1, null)
            }
        }

        // actionMode is cleared even if the fragment is detached; only the activity flag depends
        // on isAdded.
        fragment.actionMode = null
        if (fragment.host != null && fragment.isAdded) {
            (fragment.host as MainActivity).setActionModeActive(false)
        }
    }

    // Runs the stored block against a safe collector wrapping the given one.
    suspend fun q(collector: v2.b_2) {
        val safeCollector = w2.h_2(collector, coroutineContext)
        try {
            @Suppress("UNCHECKED_CAST")
            (target as suspend (w2.h_2) -> Unit).invoke(safeCollector)
        } finally {
            // The release runs even when the block throws or is cancelled.
            safeCollector.releaseIntercepted()
        }
    }
}
