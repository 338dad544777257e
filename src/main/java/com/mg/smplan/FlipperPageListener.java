package com.mg.smplan;

public final class FlipperPageListener implements I1.d_2 {

    public final DateTimePickerDialog owner;

    public FlipperPageListener(DateTimePickerDialog owner) {
        this.owner = owner;
    }

    /**
     * Tab index 0 or 1 selects the matching switcher child; any other index is ignored.
     */
    public final void a(I1.g tab) {
        switch (tab.d) {
            case 0:
                owner.switcher.setDisplayedChild(0);
                break;
            case 1:
                owner.switcher.setDisplayedChild(1);
                break;
        }
    }
}
