package com.mg.smplan;

import android.content.Context;

/**
 * Supplies the {@link Context} to work with.
 */
public interface ToneHost {
    /**
     * Must return a usable context for tone work.
     */
    Context getContext();
}
