/*
 * Declares an empty interface with no members, usable only as a type tag.
 */
package com.mg.smplan;

public interface SelectionMarker {
}
