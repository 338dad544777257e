/*
 * Plain holder for one animation's name, animator, captured values, owning transition, view and
 * window.
 */
package app.ui;

import android.animation.Animator;
import android.view.View;
import android.view.WindowId;

public final class TransitionInfo {
    public String name;
    public Animator animator;
    public CapturedValues transition;
    public BaseTransition parent;
    public View view;
    public WindowId windowId;
}
