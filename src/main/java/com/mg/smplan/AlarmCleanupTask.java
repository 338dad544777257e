/*
 * Runs alarm processing for one type code off the main thread, then on the main thread builds a
 * SQL where clause from the saved path and type and either deletes the matching rows or rewrites
 * their status through ContentQueryHandler. The AlarmCleanupState carries the context, path, type,
 * notify flag and callback that onPostExecute reads, while the constructor's own path feeds only
 * the background step. Once the database request is queued, it shows a toast for the type,
 * refreshes alarms when notify is set, and tells the callback to reset.
 */
package com.mg.smplan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.database.TodoTables;

import java.lang.ref.WeakReference;

@SuppressLint("StaticFieldLeak")
 public final class AlarmCleanupTask extends AsyncTask<Integer, Void, Integer>
{
    /**
     * Held weakly so the queued task does not keep the context reachable; get() can return null
     * once it is reclaimed.
     */
    public final WeakReference<Context> contextRef;
    public final String path;
    public final AlarmCleanupState state;
    public AlarmCleanupTask(Context context, AlarmCleanupState state, String path)
    {
        super();
        this.contextRef = new WeakReference<>(context);
        this.state = state;
        this.path = path;
    }

    @Override
    protected Integer doInBackground( final Integer... params)
    {
        int ret;
        try
        {
            // params[0] is the type code given to executeOnExecutor; any exception thrown here
            // turns into a result of -1.
            ret= TaskUtils.processAlarms(contextRef.get(), params[0], path);
        }
        catch (Exception  e)
        {
            ret = -1;
        }
        return ret;
    }

    @Override
    protected void onPostExecute( final Integer result)
    {
        super.onPostExecute(result);
        AlarmCleanupState state = this.state;
        Context context = state.context;
        Context appCtx = context.getApplicationContext();
        String path = state.path;
        TaskUtils.touchCategories(appCtx,path);
        StringBuilder query = new StringBuilder();
        final int type = state.type;
        String base = "";
        // With a null or empty path, the filter covers alarm fields alone.
        if (path != null && !path.isEmpty())
        {
            StringBuilder pathQuery = new StringBuilder(path);
            if (type == 6)
            {
                // only entries without repetition or whose end time has passed
                String expired = "( ifnull(_en_t,0) != 0  and _en_t<" + System.currentTimeMillis() + " )";
                base = " and (IFNULL(_rept,'')=''  or " + expired + " ) ";
            }
            // Example with path "category=5": type 6 yields "category=5 and (IFNULL(_rept,'')=''
            // or (...)) and (" and any other type yields "category=5 and (", so the alarm filter
            // is always appended inside an open parenthesis.
            base = pathQuery.append(base).append(" and (").toString();
        }

        // With no base the clause is just "(_alrm_t=0 OR _is_ntime=1 OR _alarm=0  )"; otherwise
        // base already ends with " and (" and the same fields close it.
        String whereStr = query.append(base.isEmpty() ? "(" : base).append(
                "_alrm_t=0 OR _is_ntime=1 OR _alarm=0  )").toString();
        Uri targetUri = null;
        switch (type)
        {

            case 0:
            case 1:
            case 4:
            case 5:
                case 9: targetUri = AppContProvider.baseUri;break;

                case 6:
                    case 7:
                    case 8:
                        // Types 6 and 8 write status 1 and type 7 writes 0 on the matching rows
                        // instead of deleting them; a type outside both groups neither deletes nor
                        // updates.
                        new ContentQueryHandler(appCtx)
                            .update(AppContProvider.baseUri, TodoTables
                                    .buildStatusValues(type != 7 ? 1 : 0),whereStr);
                        break;
                           }

        if (targetUri!=null)
        {
            new ContentQueryHandler(appCtx)
                    .startDelete(3, null,targetUri,whereStr, null);
        }

        TaskUtils.showErrorToast(context,type);

        // notify comes from the caller that created the state.
        if (state.notify)
        {
            TaskUtils.refreshAlarms(context, false, false,false);
        }

        PickerCallback thisCb = state.callback;
        if (thisCb!=null)
        {
            thisCb.onReset();
        }
    }
}
