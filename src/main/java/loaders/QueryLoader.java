/*
 * A CursorLoader whose constructor reorders its arguments into CursorLoader's order and passes
 * null selection arguments, so the selection has to hold its values itself.
 */
package loaders;

import android.content.Context;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

/**
 * Cursor loader of the list screens, taking its arguments in the order the callers use:
 * selection, sort order, projection. No selection arguments.
 */
public class QueryLoader extends CursorLoader {
    public QueryLoader(Context context, Uri uri, String selection, String sortOrder, String[] projection) {
        super(context, uri, projection, selection, null, sortOrder);
    }
}
