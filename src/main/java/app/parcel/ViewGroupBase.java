package app.parcel;

import android.view.ViewGroup;

/**
 * Abstract {@link ViewGroup} base that is constructed without a context.
 */
public abstract class ViewGroupBase extends ViewGroup {

    /**
     * Passes a null Context to ViewGroup, so subclasses get no Context from this base.
     */
    protected ViewGroupBase() {
        super(null);
    }
}
