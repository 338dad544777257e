package com.mg.smplan;

import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

/**
 * One checked-change listener shared by several targets; kind selects both the cast of target and
 * the behaviour.
 */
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

            // Only these five ids map to snooze slots 0 to 4; other ids leave index at -1 and are
            // ignored.
            switch (cb.getId())
            {
               default:
                  break;
               case R.id.fifteenminutes:
                  index = 0;
                  break;
               case R.id.timeBigAt:
                  index = 1;
                  break;
               case R.id.timeBigAfterX:
                  index = 2;
                  break;
               case R.id.currentDate:
                  index = 3;
                  break;
               case R.id.specialAlarm:
                  index = 4;
                  break;
            }

            if (index >= 0)
            {
               fragment.selected.set(index, checked ? 1 : 0);
               // The label is reformatted only when a base timestamp and names exist, using the
               // step and offset for that slot.
               if (fragment.timeStamp != 0 && fragment.names != null)
               {
                  CheckableDialogFragment.formatCheckLabel(cb, AlarmUtils.nextRecurrence(fragment.timeStamp, new int[]{
                          AlarmUtils.defaultSnoozeSteps[index], AlarmUtils.snoozeOffsets[index]}), fragment.names[index], true);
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
            OptionToggleHolder holder = (OptionToggleHolder) target;
            // Checking hides the main and detail views but keeps their space, and shows the
            // checked view.
            int visibility = checked ? View.INVISIBLE : View.VISIBLE;
            holder.mainView.setVisibility(visibility);
            holder.detailView.setVisibility(visibility);
            holder.checkedView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            break;

         // Any other kind forwards the event to the chip's own listener, if one is set.
         default:
            Chip chip = (Chip) target;
            CompoundButton.OnCheckedChangeListener listener_ = chip.q;
            if (listener_ != null)
            {
               listener_.onCheckedChanged(cb, checked);
            }
            break;
      }
   }
}
