/*
 * Receives an edit result: either a selected id, or a saved id with its color and text.
 */
package com.mg.smplan;

public interface EditResultCallback {
    void onSelected(int newId);

    void onSaved(int id, int color, String result);
}
