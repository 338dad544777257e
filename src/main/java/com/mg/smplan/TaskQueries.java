package com.mg.smplan;

import android.content.Context;

/**
 * The SELECT of one list position for AppContProvider: 1 overdue, 2 today, 3 tomorrow, 4 later,
 * 5 no date, 0 all (with state "1": the closed list). special marks the combined lists (all,
 * search): one count header per position instead of the date-group headers.
 */
public abstract class TaskQueries {

    public static String positionQuery(Context ctx, int pos, String st, String sel, boolean special) {
        // This is the default form, in which header rows are kept.
        return positionQueryExtended(ctx, pos, st, sel, special, false);
    }

    /**
     * noHeaders leaves out the header rows (the provider's pos/77, a widget without headers).
     */
    public static String positionQueryExtended(Context ctx, int pos, String st, String sel, boolean special, boolean noHeaders) {
        // A null, empty or blank selection such as "  " reaches the builder as null rather than as
        // an empty string. special is passed twice, as the combined-list flag and again in a later
        // argument.
        return TodoQueryBuilder.buildQuery(pos, st, sel == null || sel.trim().isEmpty() ? null : sel, special, noHeaders, false, null, special, "-1");
    }
}
