/*
 * Empty interface with no methods, so implementing it adds no behavior.
 */
package com.mg.smplan;

public interface Marker2 {
}
