package com.mg.smplan;

import data.TaskRecord;

/**
 * Called with a task record once its color is loaded.
 */
public interface ColorLoadListener {
    void onColorLoaded(TaskRecord taskRecord);
}
