/*
 * Focus-change listener whose callback ignores every change.
 */
package com.mg.smplan;

import android.view.View;

public final class NoOpFocusListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
    }
}
