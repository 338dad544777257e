package app.alarm;

import util.AppUtils;

import ui.ClickListener;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import app.media.MediaEntry;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.mg.smplan.AlarmReceiver;
import com.mg.smplan.AlarmUtils;
import com.mg.smplan.AppContProvider;
import com.mg.smplan.ColorLoadListener;
import com.mg.smplan.ContentQueryHandler;
import com.mg.smplan.MainActivity;
import com.mg.smplan.R;
import com.mg.smplan.SetSnoozeActivity;

import java.lang.ref.Reference;

public final class AlarmActionHandler implements ClickListener, ColorLoadListener {

    public final int kind;
    public final Object target;
    public final int value;

    public AlarmActionHandler(int value, int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public boolean onStateRequested(View view) {
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) target;
        sideSheetBehavior.getClass();
        int value = this.value;
        // States 1 and 2 are rejected, and the message names them STATE_DRAGGING and
        // STATE_SETTLING.
        if (value == 1 || value == 2) {
            throw new IllegalArgumentException(AppUtils.concat(new StringBuilder("STATE_"), value == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        } else {
            Reference reference = sideSheetBehavior.p;
            // With no view or a cleared reference, the state goes straight to s(value).
            if (reference == null || reference.get() == null) {
                sideSheetBehavior.s(value);
                return true;
            }
            View view2 = (View) sideSheetBehavior.p.get();
            DeferredAction action = new DeferredAction(value, 0, sideSheetBehavior);
            ViewParent parent = view2.getParent();
            // A pending layout on an attached view defers the change until after that layout pass;
            // otherwise it runs now. The method returns true on every path that does not throw.
            if (parent != null && parent.isLayoutRequested() && view2.isAttachedToWindow()) {
                view2.post(action);
                return true;
            } else {
                action.run();
            }
            return true;
        }
    }

    @Override
    public void onColorLoaded(MediaEntry entry) {
        int value = this.value;
        Object ob = this.target;
        // Kind 1 expects a MainActivity target, and any other kind expects a SetSnoozeActivity.
        switch (kind) {
            case 1:
                int filterMode = MainActivity.filterMode;
                MainActivity mainActivity = (MainActivity) ob;
                mainActivity.getClass();
                try {
                    new AlarmReceiver();
                    AlarmReceiver.b(mainActivity.getApplicationContext(), entry, true);
                    Context applicationContext = mainActivity.getApplicationContext();
                    AlarmUtils.cancelAlarm(value, entry.expiry, applicationContext);
                    AlarmUtils.refreshStatusBarOnChange(mainActivity.getApplicationContext(), entry.expiry, 0L);
                    return;
                } finally {
                    // The finally block runs after the return, and also when scheduling throws, so
                    // the row's _upd_dt is stamped either way. Value 42 targets path segment 42
                    // under AppContProvider.j.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_upd_dt", System.currentTimeMillis());
                    ContentQueryHandler queryHandler = new ContentQueryHandler(mainActivity.getApplicationContext());
                    queryHandler.update(Uri.withAppendedPath(
                            AppContProvider.j, value + ""), contentValues, null);

                }
            default:
                int snoozeNone = SetSnoozeActivity.SNOOZE_NONE;
                SetSnoozeActivity snoozeActivity = (SetSnoozeActivity) ob;
                snoozeActivity.getClass();
                // Negating flips the status sign on every call, and 0 stays 0.
                entry.status *= -1;
                entry.retries = 0;
                long expiry = entry.expiry;
                // The long literal keeps the product in long range; value 15 gives 900000 ms.
                long snoozeTime = value * 60000L;
                entry.expiry = expiry + snoozeTime;
                // The final expiry counts from the current time, not from the previous expiry.
                entry.expiry = System.currentTimeMillis() + snoozeTime;
                AlarmUtils.showToast(snoozeActivity, Toast.LENGTH_SHORT, snoozeActivity.getString(R.string.snooze_set) + " " + AlarmUtils.buildDateSpan(snoozeActivity.getApplicationContext(), entry.expiry, false, "_", false), 1, R.drawable.pos_feedback);
                new AlarmReceiver();
                AlarmReceiver.g(snoozeActivity.getApplicationContext(), entry);
                return;
        }
    }
}
