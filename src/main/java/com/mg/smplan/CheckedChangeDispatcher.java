/*
 * One checked-change listener class serving three screens, chosen by kind, with target cast to the
 * matching owner. Kind 0 records snooze-option checkboxes in a CheckableDialogFragment and
 * relabels them with their next time, kind 1 shows or hides two labels on the widget configuration
 * screen, and kind 2 swaps the pickers and hint in a SnoozeDialogFragment. A kind paired with the
 * wrong target type fails at the cast.
 */
package com.mg.smplan;

import android.view.View;
import android.widget.CompoundButton;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener
{
   public final int kind;
   public final Object target;

   public CheckedChangeDispatcher(Object target, int kind)
   {
      super();
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void onCheckedChanged(CompoundButton cb, boolean checked)
   {
      switch (kind)
      {
         case +0:
         {
            CheckableDialogFragment fragment = (CheckableDialogFragment) target;
            int index = -1;

            int id = cb.getId();
            // Maps the five checkbox ids to indexes 0 to 4, shared by selected,
            // defaultSnoozeSteps, snoozeOffsets and names; any other id leaves index at -1 and
            // changes nothing.
            if (id == R.id.fifteenminutes)
               index = 0;
            else if (id == R.id.timeBigAt)
               index = 1;
            else if (id == R.id.timeBigAfterX)
               index = 2;
            else if (id == R.id.currentDate)
               index = 3;
            else if (id == R.id.specialAlarm)
               index = 4;

            if (index >= 0)
            {
               fragment.selected.set(index, checked ? 1 : 0);
               // Relabelling needs a non-zero timestamp and names; nextRecurrence gets the step
               // and offset pair for this index to compute the time shown.
               if (fragment.timeStamp != 0 && fragment.names != null)
               {
                  CheckableDialogFragment.formatCheckLabel(cb, TaskUtils.nextRecurrence(fragment.timeStamp, new int[]{
                          TaskUtils.defaultSnoozeSteps[index], TaskUtils.snoozeOffsets[index]}), fragment.names[index], true);
               }
            }
         }
         break;

         case +1:
            NewAppWidgetConfigureActivity activity = (NewAppWidgetConfigureActivity) target;
            activity.firstLabel.setVisibility(checked ? View.VISIBLE : View.GONE);
            activity.secondLabel.setVisibility(checked ? View.VISIBLE : View.GONE);
            break;

         case +2:
            SnoozeDialogFragment holder = (SnoozeDialogFragment) target;
            // Checking hides both pickers but keeps their space, and shows the hint in their
            // place.
            int visibility = checked ? View.INVISIBLE : View.VISIBLE;
            holder.amountPicker.setVisibility(visibility);
            holder.unitPicker.setVisibility(visibility);
            holder.hintText.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            break;

         // No other kind is used.
         default:
            break;
      }
   }
}
