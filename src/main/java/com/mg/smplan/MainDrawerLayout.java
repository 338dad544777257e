/*
 * A DrawerLayout whose update() asks the drawer's list to redraw its rows from the adapter's
 * current data; the three constructors only pass through, so the view can be built in code or
 * inflated from XML.
 */
package com.mg.smplan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The main screen's drawer; update() redraws the period filter rows.
 */
public class MainDrawerLayout extends DrawerLayout {

    public MainDrawerLayout(Context context) {
        super(context);
    }

    public MainDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void update() {
        ListView list = findViewById(R.id.drawer_list);
        // Nothing happens until the layout holds a drawer_list view and a BaseAdapter is attached
        // to it.
        if (list != null && list.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        }
    }
}
