/*
 * Routes an Animator's start, cancel and end events to one target object. An int type fixed at
 * construction decides both the class the target is cast to and how it reacts, mostly by clearing
 * or restoring state on that target. Type 7 and every type not listed in onAnimationEnd are
 * treated as an ApiCall when the animation ends. A target of the wrong class for its type fails
 * with ClassCastException only when a matching event arrives.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.ColorStateList;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.transformation.ExpandableTransformationBehavior;

import java.util.ArrayList;

import app.tasksync.ApiCall;
import drawable.AnimatedTintDrawable;

/**
 * Animator listener shared by several owners; {@code type} selects what the target is and how it reacts.
 */
public final class TypedAnimatorListener extends AnimatorListenerAdapter {
    /**
     * Cast on each event to the class its type demands; the cases of onAnimationEnd give the full
     * mapping.
     */
    public final Object target;
    /**
     * Selects the case in all three callbacks; only types 1 and 7 react to starts, and only types
     * 3 and 7 react to cancels.
     */
    public final int type;

    public TypedAnimatorListener(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void onAnimationStart(Animator nativeAnimator) {
        switch (this.type) {
            case 1:
                AnimatedTintDrawable drawableWrapper = (AnimatedTintDrawable) this.target;
                // Iterates over a copy, so callbacks added or removed during the loop cannot
                // disturb it or throw ConcurrentModificationException.
                ArrayList arrayList = new ArrayList(drawableWrapper.animationCallbacks);
                int size = arrayList.size();
                for (int i = 0; i < size; i++) {
                    com.google.android.material.checkbox.a_2 animationCallback = (com.google.android.material.checkbox.a_2) arrayList.get(i);
                    MaterialCheckBox materialCheckBox = animationCallback.b;
                    ColorStateList colorStateList = materialCheckBox.w;
                    // Without a color state list the drawable keeps its current tint; otherwise it
                    // gets the single color for the state array read from the checkbox, with the
                    // list's default color as fallback.
                    if (colorStateList != null) {
                        drawableWrapper.setTint(colorStateList.getColorForState(materialCheckBox.A_3, colorStateList.getDefaultColor()));
                    }
                }
                return;
            case 7:
                ((ApiCall) this.target).start(nativeAnimator);
                return;
            default:
                super.onAnimationStart(nativeAnimator);
                return;
        }
    }

    @Override
    public void onAnimationCancel(Animator nativeAnimator) {
        switch (this.type) {
            case 3:
                // Same reset as in onAnimationEnd; Android calls onAnimationEnd after
                // onAnimationCancel, so a cancel runs it twice, which only assigns the same fixed
                // values again.
                ActionBarOverlayLayout actionBarOverlayLayout = (ActionBarOverlayLayout) this.target;
                actionBarOverlayLayout.E = null;
                actionBarOverlayLayout.r = false;
                return;
            case 7:
                ((ApiCall) this.target).cancel();
                return;
            default:
                super.onAnimationCancel(nativeAnimator);
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator nativeAnimator) {
        BaseTransition transition;
        switch (this.type) {
            case 0:
                transition = (BaseTransition) this.target;
                // The transition is ended first, then this listener detaches, so a restarted or
                // reused animator does not end the same transition again.
                transition.end();
                nativeAnimator.removeListener(this);
                return;
            case 1:
                AnimatedTintDrawable drawableWrapper = (AnimatedTintDrawable) this.target;
                // Snapshot as in onAnimationStart; at the end the whole color state list replaces
                // the single color set at start, so the tint follows state changes again.
                ArrayList arrayList = new ArrayList(drawableWrapper.animationCallbacks);
                int size = arrayList.size();
                for (int i = 0; i < size; i++) {
                    com.google.android.material.checkbox.a_2 animationCallback = (com.google.android.material.checkbox.a_2) arrayList.get(i);
                    ColorStateList colorStateList = animationCallback.b.w;
                    if (colorStateList != null) {
                        drawableWrapper.setTintList(colorStateList);
                    }
                }
                return;
            // Types 2, 5 and 6 only null one field on their behavior target and do nothing on
            // start or cancel.
            case 2:
                ((ExpandableTransformationBehavior) this.target).b = null;
                return;
            case 3:
                ActionBarOverlayLayout actionBarOverlayLayout = (ActionBarOverlayLayout) this.target;
                actionBarOverlayLayout.E = null;
                actionBarOverlayLayout.r = false;
                return;
            case 4:
                com.google.android.material.textfield.l_2 textInputLayout = (com.google.android.material.textfield.l_2) this.target;
                textInputLayout.q();
                textInputLayout.r.start();
                return;
            case 5:
                ((HideBottomViewOnScrollBehavior) this.target).k = null;
                return;
            case 6:
                ((HideViewOnScrollBehavior) this.target).l = null;
                return;
            // Reached by type 7 and by any type not listed above, so such a target must be an
            // ApiCall or the cast throws.
            default:
                ((ApiCall) this.target).end();
                return;
        }
    }
}
