/*
 * Handles taps on the alarm screen's controls (dismiss, expand or collapse of the text, cancel and
 * save), choosing the branch by the clicked view's id. It keeps the owning MyAlarmNotifActivity,
 * the notification's parcelable data and the expandable text and container it was built with. It
 * calls back into the activity to dismiss the alarm and to stop or restart its animation. The
 * expand toggle keeps its state in the text view's tag as an Integer, with 0 meaning collapsed.
 */
package com.mg.smplan;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

public final class ActionClickListener implements View.OnClickListener {
    public final MyAlarmNotifActivity activity;
    /**
     * True when the screen was opened from a snooze; the dismiss branch then opens no snooze
     * screen and only dismisses.
     */
    public final boolean fromSnooze;
    public final MyAlarmNotifActivity.NotificationData notification;
    public final TextView expandText;
    public final ViewGroup expandedContainer;

    public ActionClickListener(MyAlarmNotifActivity activity, boolean fromSnooze, MyAlarmNotifActivity.NotificationData notification, TextView expandText, ViewGroup expandedContainer) {
        this.activity = activity;
        this.fromSnooze = fromSnooze;
        this.notification = notification;
        this.expandText = expandText;
        this.expandedContainer = expandedContainer;
    }

    @Override
    public final void onClick(View v) {
        MyAlarmNotifActivity activity = this.activity;
        // Action code that save hands to ButtonListener.handleButtonAction unless the snooze rule
        // below swaps it for 6.
        int actionId = 8;

        // R ids are not constants, so the ids are told apart with if/else.
        int id = v.getId();
            if (id == R.id.dismissAlarm) {
                MyAlarmNotifActivity.NotificationData dismissNotification = this.notification;

                // Opens the snooze screen only when not already coming from snooze, the time is
                // not shown, and "alwz_shw_snz" is on (default true, as the settings switch shows).
                if (!this.fromSnooze && !dismissNotification.showTime && PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("alwz_shw_snz", true)) {
                    // The snooze screen gets the notification id unchanged here.
                    activity.startActivity(TaskNotification.createSnoozeIntent(activity, dismissNotification.notificationId));
                } else if (!this.fromSnooze && dismissNotification.showTime) {
                    // The id is always made negative, so 17 becomes -17 and -17 stays -17; the
                    // current snooze period and count travel along with a flag that lets the
                    // snooze be cancelled.
                    Intent intent = TaskNotification.createSnoozeIntent(activity, Math.abs(dismissNotification.notificationId) * -1);
                    intent.putExtra("com.mg.smplan.t_s_pr", dismissNotification.snoozeMinutes);
                    intent.putExtra("com.mg.smplan.t_s_cnt", dismissNotification.snoozeNumber);
                    intent.putExtra("com.mg.smplan.t_can_cncl_snz", true);
                    activity.startActivity(intent);
                }
                // Runs after any snooze screen is started, and alone when neither branch applies,
                // for example when fromSnooze is true.
                activity.dismissAlarm();
            }
            else if (id == R.id.showText) {
                // Tag 0 means collapsed, so this branch expands: up arrow, up to 4 lines and tag
                // 1.
                if ((Integer) this.expandText.getTag() == 0) {
                    int tintColor = androidx.core.content.ContextCompat.getColor(activity, R.color.constant_colorTint);
                    this.expandText.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, null,
                            TaskUtils.getTintedDrawable(R.drawable.ic_arrow_up_24dp, this.expandText.getContext(), tintColor)
                    );
                    this.expandText.setMaxLines(4);
                    this.expandText.setTag(1);
                    // counter caches the padding dimension, and 0 means not loaded yet, so the
                    // resource is read only on the first expand.
                    if (activity.counter == 0) {
                        activity.counter = activity.getResources().getDimensionPixelSize(R.dimen.expandable_text_padding);
                    }
                    this.expandText.setMinimumWidth(activity.counter);
                    // The extra controls are shown only for notifications not marked done; for
                    // done ones the container keeps its current visibility.
                    if (!this.notification.isDone) {
                        this.expandedContainer.setVisibility(View.VISIBLE);
                    }
                    // The animation stays stopped while the text is expanded, and collapsing
                    // starts it again.
                    activity.stopAnimation();
                } else {
                    if (!this.notification.isDone) {
                        this.expandedContainer.setVisibility(View.GONE);
                    }
                    // Undoes the minimum width set from counter when expanding.
                    this.expandText.setMinimumWidth(0);
                    int tintColor2 = androidx.core.content.ContextCompat.getColor(activity, R.color.constant_colorTint);
                    this.expandText.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, null,
                            TaskUtils.getTintedDrawable(R.drawable.ic_arrow_down_24dp, this.expandText.getContext(), tintColor2)
                    );
                    this.expandText.setMaxLines(2);
                    this.expandText.setTag(0);
                    activity.startAnimation();
                }
            }
            else if (id == R.id.button_cancel) {
                if (!this.notification.isDone) {
                    // Sends action 6 and closes the screen; for a done notification nothing
                    // happens and the screen stays open.
                    ButtonListener.handleButtonAction(this.notification.notificationId, activity.getApplicationContext(), 6);
                    activity.dismissAlarm();
                }
            }
            else if (id == R.id.button_save) {
                if (!this.notification.isDone) {
                    int actionType;
                    // For example, showSnooze true with TaskUtils.isDismissAllowed false sends 6,
                    // the same code cancel uses; any other case sends 8.
                    if (this.notification.showSnooze && !TaskUtils.isDismissAllowed) {
                        actionType = 6;
                    } else {
                        actionType = actionId;
                    }
                    ButtonListener.handleButtonAction(this.notification.notificationId, activity.getApplicationContext(), actionType);
                    activity.dismissAlarm();
                }
            }
    }
}
