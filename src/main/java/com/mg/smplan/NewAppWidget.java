/*
 * Builds and refreshes a home-screen list widget from per-widget settings, and reacts to the app's
 * own broadcasts. onUpdate reads a fresh WidgetSettings for each widget id and passes its values
 * to NewAppWidgetUpdateService through the remote-adapter intent. It then builds the header, the
 * empty-list text, the click templates and the rounded background pieces drawn by
 * createRoundedBitmap. onReceive turns row-click broadcasts into activity launches. For the three
 * update actions it chooses between a full rebuild through onUpdate and a lighter
 * notifyAppWidgetViewDataChanged that only reloads list data. onDeleted drops stored preference
 * keys of removed widgets.
 */
package com.mg.smplan;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

/**
 * Implementation of App Widget functionality.
 */
public class NewAppWidget extends AppWidgetProvider {

    /**
     * Custom actions handled in onReceive. UPD and HD_UPD go through the per-widget date check.
     * LS_UPD carries a list id in EXTRA_ITEM and triggers a rebuild when some widget's categoryId
     * equals it.
     */
    private static final String MY_APPWIDGET_UPD = "com.mg.smplan.MY_APPWIDGET_UPD";
    private static final String MY_APPWIDGET_HD_UPD = "com.mg.smplan.MY_APPWIDGET_HD_UPD";
    private static final String MY_APPWIDGET_LS_UPD = "com.mg.smplan.MY_APPWIDGET_LS_UPD";
    /**
     * Request code for the row-click broadcast template. Every widget uses this code with an equal
     * intent, so all widgets share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras
     * on each update.
     */
    private static final int ITEM_VIEW_ID = 15000;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A click broadcast without EXTRA_ITEM reads as 0 and so opens MainActivity instead of a
        // task.
        if (TextUtils.equals(intent.getAction(), "com.mg.smplan.WD_ITM_CLK")) {
            int itemID = intent.getIntExtra("com.mg.smplan.EXTRA_ITEM", 0);
            //  Если ID = 0, то это надо стартовать приложение, а не какой-то ресурс
            if (itemID == 0) {
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context has no activity
                // task to start into.
                context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                // The task URI is AppContProvider.baseUri with the id appended as a path segment,
                // e.g. id 17 gives baseUri followed by "/17".
                context.startActivity(TaskUtils.newTaskIntent(context)
                        .putExtra("com.mg.smplan.TASK_URI", Uri.withAppendedPath(AppContProvider.baseUri, "" + itemID)));
            }
        } else if (TextUtils.equals(intent.getAction(), MY_APPWIDGET_UPD) ||
                TextUtils.equals(intent.getAction(), MY_APPWIDGET_HD_UPD) ||
                TextUtils.equals(intent.getAction(), MY_APPWIDGET_LS_UPD) ) {
            AppWidgetManager man = AppWidgetManager.getInstance(context);
            // Ids of every placed instance of this provider. The null and length checks below make
            // an empty result a no-op.
            int[] appWidgetIds = man.getAppWidgetIds(new ComponentName(context, NewAppWidget.class));
            if (appWidgetIds != null) {
                if (appWidgetIds.length > 0) {
                    if (MY_APPWIDGET_LS_UPD.equals(intent.getAction())) {
                        // A missing extra defaults to -1, and the lst > 0 test then ignores it, as
                        // it does ids of 0 or below.
                        int lst = intent.getIntExtra("com.mg.smplan.EXTRA_ITEM", -1);
                        if (lst > 0) {
                            for (int appWidgetId : appWidgetIds) {
                                WidgetSettings wst = new WidgetSettings(context, appWidgetId);
                                if (wst.categoryId == lst) {
                                    // A match rebuilds every id in the array, and this repeats for
                                    // each further widget that shows the same list.
                                    onUpdate(context, man, appWidgetIds);
                                }
                            }
                        }
                    } else {
                        for (int appWidgetId : appWidgetIds) {
                            WidgetSettings wst = new WidgetSettings(context, appWidgetId);
                            long addTime = wst.addTime;
                            long nDate = TaskUtils.startOfDay(System.currentTimeMillis());
                            // Here colorIndex selects the date mode: 2 expects addTime at today's
                            // start, 3 at tomorrow's start (today plus 86400000 ms), and a zero
                            // addTime skips the check. Example: in mode 3, an addTime stored as
                            // tomorrow's start equals nDate once the day has passed, not nDate +
                            // 86400000, so the date is saved again and the widget rebuilt.
                            int addTimeType = wst.colorIndex;
                            //  Если список показывает компоненты текущей или завтрашней даты, то
                            //  проверяем даты и если они изменились делаем полное обновление списка
                            if (addTime != 0 &&
                                    ((addTimeType == 2 && addTime != nDate) ||
                                    (addTimeType == 3 && addTime != nDate + 86400000L))) {
                                // saveAddTime runs first so that the WidgetSettings onUpdate
                                // builds afresh can read the new value for the header date.
                                NewAppWidgetConfigureActivity.saveAddTime(appWidgetId, context, addTimeType);
                                onUpdate(context, man, appWidgetIds);
                            } else {
                                //  Если запрос пришёл с изменением свойств, то полностью обновляем список
                                if (TextUtils.equals(intent.getAction(), MY_APPWIDGET_HD_UPD)  && wst.categoryId >= 0){
                                    onUpdate(context, man, appWidgetIds);
                                } else {
                                    // Keeps the current RemoteViews (header, colours, bitmaps) and
                                    // only asks the list's RemoteViewsFactory to reload its rows
                                    // through onDataSetChanged.
                                    man.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list_view);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The base class dispatches the standard widget actions to onUpdate, onDeleted and the
        // other callbacks; the custom actions above match none of them and pass through.
        super.onReceive(context, intent);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // The service receives a snapshot of the settings as extras, so a change to the
                // settings reaches the list only through a new onUpdate.
                Intent intent = new Intent(context, NewAppWidgetUpdateService.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                WidgetSettings wstings = new WidgetSettings(context, appWidgetId);
                // The timestamp differs on each call, but extras alone do not make intents
                // unequal, which is why the data URI below is also varied.
                intent.putExtra("com.mg.smplan.wid_upd", System.currentTimeMillis());
                intent.putExtra("com.mg.smplan.wid_show_tit", wstings.showTitle);
                intent.putExtra("com.mg.smplan.wid_t_size", wstings.displayType);
                intent.putExtra("com.mg.smplan.wid_drk", wstings.showDate);
                intent.putExtra("com.mg.smplan.wid_filter", wstings.colorIndex);
                intent.putExtra("com.mg.smplan.wid_row_clr", wstings.hidden);
                intent.putExtra("com.mg.smplan.wid_lst", wstings.categoryId);
                // Need to set a different data to trigger update the onGetViewFactory.
                int rand = (int) ((Math.random()) * 1000) + appWidgetId;
                intent.setData(Uri.fromParts(ContentResolver.SCHEME_CONTENT, String.valueOf(rand), null));
                //  Основная разметка виджета со списком
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.log_widget_provider);
                views.setRemoteAdapter(appWidgetId, R.id.widget_list_view, intent);
                //  Задаём цвет сообщения о том, что список пустой
                views.setTextColor(R.id.widget_list_view_empty, ContextCompat.getColor(context, wstings.showDate ? R.color.widget_nigth_text_date : R.color.widget_day_text_data));
                views.setEmptyView(R.id.widget_list_view, R.id.widget_list_view_empty);
                //  Определяем имя и цвет выбранного списка
                String[] values = TaskUtils.getCategoryInfo(context, wstings.categoryId);
                String catName = values[0];
                String listColor = values[1];
                boolean listRemoved = wstings.categoryId >= 0 && catName == null;
                String tt = listRemoved ? context.getString(R.string.wgt_list_lack) :
                        catName + ("0".equals(values[2]) ? "(" + context.getString(R.string.all_chk_completed) + ")" : "");

                if (wstings.colorIndex == 0 && wstings.categoryId < 0) {
                    //  Всё в порядке, кроме случая, когда показываются все "Задачи, с назначенной датой"
                } else {
                    //  А в этом случае форматируем текст
                    views.setTextViewText(R.id.widget_list_view_empty, context.getString(R.string.hint_ns) + " " + (wstings.categoryId >= 0 ? "\n" + tt : ""));
                }
                //  Задаём шаблон для открытия элемента
                Intent viewIntent = new Intent(context, NewAppWidget.class);
                viewIntent.setAction("com.mg.smplan.WD_ITM_CLK");
                viewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // A collection template must be mutable so that the fill-in intents of clicked
                // items can add their extras. From Android 12 on, the mutability flag has to be
                // given explicitly.
                PendingIntent viewPendingIntent = PendingIntent.getBroadcast(context, ITEM_VIEW_ID, viewIntent,
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
                views.setPendingIntentTemplate(R.id.widget_list_view, viewPendingIntent);
                //  Формируем заголовок и кнопки в "шапке" виджета
                boolean showDate = wstings.showDate;
                int colorIndex = wstings.colorIndex;
                int displayType = wstings.displayType;
                boolean hidden = wstings.hidden;
                boolean flagged = wstings.categoryId >= 0;
                long wdt = wstings.addTime;
                RemoteViews wdgtHeaderLayout = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
                // Opens the intent from TaskUtils.newTaskIntent when the visible header title
                // element is tapped. It is immutable because nothing fills it in.
                PendingIntent trPendingIntent = PendingIntent.getActivity(
                        context, 0, TaskUtils.newTaskIntent(context), PendingIntent.FLAG_IMMUTABLE);
                int hdTitleColor;
                int hdInfoColor;
                int hdClickElement;
                // showDate picks the day colour pair and keeps app_name_night. Otherwise it picks
                // the night pair and keeps app_name_row. The other element is GONE, so one
                // clickable title element remains.
                if (showDate) {
                    hdTitleColor = ContextCompat.getColor(context, R.color.widget_day_text_data);
                    hdInfoColor = ContextCompat.getColor(context, R.color.widget_day_text_data_info);
                    wdgtHeaderLayout.setViewVisibility(R.id.app_name_row, View.GONE);
                    hdClickElement = R.id.app_name_night;
                } else {
                    hdTitleColor = ContextCompat.getColor(context, R.color.widget_nigth_text_date);
                    hdInfoColor = ContextCompat.getColor(context, R.color.widget_nigth_text_date_info);
                    wdgtHeaderLayout.setViewVisibility(R.id.app_name_night, View.GONE);
                    hdClickElement = R.id.app_name_row;
                }
                // INVISIBLE rather than GONE for a removed list keeps the element's layout space
                // while hiding it from taps.
                wdgtHeaderLayout.setViewVisibility(hdClickElement, listRemoved ? View.INVISIBLE : View.VISIBLE);
                // The accent title colour applies only when a list is chosen (categoryId >= 0) and
                // hidden is false, and it overrides the colour set above.
                if (flagged && !hidden) {
                    hdTitleColor = ContextCompat.getColor(context, showDate ? R.color.widget_daybkg_accent_text : R.color.widget_nigthbkg_accent_text);
                }
                wdgtHeaderLayout.setTextColor(R.id.appwidget_title, hdTitleColor);
                wdgtHeaderLayout.setTextColor(R.id.appwidget_info, hdInfoColor);
                wdgtHeaderLayout.setTextViewText(R.id.appwidget_title, tt);

                // Info line: the filter name at index colorIndex, plus the weekday and abbreviated
                // date when addTime is non-zero. It is empty for a removed list. getFilterNames
                // must hold an entry at colorIndex.
                wdgtHeaderLayout.setTextViewText(R.id.appwidget_info,
                        listRemoved ? "" :
                        (String) TaskUtils.getFilterNames(context).get(colorIndex) + (wdt == 0 ? "" : (": " + DateUtils.formatDateTime(context, wdt,
                                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL))));

                // Привязываем модифицированное вью к элементу клика
                wdgtHeaderLayout.setOnClickPendingIntent(hdClickElement, trPendingIntent);
                // getTextSizes yields pixel sizes, [0] for the title and [1] for the info line,
                // hence COMPLEX_UNIT_PX rather than sp.
                int[] sizes = NewAppWidgetConfigureActivity.getTextSizes(context, displayType);
                wdgtHeaderLayout.setTextViewTextSize(R.id.appwidget_title, TypedValue.COMPLEX_UNIT_PX, sizes[0]);
                wdgtHeaderLayout.setTextViewTextSize(R.id.appwidget_info, TypedValue.COMPLEX_UNIT_PX, sizes[1]);
                //  Назначаем действие на логотип
                Intent appIntent = new Intent(context, MainActivity.class);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // It shares request code 0 with trPendingIntent, but the target component differs,
                // so the two PendingIntents stay distinct.
                PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_IMMUTABLE);
                wdgtHeaderLayout.setOnClickPendingIntent(R.id.appwidget_logo, appPendingIntent);
                //  Наложили изменения на заголовок виджета
                views.removeAllViews(R.id.widget_header_cont);
                views.addView(R.id.widget_header_cont, wdgtHeaderLayout);
                //  Фоновые картинки тут:
                int rowColor;
                // rowColor colours the header and side pieces: the parsed list colour when flagged
                // is set, otherwise BLACK when showDate is on and WHITE when it is off.
                if (wstings.showDate) {
                    views.setViewVisibility(R.id.widget_top_day_header, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_top_night_header, View.GONE);
                    if (wstings.flagged) {
                        if (TaskUtils.darkMode) {
                            rowColor = TaskUtils.parseColor(context, listColor, true);
                        } else {
                            rowColor = TaskUtils.parseColor(context, listColor, true);
                        }
                    } else {
                        rowColor = Color.BLACK;
                    }
                } else {
                    views.setViewVisibility(R.id.widget_top_day_header, View.GONE);
                    views.setViewVisibility(R.id.widget_top_night_header, View.VISIBLE);
                    if (wstings.flagged) {
                        if (TaskUtils.darkMode) {
                            rowColor = TaskUtils.parseColor(context, listColor, false);
                        } else {
                            rowColor = TaskUtils.parseColor(context, listColor, false);
                        }
                    } else {
                        rowColor = Color.WHITE;
                    }
                }
                //  Когда выбрано включить "цвет строк", фон окрашивается цветом фильтра
                int backColor;
                // With hidden set, the main background takes the filter colour (text_icon_color
                // for colorIndex 0) at alpha 125 of 255. It is darkened by a factor of 0.6 when
                // showDate is on. Otherwise it reuses rowColor.
                if (wstings.hidden) {
                    backColor = ColorUtils.setAlphaComponent(wstings.colorIndex == 0 ? ContextCompat.getColor(context, R.color.text_icon_color) : TaskUtils.getColorByType(context, wstings.colorIndex), 125);
                    if (wstings.showDate) {
                        backColor = TaskUtils.darkenColor(backColor, 0.6f);
                    }
                } else {
                    backColor = rowColor;
                }
                // style serves both as the corner radius in pixels and as the padding base below.
                // alpha goes to the drawable as its 0 to 255 alpha.
                int boucnCorn = wstings.style;
                int trasparContr = wstings.alpha;
                int wideImage = (int) context.getResources().getDimension(R.dimen.widget_top_image);
                int highImage = wideImage;
                // Three square pieces with side widget_top_image, using corner codes 0, 1 and 2:
                // no rounding, top-left and top-right.
                views.setImageViewBitmap(R.id.widget_background, createRoundedBitmap(backColor, trasparContr, boucnCorn,
                        0, wideImage, highImage));
                views.setImageViewBitmap(R.id.widget_background_top_left, createRoundedBitmap(backColor, trasparContr, boucnCorn,
                        1, wideImage, highImage));
                views.setImageViewBitmap(R.id.trasparent_background, createRoundedBitmap(backColor, trasparContr, boucnCorn,
                        2, wideImage, highImage));

                int highComponent = (int) context.getResources().getDimension(R.dimen.widget_component_top_wide);
                int wideComponent = (int) context.getResources().getDimension(R.dimen.widget_component_top_low);
                //  Заполняем картинки-уголки в "шапке" виджета
                views.setImageViewBitmap(R.id.widget_top_left, createRoundedBitmap(rowColor, trasparContr, boucnCorn, 0,
                        highComponent, wideComponent));
                views.setImageViewBitmap(R.id.widget_top_left_corner, createRoundedBitmap(rowColor, trasparContr, boucnCorn, 0,
                        highComponent, wideComponent));
                views.setImageViewBitmap(R.id.widget_top_center, createRoundedBitmap(rowColor, trasparContr, boucnCorn, 1,
                        highComponent, wideComponent));
                views.setImageViewBitmap(R.id.widget_top_right_corner, createRoundedBitmap(rowColor, trasparContr, boucnCorn, 2,
                        highComponent, wideComponent));
                //  Заполняем картинки сбоку виджета
                views.setImageViewBitmap(R.id.widget_lert_left_corner, createRoundedBitmap(rowColor, trasparContr, boucnCorn, 0,
                        highComponent, wideComponent));
                views.setImageViewBitmap(R.id.widget_lert_left_center, createRoundedBitmap(rowColor, trasparContr, boucnCorn, 3,
                        highComponent, wideComponent));
                views.setImageViewBitmap(R.id.widget_lert_left_bottom_corner, createRoundedBitmap(rowColor, trasparContr, boucnCorn, 4,
                        highComponent, wideComponent));
                //  Задаём отступы площадки задней картинки от краёв виджета
                int paddingler = boucnCorn / 4;
                int acidentLeftBottom = wstings.hidden ? paddingler / 2 : 0;
                int acidentRightTop = paddingler * 2;
                views.setViewPadding(R.id.widget_header_cont, paddingler + acidentLeftBottom, acidentRightTop, paddingler + acidentLeftBottom, paddingler);
                views.setViewPadding(R.id.widget_list_view, paddingler + acidentLeftBottom, paddingler, paddingler + acidentLeftBottom + acidentLeftBottom, acidentRightTop + acidentLeftBottom);
                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference
        for (int appWidgetId : appWidgetIds) {
            // The prefs file name must match the one used to store widget settings. For each id,
            // only these two keys are removed.
            SharedPreferences.Editor prefs = context.getSharedPreferences("com.mg.smplan.NewAppWidget", Context.MODE_PRIVATE).edit();
            prefs.remove("appwidget_" + appWidgetId);
            prefs.remove("appwidget_ADD_TIME_" + appWidgetId);
            // apply writes to disk asynchronously, so the removal does not block the broadcast
            // thread.
            prefs.apply();
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Draws a width × height ARGB_8888 bitmap filled with a rectangle in the given colour and
     * drawable alpha, rounding at most one corner by radius pixels as chosen by the corner code.
     * Note that the height parameter comes before width.
     */
    public static Bitmap createRoundedBitmap(int color, int trasparentVal, int radius, int corner, int height, int width) {
        GradientDrawable gD = new GradientDrawable();
        // Shape 0 is GradientDrawable.RECTANGLE, which is what makes setCornerRadii apply.
        gD.setShape(0);
        gD.setColor(color);
        gD.setAlpha(trasparentVal);
        float[] radii = new float[8];
        // radii holds (x, y) pairs for top-left, top-right, bottom-right and bottom-left. Codes 1
        // or -2 round top-left, 2 or -1 top-right, 4 or -3 bottom-right, 3 or -4 bottom-left, and
        // 0 none. Any other code keeps the zero-filled new array, giving square corners. Example:
        // code 2 with radius 24 gives {0, 0, 24, 24, 0, 0, 0, 0}.
        switch (corner) {
            case 0:
                for (int i = 0; i < 8; i++) {
                    radii[i] = 0.0f;
                }
                break;
            case -1:
            case 2:
                radii[2] = radii[3] = radius;
                radii[0] = radii[1] = radii[4] = radii[5] = radii[6] = radii[7] = 0.0f;
                break;
            case -2:
            case 1:
                radii[0] = radii[1] = radius;
                radii[2] = radii[3] = radii[4] = radii[5] = radii[6] = radii[7] = 0.0f;
                break;
            case -3:
            case 4:
                radii[4] = radii[5] = radius;
                radii[0] = radii[1] = radii[2] = radii[3] = radii[6] = radii[7] = 0.0f;
                break;
            case -4:
            case 3:
                radii[6] = radii[7] = radius;
                radii[0] = radii[1] = radii[2] = radii[3] = radii[4] = radii[5] = 0.0f;
                break;
        }
        // ARGB_8888 keeps the alpha channel, so the transparency and the cut-off corners stay
        // transparent on the home screen.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole canvas so the shape fills the bitmap. The radii are set before
        // draw, so their order relative to setBounds does not matter.
        gD.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        gD.setCornerRadii(radii);
        gD.draw(canvas);
        return bitmap;
    }

}
