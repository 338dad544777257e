/*
 * Binds each category row of the cursor into a TaskViewHolder card: subtitle, count badge, title
 * with search highlight, card colour, enabled styling and which of the edit icon, drag handle,
 * switch and menu show. Counts are also stored in view tags (a_cnt on the switch, tasks_count on
 * the card, cnt_dn on the badge), and CategoryToggleClickListener reads the switch tag to decide
 * whether disabling needs a confirmation. Label strings are resolved on first use and cached in
 * fields. pendingScrollId marks one row to animate the next time it is bound.
 */
package com.mg.smplan;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Locale;

public final class CategoryAdapter extends CategoryCursorAdapter
{
  /**
   * Chooses between the two row layouts in onCreateViewHolder.
   */
  public final boolean compact;
  public final TaskActionCallback listener;
  public final boolean editable;
  public final String emptyLabel;
   /**
    * Label fields start null and are filled once from resources on the first bind that needs them;
    * a non-empty searchQuery also hides the edit icon on every row.
    */
   public String searchQuery = null, emptyText = null, tasksLabel = null, remindersLabel = null;
  public final int normalColor; public final int tintColor, countColor; public final int highlightColor; public final int titleColor;

  public CategoryAdapter(Context context, TaskActionCallback listener, boolean compact, boolean editable)
  {
      super(ContextCompat.getColor(context,R.color.suggestions_background));
      normalColor = ContextCompat.getColor(context, R.color.color_for_checked_contains_items_category);
      tintColor = ContextCompat.getColor(context, R.color.suggestions_background);
      countColor = ContextCompat.getColor(context, R.color.category_contains_items_count);
      this.compact = compact;
      titleColor = TaskUtils.getMutedColor(context);
      this.editable = editable;
      this.listener = listener;
      emptyLabel = context.getString(R.string.default_list);
      highlightColor = Color.parseColor("#ff9100");
  }
  /**
   * Item id of a row to zoom in once when bound; only values above zero count, and it is reset to
   * -1 after use.
   */
  public long pendingScrollId = -1;

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
  {
      // Nothing is bound until the cursor is present and flagged as holding data.
      if (!hasData || cursor == null) return;
      if (!(holder instanceof TaskViewHolder)) return;
      final TaskViewHolder h = (TaskViewHolder) holder;
      final Cursor c = cursor;
      MaterialCardView card;
      TextView date = h.countView;
      SwitchMaterial bx = h.completeSwitch;
      h.tag = c.getString(c.getColumnIndexOrThrow("_c_clr"));
       // The switch tag holds a_cnt, which the toggle listener casts back to Integer as the number
       // of tasks affected by disabling.
       Integer anum = c.getInt(c.getColumnIndexOrThrow("a_cnt"));
                bx.setTag(anum);
      Integer tcount=      c.getInt(c.getColumnIndexOrThrow("tasks_count"));
      Integer remc=          c.getInt(c.getColumnIndexOrThrow("cnt_dn"));

      card = (MaterialCardView) h.itemView;
      card.setTag(tcount);
      date.setTag(remc);
      int defColor = normalColor;
      //task subtitle
      TextView sub = h.timeView;
      String bannerText;
      // Example: tasks_count 3 with cnt_dn 2 gives subtitle "<tasks>: 3" and badge " + 2";
      // tasks_count 0 with cnt_dn 2 clears the subtitle and shows "<reminders>: 2"; both zero show
      // the no-items text and hide the badge.
      if (tcount >0)
      {
          Locale locale = Locale.getDefault();
          Context context = card.getContext();
          if (tasksLabel==null)
          {
              tasksLabel = TaskUtils.capitalize(context.getString(R.string.tasks));
          }
          bannerText = String.format(locale, "%s: %d",tasksLabel,tcount);
          sub.setText(bannerText);
          sub.setTextColor(countColor);
          bannerText = " +";
      }
      else
      if (remc>0)
      {
          sub.setText("");
          Context context = card.getContext();
          StringBuilder bld = new StringBuilder();
          if (remindersLabel==null)
          {
              remindersLabel = TaskUtils.capitalize(context.getString(R.string.reminders));
          }
          bannerText = bld.append(remindersLabel.trim()).append(":").toString();
      }
      else
      {
          Context context = card.getContext();
          if (emptyText==null)
          {
              emptyText = TaskUtils.capitalize(context.getString(R.string.no_items));
          }
          bannerText = " +";
          sub.setText(emptyText);
          sub.setTextColor(defColor);
      }
      if (remc>0)
      {
          date.setVisibility(View.VISIBLE);
          date.setText(String.format(Locale.getDefault(), "%s %d",bannerText,remc));
      }
      else
      {
          date.setText("");
          // INVISIBLE keeps the badge's space, so the row layout does not shift between rows with
          // and without reminders.
          date.setVisibility(View.INVISIBLE);
          date.setText("");
      }
       date.setTextColor(defColor);
       h.titleView.setTextColor(titleColor);
   String color;
  // Card colour comes from the row's _c_clr value and the current dark-mode flag.
  int cardColor = TaskUtils.parseColor(
   card.getContext(), h.tag, TaskUtils.darkMode);
   int categoryId = c.getInt(c.getColumnIndexOrThrow("_id"));
   // Ids of zero or below use the default-list name and are never editable.
   if (categoryId<=0)
  {
   color = emptyLabel;
   h.iconView.setVisibility(View.GONE);
   h.dragHandle.setVisibility(View.VISIBLE);
  }
  else
  {
  // Despite its name, color holds the title text: the category name from _n, or emptyLabel for ids
  // of zero or below.
  color = cursor.getString(cursor.getColumnIndexOrThrow("_n"));
    // The edit icon shows only when the adapter is editable and no search is active; otherwise the
    // drag handle takes its place.
    if (!editable||searchQuery!=null&&!searchQuery.isEmpty())
   {
    h.iconView.setVisibility(View.GONE);
    h.dragHandle.setVisibility(View.VISIBLE);
   }
   else
   {
    h.iconView.setVisibility(View.VISIBLE);
    h.dragHandle.setVisibility(View.GONE);
   }
  }
   // The card's enabled state follows _c_enbl, which must equal 1 to count as enabled.
   bx.setChecked(c.getInt(c.getColumnIndexOrThrow("_c_enbl"))==1);
   final boolean enabled = bx.isChecked();
   card.setEnabled(enabled);
      card.setCardBackgroundColor(cardColor);
   final ActionMenuView menuView = h.menuView;
   // Only id 0 hides the colour action and the switch; negative ids keep them even though their
   // title uses the default label.
   if (categoryId == 0)
   {
    menuView.getMenu().findItem(R.id.change_color).setVisible(false);
    h.completeSwitch.setVisibility(View.INVISIBLE);
   }
  else
   {
      menuView.getMenu().findItem(R.id.change_color).setVisible(true);
    h.completeSwitch.setVisibility(View.VISIBLE);
   }
   TextView disabledLabel = h.dateView;
   int red;
    // Disabled real categories get muted text (gray in dark mode, the card colour darkened by 0.6
    // otherwise), no elevation, a tint overlay at alpha 31 of 255 and no menu.
    if (!enabled&&categoryId>0)
    {
        if (TaskUtils.darkMode)
        {
            red = Color.GRAY;
        }
        else
        {
            int darkerColor = TaskUtils.darkenColor(cardColor, 0.6F);
            red = darkerColor;
        }
      h.titleView.setTextColor(red);
      date.setTextColor(red);
      h.timeView.setTextColor(red);
      if (disabledLabel !=null) disabledLabel.setTextColor(red);
      card.setCardElevation(0);
       card.getChildAt(0)
               .setBackgroundColor(ColorUtils.setAlphaComponent(tintColor,31));
       if (disabledLabel !=null) disabledLabel.setVisibility(View.VISIBLE);
      menuView.setVisibility(View.GONE);
    }
    else
    {
        // Enabled rows undo every disabled style, since recycled holders may arrive still carrying
        // it.
        card.getChildAt(0).setBackgroundColor(0);
        if (disabledLabel !=null) disabledLabel.setVisibility(View.GONE);
        h.completeSwitch.setText("");
        menuView.setVisibility(View.VISIBLE);
        card.setCardElevation(h.spacing);
    // Menu icons are tinted 30% toward tintColor; MenuItemCompat tints support items, and
    // framework items only on API 26 and higher, so older platforms keep default tints.
    int blendColor = ColorUtils.blendARGB(cardColor, tintColor,0.3f);
    for (int z = 0; z<menuView.getMenu().size(); z++)
    {
     final MenuItem  q = menuView.getMenu().getItem(z);
     ColorStateList colorStateList=ColorStateList.valueOf(blendColor);
     MenuItemCompat.setIconTintList(q, colorStateList);
    }
   }
   // highlightSpan marks occurrences of searchQuery in the title using highlightColor.
   h.titleView
     .setText(TaskUtils.highlightSpan(highlightColor,color,searchQuery));
      // The id check on position ensures only the marked row animates, and clearing the field
      // stops it from repeating on later binds.
      if (pendingScrollId > 0 && pendingScrollId ==getItemId(position))
      {
          TaskUtils.animateZoomIn(holder.itemView);
          pendingScrollId = -1;
      }
  }
 @Override
 public RecyclerView.ViewHolder
 onCreateViewHolder(ViewGroup parent, int viewType) {
  View view = LayoutInflater.from(parent.getContext())
    .inflate(compact ? R.layout.task_compact : R.layout.task_item, parent, false);
  return new TaskViewHolder(view, listener);
 }
}
