/*
 * Runs one backup transfer against a document Uri. With mode 0 it reads the whole stream as UTF-8
 * JSON and hands it to BackupManager.importJson; otherwise it writes BackupManager.exportJson as
 * UTF-8 text. Both paths set the manager's busy flag while they run and clear it in finally, so
 * the pickers' busy check is released on every exit. Outcomes are reported through
 * manager.showMessage, which posts to the UI thread.
 */
package backup;

import android.net.Uri;

import com.mg.smplan.TaskUtils;
import com.mg.smplan.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Runnable that either imports a backup from the given Uri or exports one to it.
 * Uses 'mode' to distinguish between Import (0) and Export (any other value).
 */
public final class BackupFileTask implements Runnable {

    /**
     * Any nonzero value, such as 1 or -1, selects export.
     */
    public final int mode;
    public final BackupManager manager;
    public final Uri uri;

    // mode = 0 for Import, any other value for Export
    public BackupFileTask(BackupManager manager, Uri uri, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.uri = uri;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            // ================= IMPORT LOGIC =================
            manager.busy = true;
            InputStream is = null;
            try {
                is = manager.activity.getContentResolver().openInputStream(uri);
                // Returning here still runs the finally block, so busy is cleared even when the
                // provider yields no stream.
                if (is == null) {
                    manager.showMessage(manager.activity.getString(R.string.backup_import_fail_head) + " " + manager.activity.getString(R.string.backup_fail_inp_msg));
                    return;
                }
                // readStream closes the stream itself once it reaches end of input.
                String jsonString = BackupManager.readStream(is);
                // Malformed text makes the JSONObject constructor throw, and importJson wraps
                // database errors in a RuntimeException; both land in the catch below, so no
                // success message is shown.
                manager.importJson(new JSONObject(jsonString));
                manager.showMessage(manager.activity.getString(R.string.backup_import_rst_ok));
                // Alarms are rescheduled only after a successful import; a failed import rethrows
                // and skips this.
                TaskUtils.rescheduleAlarms(manager.activity.getApplicationContext());

            } catch (Exception e) {
                // Every import failure gets this one fixed message, without the exception's
                // details.
                manager.showMessage(manager.activity.getString(R.string.backup_send_error));
            } finally {
                if (is != null) try {
                    is.close();
                } catch (IOException ignored) {
                }
                manager.busy = false;
            }

        } else {
            // ================= EXPORT LOGIC =================
            manager.busy = true;
            OutputStream os = null;
            try {
                os = manager.activity.getContentResolver().openOutputStream(uri);
                if (os == null) {
                    manager.showMessage(manager.activity.getString(R.string.backup_export_fail_head) + " " + manager.activity.getString(R.string.backup_fail_out_op));
                    return;
                }

                // The JSON is built fully in memory before any bytes are written.
                JSONObject data = manager.exportJson();
                String jsonString = data.toString();

                // Using try-with-resources for writer logic
                try (OutputStreamWriter writer = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
                    // Closing the writer at the end of this block also closes os.
                    writer.write(jsonString);
                    writer.flush();
                }
                manager.showMessage(manager.activity.getString(R.string.backup_exp_success));

            } catch (Exception e) {
                // Unlike import, the message carries the exception's string form and its message
                // text.
                manager.showMessage(manager.activity.getString(R.string.backup_file_create_error) + " " + e + " " + e.getMessage());
            } finally {
                if (os != null) try {
                    os.close();
                } catch (IOException ignored) {
                }
                manager.busy = false;
            }
        }
    }
}
