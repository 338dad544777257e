package com.mg.smplan;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Locale;

/**
 * Toggles a category on click; turning it off while it has alarms asks for confirmation first.
 */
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
      SwitchMaterial toggle = holder.SWITCH;
      // A tap on the menu button keeps the switch state; any other tap flips it first.
      if (view.getId() != R.id.menuButton)
      {
         toggle.setChecked(!toggle.isChecked());
      }
      View rv = this.view;

      if (toggle.isChecked())
      {
         Context context = rv.getContext();
         // Enabling updates both the helper and the provider row, then opens the category.
         AlarmUtils.setCategoryEnabled(1, holder.categoryId, context);
         int categoryId = (int) holder.categoryId;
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
         // The tag is the alarm count bound by the adapter; it must be an Integer or the unboxing
         // fails.
         int count = (Integer) toggle.getTag();

         // With no alarms the category is disabled right away, without a dialog.
         if (count <= 0)
         {
            Context context = rv.getContext();
            AlarmUtils.setCategoryEnabled(0, holder.categoryId, context);
            int catId = (int) holder.categoryId;
            ((CatListActivity) host).disableCategory(catId);
         }
         else
         {
            StringBuilder bld = new StringBuilder();
            bld.append("category=").append(holder.categoryId).append(" and ");
            // The filter is the category id AND-ed with the alarm query in parentheses.
            String query = TextJoiner.AppUtils.join(bld.append("("),
                    AlarmUtils.buildAlarmQuery(System.currentTimeMillis(),true,false), ")");
            dialogs.AlertBuilder dlg = new dialogs.AlertBuilder(rv.getContext(), R.style.AlertDialogTheme);
            {
               androidx.appcompat.app.h_2 dial = (androidx.appcompat.app.h_2) dlg.params;
               dial.n = true;
               dial.o = new CancelDispatcher(holder, 0);
               dlg.setNegativeButton(android.R.string.no, new DialogClickHandler(holder, 1));
               bld = new StringBuilder();
               bld.append(" ").append(rv.getContext().getString(R.string.tasks)).append(": ").append(count);
               String tasksText = bld.toString();
               dlg.setPositiveButton(rv.getContext().getString(R.string.are_you_sure_disable_category) + " " + count, new ConfirmClickListener2(holder,rv,host,tasksText,query));
               // list the alarms that will be affected by disabling the category
               dial.z = rv.getContext().getContentResolver()
                       .query(AppContProvider.ALARMS_URI,
                       new String[]{"_id",
                       "(case when length(summary)>103 then substr(summary,0,100)||'\u2026' else summary end ) ||'\n'||datetime(_alrm_t/1000,'unixepoch','localtime')||'   '||(case when _alrm_t<"
                       + System.currentTimeMillis() + " then case when ifnull(_rept,'')!='' then upper('"
                       + rv.getContext().getString(2131886583).replace(":", "") + "') else upper('"
                       + rv.getContext().getString(2131886293).replace(":", "") + "') end else '' end) as summary"}, query,
                       null, "_id ASC");
               dial.A = "summary";
               dial.s = null;
               dial.e = "(" + rv.getContext().getString(R.string.confirm_disable_category).toUpperCase(Locale.getDefault()) + ")" + tasksText;
               dial.c = R.drawable.category_black;
            }
            {
               Dialog dialog = dlg.create();
               dialog.setCanceledOnTouchOutside(true);
               dialog.show();
            }
         }
      }
   }
}
