/*
 * Handles taps on a category row, its switch or its menu button and applies the new enabled state.
 * Enabling writes the flag through TaskUtils and a direct provider update, shows a toast and opens
 * the category. Disabling goes straight through when the switch's tag count is zero or less;
 * otherwise it builds a where clause for the category's alarms and shows a confirmation dialog
 * listing them, with ConfirmClickListener2 doing the work on confirm and CancelDispatcher and
 * DialogClickHandler handling cancel and no. host is cast to CatListActivity, so it must be one.
 */
package com.mg.smplan;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Locale;

public final class CategoryToggleClickListener implements View.OnClickListener
{
   public final TaskViewHolder holder;

   public final View view;

   public final TaskActionCallback host;

   public CategoryToggleClickListener(TaskViewHolder holder, View view, final TaskActionCallback host)
   {
      super();
      this.holder = holder;
      this.view = view;
      this.host = host;
   }

   @Override
   public void onClick(View view)
   {
      SwitchMaterial toggle = holder.completeSwitch;
      // A tap on the switch itself (which has already flipped) or on the menu button keeps the
      // switch state; any other tap flips it first.
      if (view != toggle && view.getId() != R.id.menuButton)
      {
         toggle.setChecked(!toggle.isChecked());
      }
      View rv = this.view;

      if (toggle.isChecked())
      {
         Context context = rv.getContext();
         TaskUtils.setCategoryEnabled(1, holder.getItemId(), context);
         // The provider's category URI takes an int, so the long item id is narrowed here.
         int categoryId = (int) holder.getItemId();
         CatListActivity activity = (CatListActivity) host;
         ContentResolver resolver = activity.getContentResolver();
         Uri uri = AppContProvider.categoryUri(categoryId);
         ContentValues values = new ContentValues();
         values.put("_c_enbl", Integer.valueOf(1));
         resolver.update(uri, values, null, null);
         {
            Toast toast = Toast.makeText(activity, R.string.cat_activated_toast, Toast.LENGTH_SHORT);
            toast.show();
         }
         CatListActivity.launchCategory(activity, categoryId);
      }
      else
      {
         // The tag is the a_cnt value CategoryAdapter stored on the switch; it must be an Integer
         // or this cast fails.
         int count = (Integer) toggle.getTag();

         if (count <= 0)
         {
            Context context = rv.getContext();
            TaskUtils.setCategoryEnabled(0, holder.getItemId(), context);
            int catId = (int) holder.getItemId();
            ((CatListActivity) host).disableCategory(catId);
         }
         else
         {
            StringBuilder bld = new StringBuilder();
            // Example: item id 12 gives "category=12 and (<alarm condition>)", the same clause
            // later used for the listing and passed to the confirm handler.
            bld.append("category=").append(holder.getItemId()).append(" and ");
            String query = bld.append("(").append(
                    TaskUtils.buildAlarmQuery(System.currentTimeMillis(),true,false)).append(")").toString();
            AlertDialog.Builder dlg = new AlertDialog.Builder(rv.getContext(), R.style.AlertDialogTheme);
            {
               dlg.setCancelable(true);
               dlg.setOnCancelListener(new CancelDispatcher(holder, 0));
               dlg.setNegativeButton(android.R.string.no, new DialogClickHandler(holder, 1));
               bld = new StringBuilder();
               bld.append(" ").append(rv.getContext().getString(R.string.tasks)).append(": ").append(count);
               String tasksText = bld.toString();
               // The positive button text ends with the count so the user sees how many tasks the
               // action touches.
               dlg.setPositiveButton(rv.getContext().getString(R.string.are_you_sure_disable_category) + " " + count, new ConfirmClickListener2(holder,rv,host,tasksText,query));
               // list the alarms that will be affected by disabling the category
               dlg.setCursor(rv.getContext().getContentResolver()
                       .query(AppContProvider.baseUri,
                       new String[]{"_id",
                       "(case when length(summary)>103 then substr(summary,0,100)||'\u2026' else summary end ) ||'\n'||datetime(_alrm_t/1000,'unixepoch','localtime')||'   '||(case when _alrm_t<"
                       + System.currentTimeMillis() + " then case when ifnull(_rept,'')!='' then upper('"
                       + rv.getContext().getString(2131886583).replace(":", "") + "') else upper('"
                       + rv.getContext().getString(2131886293).replace(":", "") + "') end else '' end) as summary"}, query,
                       null, "_id ASC"), null, "summary");
               dlg.setTitle("(" + rv.getContext().getString(R.string.confirm_disable_category).toUpperCase(Locale.getDefault()) + ")" + tasksText);
               dlg.setIcon(R.drawable.category_black);
            }
            {
               Dialog dialog = dlg.create();
               // Touching outside the dialog cancels it, which runs the CancelDispatcher given
               // above.
               dialog.setCanceledOnTouchOutside(true);
               dialog.show();
            }
         }
      }
   }
}
