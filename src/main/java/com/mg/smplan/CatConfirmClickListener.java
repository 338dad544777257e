/*
 * Dialog button handler that deletes the category with the stored id through CatListActivity and
 * then closes the dialog.
 */
package com.mg.smplan;

import android.content.DialogInterface;

public final class CatConfirmClickListener implements DialogInterface.OnClickListener {
    public final CatListActivity catList;
    public final int catId;

    public CatConfirmClickListener(CatListActivity catList, int catId) {
        this.catList = catList;
        this.catId = catId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.catList.deleteCategory(this.catId);
        // The dialog is closed only after the delete call returns.
        dialog.dismiss();
    }
}
