/*
 * Lifecycle hooks a host activity calls on attach, refresh and detach.
 */
package com.mg.smplan;

public interface ActivityCallbacks {

	void onAttach();

	void onRefresh();

	void onDetach();
}
