/*
 * Empty interface that declares nothing for implementers to provide.
 */
package com.mg.smplan;

public interface MarkerInterface {
}
