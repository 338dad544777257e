/*
 * Confirmation handler for a delete action: it first tells the callback the dialog was dismissed,
 * then acts by type with path as the where clause. Types 2 and 3 resync task lists and delete
 * matching rows straight through ContentQueryHandler, reporting to a CursorCallback. All other
 * types hand the work to an AlarmCleanupTask on the thread pool, with types 0, 1, 4, 5 and 9
 * resyncing task lists first.
 */
package com.mg.smplan;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
    public final PickerCallback callback;
    public final Activity activity;
    public final boolean notify;
    public final int type;
    public final String path;

    public DeleteConfirmListener(PickerCallback callback, Activity activity, boolean notify,  int type, String path)
    {
        super();
        this.callback = callback;
        this.activity = activity;
        this.notify = notify;
        this.type = type;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog,int which)
    {
       PickerCallback callback = this.callback;

       if (callback!=null)
       {
           callback.onDismissed();
       }

      Activity activity = this.activity;
      boolean notify = this.notify;
      int type = this.type;
      String path = this.path;

      if (type==3 ||type==2)
      {
          TaskUtils.resyncTaskLists(activity, path);
          ContentQueryHandler handler = new ContentQueryHandler(activity,
                  (OnValueListener) new CursorCallback(activity, path, type, 2));
          // path serves directly as the delete selection, so it must be a valid where clause or
          // null.
          handler.startDelete(3, null, AppContProvider.baseUri, path, null);
      }
       else
      {
          if (type==1|| type==4||type==0||type==9||type==5)
          {
              TaskUtils.resyncTaskLists(activity, path);
          }
            // The state carries the activity, type, path, notify flag and callback that
            // AlarmCleanupTask reads after its background step.
            AlarmCleanupState state = new AlarmCleanupState(
                 activity, type, path, notify, callback);
            new AlarmCleanupTask(activity, state,path)
                   .executeOnExecutor(
                           AsyncTask.THREAD_POOL_EXECUTOR,type);
      }
   }
}
