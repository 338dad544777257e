/*
 * Marker interface that declares no members.
 */
package com.mg.smplan;

public interface MainActivityRef {
}
