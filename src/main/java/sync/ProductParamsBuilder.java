/*
 * Holds per-session values for Tasks API calls and offers static helpers to build request URLs and
 * read response bodies. encodeParam serves query keys and values, encodePath path segments, and
 * readStream turns a response stream into a string.
 */
package sync;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.mg.smplan.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The Google Tasks session of the signed-in account, built after sign-in. It holds the Gson
 * instance for request and response bodies (nulls are left out, so a PATCH only sends the fields
 * that are set), the PrefsHelper whose prefs is the activity and whose context is the Account,
 * and the Tasks base URL, read from the setting "tasks_api_base_url".
 */
public final class ProductParamsBuilder {
    public static final String KEY_BASE_URL = "tasks_api_base_url";
    public static final String DEFAULT_BASE_URL = "https://tasks.googleapis.com/tasks/v1";

    public final Object gson;
    public final Object prefsHelper;
    public final String baseUrl;

    public ProductParamsBuilder(PrefsHelper holder) {
        this.gson = new Gson();
        this.prefsHelper = holder;
        // The base URL is read once here, so a setting changed later only takes effect in a new
        // session object.
        this.baseUrl = PreferenceManager.getDefaultSharedPreferences((Context) holder.prefs)
                .getString(KEY_BASE_URL, DEFAULT_BASE_URL);
    }

    /** URL-encodes a query key or value (UTF-8, a space becomes "+"). */
    public static String encodeParam(ProductParamsBuilder session, String value) {
        try {
            // UTF-8 is always present on Java platforms, so the catch is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Percent-encodes one path segment, so "@default" becomes "%40default". */
    public static String encodePath(ProductParamsBuilder session, String segment) {
        // URLEncoder has already turned a literal + into %2B, so only spaces change: "my list"
        // becomes "my+list" and then "my%20list".
        return encodeParam(session, segment).replace("+", "%20");
    }

    /** Reads the whole stream as UTF-8; a null stream gives "". */
    public static String readStream(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        // try-with-resources closes the stream even when a read throws.
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoding once at the end keeps a multi-byte UTF-8 character intact when a read
            // splits it across buffers.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
