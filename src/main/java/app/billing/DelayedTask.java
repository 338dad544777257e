package app.billing;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.emoji2.text.j_2;
import androidx.emoji2.text.l_2;
import androidx.emoji2.text.r_2;

import com.mg.smplan.SettingsFragment;

import emoji.EmojiFontLoader;
import graphics.DrawableLoader;
import loading.LoaderCallback;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs one deferred call chosen by {@code kind}: starts the Play billing purchase flow
 * for the carried activity and params (0), loads the emoji font provider (1), or
 * forwards a preference change to a settings fragment (other values).
 */
public final class DelayedTask implements Runnable {
    /** Which deferred call to perform; see the class javadoc. */
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;

    public DelayedTask(Object target, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                BillingManager b=(BillingManager) target;
                // billingClient is not checked for null here; the task is posted only from the
                // product details callback.
                b.billingClient.d( (Activity) arg1, (com.android.billingclient.api.d_2) arg2);
                return;
            }

            case 1 -> {
                EmojiFontLoader loader = (EmojiFontLoader) target;
                LoaderCallback metadataRepo = (LoaderCallback) arg1;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) arg2;
                loader.getClass();
                try {
                    androidx.emoji2.text.g fontConfig = DrawableLoader.createFontConfig(loader.context);
                    if (fontConfig == null) {
                        // A device without the font provider reports through the failure path
                        // below.
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    j_2 metadataLoader = (j_2) fontConfig.b;
                    r_2 fontLoader = (r_2) metadataLoader;
                    // The executor is set under the loader's lock field l before loading starts.
                    synchronized (fontLoader.l) {
                        fontLoader.n = executor;
                    }
                    ((j_2) fontConfig.b).a(new l_2(metadataRepo, executor));
                } catch (Throwable th) {
                    metadataRepo.onFailure(th);
                    // On failure the executor is shut down after the callback runs, so it takes no
                    // further work.
                    executor.shutdown();
                }
                return;
            }

            default -> {
                SettingsFragment fragment = (SettingsFragment) target;
                SharedPreferences sharedPreferences = (SharedPreferences) arg1;
                String preference = (String) arg2;
                fragment.getClass();
                try {
                    fragment.onPrefChanged(sharedPreferences, preference);
                    return;
                } catch (IllegalStateException ignored) {
                    return;
                }
            }
        }
    }

}
