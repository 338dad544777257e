/*
 * Notified when an entry field changes, with its source, value and past-date flag.
 */
package com.mg.smplan;

public interface EntryChangeCallback {
    void onEntryChanged(String source, int field, String value, boolean forcePastDate);
}
