/*
 * A single callback that receives the new integer index when it changes.
 */
package com.mg.smplan;

public interface IndexListener {
    void onIndexChanged(final int n);
}
