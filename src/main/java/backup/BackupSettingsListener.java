package backup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.mg.smplan.OptimizedSettingsActivity;

/**
 * Dialog click listener that opens OptimizedSettingsActivity with the extra
 * "com.mg.smplan.CL_FROM_BK_UP_D" set to {@code true}, then dismisses the dialog.
 */
public final class BackupSettingsListener implements DialogInterface.OnClickListener {

    /** The host that created this listener. */
    public final Object host;

    /** The context used to launch the settings activity. */
    public final Context context;

    /**
     * The host is stored but never used in onClick.
     */
    public BackupSettingsListener(Object host, Context context) {
        this.host = host;
        this.context = context;
    }

    /**
     * Handles the click event.
     * <p>
     * Launches the settings activity with the backup extra set.
     * </p>
     *
     * @param dialog The dialog the user clicked on.
     * @param which  The button or item that was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent in = new Intent(context, OptimizedSettingsActivity.class);

        // The receiving activity reads this extra under this exact key, so the key must not
        // change.
        in.putExtra("com.mg.smplan.CL_FROM_BK_UP_D", true);
        // The context must be able to start an activity; a non-Activity context would need the
        // new-task flag.
        context.startActivity(in);

        // Close the confirmation dialog
        dialog.dismiss();
    }
}
