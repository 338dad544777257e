/*
 * Dialog button handler that opens TaskUtils' action dialog with the stored activity, callback,
 * request code, title, path and message, then dismisses the current dialog.
 */
package com.mg.smplan;

import android.app.Activity;
import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener
{
   public final Activity activity;
   public final PickerCallback listener;
   public final int requestCode;
   public final String title;
   public final String path;
   public final String message;
   public final boolean dismissOnClick;

   public ConfirmClickListener(Activity activity, PickerCallback listener, int requestCode, String title, String path, String message)
   {
      this.activity = activity;
      this.listener = listener;
      this.requestCode = requestCode;
      this.title = title;
      this.path = path;
      this.message = message;
      // This constructor always sets true, and the value is passed on to showActionDialog.
      dismissOnClick=true;
   }


   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      TaskUtils.showActionDialog(activity, listener,requestCode, title, null, path,message,dismissOnClick);
      dialog.dismiss();
   }
}
