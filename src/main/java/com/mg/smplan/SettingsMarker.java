/*
 * Empty interface with no members, so implementers provide nothing.
 */
package com.mg.smplan;

public interface SettingsMarker {}
