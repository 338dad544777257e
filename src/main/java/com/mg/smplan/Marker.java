/*
 * An empty interface with no members; it carries only type identity.
 */
package com.mg.smplan;

public interface Marker {
}
