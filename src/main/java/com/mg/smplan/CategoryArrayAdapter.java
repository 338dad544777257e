/*
 * Adapts a list of category names to two hosts. In a ListView each row is a card whose height is
 * computed once so the cards share the visible window height. In a Spinner, both the closed view
 * and the drop-down rows use a compact message layout. Every row shows a count badge built by
 * buildCountText from the counts and extraCounts arrays, which share positions with items. Which
 * row is highlighted is kept in selectedPosition: card mode reads it from MainActivity.filterMode
 * and spinner mode from the spinner's selection. Theme colors and the card height are cached in
 * fields the first time they are needed.
 */
package com.mg.smplan;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public final class CategoryArrayAdapter extends ArrayAdapter<String> {
    public final LayoutInflater inflater;
    public final ArrayList<String> items;
    public final int normalColor;
    public final int selectedColor;
    /**
     * Indexed by row position like items; both arrays are allocated with the list's size in the
     * constructor and are not resized here.
     */
    public int[] extraCounts;
    public int[] counts;

    /**
     * Overwritten on every bind (from the spinner in bindView, from MainActivity.filterMode in
     * getView) and compared with the row position to pick the highlight color.
     */
    public int selectedPosition;

    /**
     * Pixels taken off the visible height before it is divided among the cards; only read while
     * itemHeight is still 0.
     */
    public int extraOffset = 0;
    /**
     * 0 means not computed yet; once the first card is inflated the value stays fixed for this
     * adapter.
     */
    public int itemHeight = 0;
    public final boolean largeScreen;
    /**
     * 0 marks these two colors as not loaded yet, so a theme color that resolves to 0 is read
     * again on the next unselected card.
     */
    public int defaultBgColor = 0;
    public int defaultTextColor = 0;
    /**
     * Lower bound for a card's height, so a long list never gets cards shorter than this.
     */
    public final int minHeight;

    public CategoryArrayAdapter(@NonNull Context context,
                                ArrayList<String> items) {
        super(context, R.layout.activity_row_view_m_par, items);

        TypedArray ta = null;
        try {

            // Three attributes are resolved in this order, and the reads below use positions 0, 1
            // and 2 of the same array, with app colors and the platform icon size as fallbacks.
            ta = getContext().obtainStyledAttributes(new int[]{
                    2130968880,
                    2130968882,
                    android.R.attr.actionBarSize
            });

            normalColor = ta.getColor(ta.getIndex(0), ContextCompat.getColor(getContext(), R.color.transparent_blue));
            selectedColor = ta.getColor(ta.getIndex(1), ContextCompat.getColor(getContext(), R.color.transparent_grey));
            minHeight = ta.getDimensionPixelSize(ta.getIndex(2), context.getResources().getDimensionPixelOffset(android.R.dimen.app_icon_size));

        } finally {

            // The finally block recycles the TypedArray even when a read throws, before the final
            // fields would be left unassigned.
            if (ta != null) ta.recycle();
        }

        this.items = items;

        counts = new int[items.size()];
        extraCounts = new int[items.size()];
        largeScreen = context.getResources().getBoolean(R.bool.dual_pane);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @NonNull
    public SpannableString buildCountText(int pos) {
        // With extras, the text is "count + extra" and the " + extra" tail is passed to
        // highlightSpan with today's color, for example counts 5 and extras 2 give "5 + 2". Only
        // without extras is the count capped, so 12000 shows as "9999+" and 42 shows as "42".
        if (extraCounts[pos] > 0) {
            String txt = counts[pos] + "";
            String txt2 = txt + " + " + extraCounts[pos];

            return TaskUtils.highlightSpan(TaskUtils.getTodayColor(getContext()), txt2, " + " + extraCounts[pos]);
        } else {

            return new SpannableString(counts[pos] > 9999 ? "9999+" : (counts[pos] + ""));

        }
    }

    /**
     * Shared row builder for spinner and non-spinner parents. It reuses the MessageViewHolder
     * stored in the view's tag, so convertView must come from this same method.
     */
    public View bindView(int position, View convertView, ViewGroup parent) {

        MessageViewHolder holder;
        if (convertView == null) {
            // inflate the layout
            convertView = inflater.inflate(R.layout.activity_row_view_m_par, parent, false);
            // well set up the ViewHolder
            holder = new MessageViewHolder(convertView);
            // store the holder with the view.
            convertView.setTag(holder);
        } else {
            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            holder = (MessageViewHolder) convertView.getTag();
        }

        // A spinner routes both its closed view and its drop-down rows here. Width wraps the
        // content, and the highlight position is refreshed from the spinner's current selection.
        if (parent instanceof Spinner) {
            selectedPosition = ((Spinner) parent).getSelectedItemPosition();
            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(lp);
            String mes = items.get(position);
            SpannableString txt = buildCountText(position);
            // When the status bar flag is set, the full message row plus the alternate icon is
            // shown; otherwise everything except the title and badge is hidden.
            if (TaskUtils.statusBarShown) {

                holder.showMessage(position, mes, txt);

                holder.iconAltView.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.GONE);
                holder.subtitleText.setVisibility(View.GONE);
                holder.detailText.setVisibility(View.GONE);
                holder.badgeText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(mes);
                holder.badgeText.setText(txt);
            }
            convertView.setPadding(0, 0, 0, 0);

        } else {
            // Any non-spinner parent gets a padded, full-width row. The selected position uses
            // selectedColor, or a fixed color resource in dark mode, and every other row uses
            // normalColor.
            String mes = items.get(position);
            holder.showMessage(position, mes, buildCountText(position));
            convertView.setPadding(0,
                    getContext().getResources().getDimensionPixelSize(R.dimen.default_padding_xs),0,
                    getContext().getResources().getDimensionPixelSize(R.dimen.default_padding_xs));
            if (position == selectedPosition) {
                convertView.setBackgroundColor(TaskUtils.darkMode ? ContextCompat.getColor(getContext(), R.color.watche_hand) : selectedColor);
            } else {
                convertView.setBackgroundColor(normalColor);
            }
            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            convertView.setLayoutParams(lp);
        }

        // Both branches tint the inner container with the color tied to the row's position.
        holder.container.setBackgroundColor(TaskUtils.getColorByType(convertView.getContext(), position));

        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Drop-down rows are bound with their own position, unlike the closed spinner view in
        // getView.
        return bindView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A ListView gets cards. Any other parent is cast to Spinner, so it must be one, and it is
        // bound with the spinner's selected position instead of the requested one, so the closed
        // spinner always shows the current selection.
        if (parent instanceof ListView) {

            CardViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_card_list_item_m_par, parent, false);

                // Computed once, from the first card inflated. The visible frame height loses the
                // navigation bar, an actionBarSize dimen and the status bar (each found by name
                // and skipped when absent) plus extraOffset, then is split evenly with integer
                // division and raised to minHeight. Example: 1800 visible, nav 126, status 63, no
                // actionBarSize, offset 0 and 6 items give (1800-126-63)/6 = 268. The context must
                // be an Activity for the window lookup.
                if (itemHeight == 0) {
                    Rect rd = new Rect();
                    ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rd);
                    int footerHeight = 0, headerHeight = 0;
                    int navigationBarResourceId = getContext().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                    if (navigationBarResourceId > 0) {
                        footerHeight += getContext().getResources().getDimensionPixelSize(navigationBarResourceId);
                    }
                    int actionbarSize = getContext().getResources().getIdentifier("actionBarSize", "dimen", "android");
                    if (actionbarSize > 0) {
                        footerHeight += getContext().getResources().getDimensionPixelSize(actionbarSize);
                    }
                    int statusBarResourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (statusBarResourceId > 0) {
                        headerHeight += getContext().getResources().getDimensionPixelSize(statusBarResourceId);
                    }

                    itemHeight = (rd.height() - footerHeight - headerHeight - extraOffset) / items.size();
                    if (itemHeight < minHeight) itemHeight = minHeight;
                }

                holder = new CardViewHolder(convertView, largeScreen, itemHeight);
                convertView.setTag(holder);
            } else {
                holder = (CardViewHolder) convertView.getTag();
            }

            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            convertView.setLayoutParams(lp);
            // Card mode ignores the stored selection and takes the highlighted row from
            // MainActivity.filterMode on every bind.
            selectedPosition = MainActivity.filterMode;

            ImageView imageView = holder.iconView;
            // Position 6 gets a fixed drawable; resource 0 clears the image on recycled views for
            // every other position.
            if (position == 6) {
                imageView.setImageResource(R.drawable.ic_splash_icon_fore);
            } else imageView.setImageResource(0);
            int bgColor = TaskUtils.getColorByType(imageView.getContext(), position);
            int selected = this.selectedPosition;

            TextView textView = holder.primaryText;
            TextView textView2 = holder.secondaryText;

            // An unselected card uses the theme background and text colors with its icon tint
            // darkened by 0.4. The selected card uses its type color darkened by 0.6 as
            // background, white text, and an icon tinted with the full type color.
            if (position != selected) {
                if (defaultBgColor == 0) {
                    TypedArray ta = null;
                    try {
                        ta = getContext().obtainStyledAttributes(new int[]{
                                2130968906,
                                2130968908
                        });
                        defaultBgColor = ta.getColor(ta.getIndex(0), ContextCompat.getColor(getContext(), R.color.grey));
                        defaultTextColor = ta.getColor(ta.getIndex(1), Color.WHITE);

                    } finally {
                        if (ta != null) ta.recycle();
                    }

                }
                convertView.setBackgroundColor(defaultBgColor);
                bgColor = TaskUtils.darkenColor(bgColor, 0.4f);

                textView2.setTextColor(defaultTextColor);
                textView.setTextColor(defaultTextColor);
            } else {

                convertView.setBackgroundColor(TaskUtils.darkenColor(bgColor, 0.6f));
                textView2.setTextColor(Color.WHITE);
                textView.setTextColor(Color.WHITE);
            }

            TaskUtils.tintBackground(imageView, bgColor);

            // The primary text carries the count badge and the secondary text carries the category
            // name.
            textView.setText(buildCountText(position));
            textView2.setText(items.get(position));
            return convertView;
        } else {
            return bindView(((Spinner) parent).getSelectedItemPosition(), convertView, parent);

        }
    }
}
