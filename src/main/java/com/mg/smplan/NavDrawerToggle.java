/*
 * Holds the drawer layout, a delegate chosen for the activity and a drawable built from that
 * delegate, and moves that drawable's state along with the drawer's slide offset.
 */
package com.mg.smplan;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

public final class NavDrawerToggle implements a0.d_2 {
    public final MainActivity mainActivity;
    public final DrawerLayout drawerLayout;
    public final h.f_2 arrowDrawable;
    public final Drawable navIcon;
    public boolean drawerEnabled;
    public boolean pendingSync;
    public final androidx.appcompat.app.b_2 toggle;

    public NavDrawerToggle(MainActivity mainActivity, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        androidx.appcompat.app.b_2 delegate;
        this.mainActivity = mainActivity;
        this.drawerEnabled = true;
        this.pendingSync = false;
        // The delegate comes from the first case that fits. With a toolbar, it stores the
        // toolbar's current navigation icon and content description, and the toolbar gets a click
        // listener built with this object. With an activity of type androidx.appcompat.app.c_2, it
        // uses the object that r() returns. Otherwise it is built from the activity alone.
        if (toolbar != null) {
            Q0.f_2 nav = new Q0.f_2(0);
            nav.i = toolbar;
            nav.j = toolbar.getNavigationIcon();
            nav.k = toolbar.getNavigationContentDescription();
            delegate = nav;
            toolbar.setNavigationOnClickListener(new androidx.appcompat.app.a_2(this, 0));
        } else if (activity instanceof androidx.appcompat.app.c_2 view) {
            androidx.appcompat.app.I_2 appCompatDelegate = (androidx.appcompat.app.I_2) ((androidx.appcompat.app.o) view)
                    .r();
            delegate = new androidx.appcompat.app.x_2(appCompatDelegate, 2);
        } else {
            delegate = new C.a_2(activity, 20);
        }
        this.toggle = delegate;
        this.drawerLayout = drawerLayout;
        this.arrowDrawable = new h.f_2(delegate.r());
        this.navIcon = delegate.j();
    }

    public final void setSlideOffset(float slideOffset) {
        h.f_2 arrowDrawable = this.arrowDrawable;
        // Flag i changes only at the end values: it is set at 1.0 and cleared at 0.0, so after 1.0
        // a move to 0.5 keeps it set. Field j follows every offset, and only a real change
        // invalidates the drawable.
        if (slideOffset == 1.0f) {
            if (!arrowDrawable.i) {
                arrowDrawable.i = true;
                arrowDrawable.invalidateSelf();
            }
        } else if (slideOffset == 0.0f && arrowDrawable.i) {
            arrowDrawable.i = false;
            arrowDrawable.invalidateSelf();
        }
        if (arrowDrawable.j != slideOffset) {
            arrowDrawable.j = slideOffset;
            arrowDrawable.invalidateSelf();
        }
    }
}
