/*
 * Maps animation progress t from 0 to 1 onto cubic curves, each giving 0 at t 0 and 1 at t 1.
 */
package easing;

import android.animation.TimeInterpolator;

/**
 * Easing curves for the alarm screen's ring: type 0 eases out (fast start, used to grow), type 2
 * eases in (slow start, used to shrink), any other type eases in and out.
 */
public final class EasingInterpolator implements TimeInterpolator {
    public final int type;

    public EasingInterpolator(int type) {
        this.type = type;
    }

    @Override
    public float getInterpolation(float t) {
        switch (type) {
            case 0:
                return 1f - (1f - t) * (1f - t) * (1f - t);
            case 2:
                return t * t * t;
            default:
                // The two halves meet at t 0.5, both giving 0.5; t 0.75 gives 1 - 0.125 / 2 =
                // 0.9375.
                return t < 0.5f ? 4f * t * t * t : 1f - (float) Math.pow(-2f * t + 2f, 3) / 2f;
        }
    }
}
