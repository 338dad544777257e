/*
 * Callback that receives a single int value when one is selected.
 */
package com.mg.smplan;

public interface OnValueListener {
    void onValueSelected(int value);
}
