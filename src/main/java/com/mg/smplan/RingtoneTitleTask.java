/*
 * Looks up a ringtone's display title off the main thread and returns it to an
 * EntryChangeCallback. doInBackground yields {title, uri string}, or {fallback title, null} on
 * empty input or failure. onPostExecute maps a caught exception to an error resource id, using -1
 * when there was none, before calling onEntryChanged. The context is held through a WeakReference.
 */
package com.mg.smplan;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public final class RingtoneTitleTask extends AsyncTask {

    public final EntryChangeCallback callback;
    public final WeakReference contextRef;
    public final Uri uri;
    public int securityErrorRes = 2131886228;
    public int genericErrorRes = 2131886229;
    public Exception error = null;

    public RingtoneTitleTask(Context context, EntryChangeCallback callback) {
        contextRef = new WeakReference(context);
        this.callback = callback;
        // Without a fixed Uri, one error resource serves both error kinds and the Uri is parsed
        // from the first execute argument.
        this.securityErrorRes = this.genericErrorRes = 2131886225;
        uri = null;
    }

    public RingtoneTitleTask(Context context, Uri uri, EntryChangeCallback callback) {
        contextRef = new WeakReference(context);
        this.callback = callback;
        this.uri = uri;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String[] param = (String[]) params;
        String ret;
        try {
            if (uri == null) {
                // A null or empty Uri string yields the fallback title and no Uri, without
                // touching RingtoneManager.
                if (param[0] == null || param[0].isEmpty()) {
                    ret = ((Context) contextRef.get()).getString(2131886611);
                    return new String[]{ret, null};
                }
                ret = RingtoneManager.getRingtone((Context) contextRef.get(), Uri.parse(param[0])).getTitle((Context) contextRef.get());
                return new String[]{ret, param[0]};
            }
            ret = RingtoneManager.getRingtone((Context) contextRef.get(), uri).getTitle((Context) contextRef.get());
            return new String[]{ret, param[0]};
        } catch (Exception e) {
            this.error = e;
            Context context = (Context) contextRef.get();
            ret = context == null ? null : context.getString(2131886611);
            return new String[]{ret, null};
        }
    }

    @Override
    public final void onPostExecute(Object param) {
        String[] sParam = (String[]) param;
        super.onPostExecute(sParam);
        int error = -1;
        // A SecurityException gets its own resource; any other exception gets the generic one.
        if (this.error instanceof SecurityException) {
            error = securityErrorRes;
        } else if (this.error != null) {
            error = genericErrorRes;
        }
        callback.onEntryChanged(sParam[0], error, sParam[1], this.error != null);
    }
}
