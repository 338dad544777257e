/*
 * Extends CatFragmentListener and adds no methods of its own.
 */
package com.mg.smplan;

public interface ExtendedCatListener extends CatFragmentListener {

}
