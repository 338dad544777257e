/*
 * Callbacks for a title change, an added color and a confirmation, implemented by
 * NewAppWidgetConfigureActivity.
 */
package com.mg.smplan;

public interface SelectionListener {
    void onTitleChanged(int i, String name);

    void onColorAdded(String str, int i, boolean isNew);

    void onConfirm();
}
