/*
 * Array adapter for a string list on the widget configuration screen that recolours both the
 * closed view and each dropdown row with the text_color resource. Both overrides cast to TextView,
 * which holds because the layout's text1 view is the one filled.
 */
package com.mg.smplan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class ColorArrayAdapter extends ArrayAdapter
{
   public final NewAppWidgetConfigureActivity own;

   public ColorArrayAdapter(NewAppWidgetConfigureActivity own, Context context, ArrayList<String> list)
   {
      super(context, android.R.layout.simple_list_item_1, android.R.id.text1, list);
      this.own = own;
   }

   @Override
   public View getDropDownView(int position, View convertView, ViewGroup parent)
   {
      TextView v = (TextView) super.getDropDownView(position, convertView, parent);
      // Colour is taken from the activity's application context on each call rather than being
      // cached.
      v.setTextColor(androidx.core.content.ContextCompat.getColor(own.getApplicationContext(), R.color.text_color));
      return v;
   }
   @Override
 public View getView(int position, View convertView, ViewGroup parent)
   {
      TextView v = (TextView) super.getView(position, convertView, parent);
      v.setTextColor(androidx.core.content.ContextCompat.getColor(own.getApplicationContext(), R.color.text_color));
     return v;
   }
}
