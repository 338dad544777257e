/*
 * Empty marker interface that CheckableDialogFragment requires its host context to implement.
 */
package com.mg.smplan;

public interface FragmentInteractionListener {
}
