/*
 * Animation listener that hides its view once the animation ends; the start and repeat callbacks
 * do nothing.
 */
package anim;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a view when its hide animation ends (TaskUtils.animateHide). Kind 2: the view becomes
 * GONE.
 */
public final class VisibilityListener implements Animation.AnimationListener {
    public final View view;
    public final int kind;

    public VisibilityListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Every kind other than 2 leaves the view INVISIBLE, so it keeps its layout space, while
        // GONE frees it.
        view.setVisibility(kind == 2 ? View.GONE : View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
