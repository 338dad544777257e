/*
 * Callback with one method that receives a loaded MediaEntry record.
 */
package com.mg.smplan;

import app.media.MediaEntry;

public interface ColorLoadListener {
    void onColorLoaded(MediaEntry taskRecord);
}
