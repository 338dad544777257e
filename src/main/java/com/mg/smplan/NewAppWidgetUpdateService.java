/*
 * Builds the widget list's TaskWidgetFactory from the application context and six intent extras,
 * using 1, true, true, 0, false and -2 when an extra is missing.
 */
package com.mg.smplan;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class NewAppWidgetUpdateService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        return new TaskWidgetFactory(getApplicationContext(), intent.getIntExtra("com.mg.smplan.wid_t_size", 1),
                intent.getBooleanExtra("com.mg.smplan.wid_show_tit", true), intent.getBooleanExtra("com.mg.smplan.wid_drk", true),
                intent.getIntExtra("com.mg.smplan.wid_filter", 0), intent.getBooleanExtra("com.mg.smplan.wid_row_clr", false), intent.getIntExtra("com.mg.smplan.wid_lst", -2));
    }
}
