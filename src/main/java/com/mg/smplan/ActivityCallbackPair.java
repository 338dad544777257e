/*
 * Immutable holder that pairs a MainActivity with the ActivityCallbacks registered for it.
 */
package com.mg.smplan;

public final class ActivityCallbackPair {
	public final MainActivity      activity;
	public final ActivityCallbacks callbacks;

	public ActivityCallbackPair(MainActivity activity, ActivityCallbacks callbacks) {
		this.activity = activity;
		this.callbacks = callbacks;
	}
}
