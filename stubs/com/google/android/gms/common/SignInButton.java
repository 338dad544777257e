// Stand-in for com.google.android.gms.common.SignInButton (play-services-base), which is not on
// the class path: a frame holding a "Sign in with Google" label; clicks go to the frame's own
// OnClickListener.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class SignInButton extends FrameLayout {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int SIZE_ICON_ONLY = 2;
    public static final int COLOR_DARK = 0;
    public static final int COLOR_LIGHT = 1;
    public static final int COLOR_AUTO = 2;

    private final TextView label;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // Unlike the library's button, this one reads no XML attributes such as buttonSize or
        // colorScheme, so it always starts in the light scheme.
        super(context, attrs, defStyleAttr);
        label = new TextView(context);
        label.setText("Sign in with Google");
        label.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, pad);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
        setColorScheme(COLOR_LIGHT);
    }

    public void setColorScheme(int colorScheme) {
        boolean dark = colorScheme == COLOR_DARK;
        label.setBackgroundColor(dark ? 0xFF4285F4 : 0xFFFFFFFF);
        label.setTextColor(dark ? 0xFFFFFFFF : 0xFF3C4043);
    }
}
