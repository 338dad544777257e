/*
 * Builds one authorised HTTP call against the session's base URL, sends an optional JSON body, and
 * turns the JSON reply into an object of the requested class. The constructor fixes the method,
 * target path and response class, and starts with an empty query and no body. appendQueryParam and
 * setBody must be called before execute, because execute reads the query and body only once, when
 * it starts. The session object supplies the Gson instance, the parameter encoder, the stream
 * reader, the base URL and the account details for the token lookup.
 */
package app.tasksync;

import sync.ProductParamsBuilder;

import android.accounts.Account;
import android.animation.Animator;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.gson.Gson;
import com.mg.smplan.BaseActivity;
import com.mg.smplan.PrefsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A Google Tasks REST request: the fields hold the method, path, response class, session and
 * query.
 */
public abstract class ApiCall {
	public final Object httpMethod;

	public final Object responseType;

	public final Object target;

	public Object session;

	public Serializable requestBody;

	public Object queryBuilder;

	/**
	 * Adds "?" before the first parameter and "&" before later ones, passing both key and value
	 * through the session's encodeParam. For example, ("x", 5) then ("y", 1) gives "?x=5&y=1" when
	 * encoding leaves those characters unchanged. A null value is written as the text "null" by
	 * String.valueOf.
	 */
	public void appendQueryParam(Object o, String key) {
		StringBuilder sb = (StringBuilder)this.queryBuilder;
		if(sb.length() == 0)
			sb.append("?");
		else sb.append("&");
		ProductParamsBuilder session = (ProductParamsBuilder)this.session;
		sb.append(ProductParamsBuilder.encodeParam(session, key)).append("=").append(ProductParamsBuilder.encodeParam(session, String.valueOf(o)));
	}

	/**
	 * Serialises with the session's Gson at once, so later changes to the object are not sent, and
	 * a second call replaces the first body.
	 */
	public void setBody(Object body) {
		Gson gson = (Gson)((ProductParamsBuilder)session).gson;
		requestBody = gson.toJson(body);
	}

	public Object execute() throws IOException, UserRecoverableAuthException {
		// The query string is appended as built, so it is empty when no parameter was added.
		String path = (String)this.target + (StringBuilder)this.queryBuilder;
		String jsonBody = (String)requestBody;
		ProductParamsBuilder session = (ProductParamsBuilder)this.session;

		PrefsHelper profile = (PrefsHelper)session.prefsHelper;
		// Fetches a Tasks-scope OAuth token on every call. GoogleAuthUtil.getToken blocks, so this
		// must not run on the main thread. A user-recoverable failure goes to the caller for the
		// consent screen; any other auth failure is reported like a network failure.
		String code;
		try {
			code = GoogleAuthUtil.getToken(((BaseActivity)profile.prefs).getApplicationContext(), (Account)profile.context, "oauth2:https://www.googleapis.com/auth/tasks");
		} catch (UserRecoverableAuthException e) {
			throw e;
		} catch (GoogleAuthException e) {
			throw new IOException(e);
		}

		// Base URL and path are joined with no separator added, so any slash between them must
		// come from one of the two strings.
		URL url = new URL(session.baseUrl + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// The JVM's HttpURLConnection refuses PATCH, so PATCH goes as POST with the override
		// header, which the Tasks API honours.
		conn.setRequestMethod("PATCH".equals(this.httpMethod) ? "POST" : (String)this.httpMethod);
		if ("PATCH".equals(this.httpMethod))
			conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
		conn.setRequestProperty("Authorization", "Bearer " + code);
		conn.setRequestProperty("Accept", "application/json");

		// With no body set, no output stream is opened and no Content-Type is sent.
		if (jsonBody != null) {
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setDoOutput(true);
			try(OutputStream os = conn.getOutputStream()) {
				os.write(jsonBody.getBytes(StandardCharsets.UTF_8));
			}
		}

		// Reading the response code sends the request, so every header must be set above this
		// point.
		int code1 = conn.getResponseCode();
		InputStream is;
		if (code1 >= 400) {
			is = conn.getErrorStream();

		} else {
			is = conn.getInputStream();
		}

		// Every status of 400 or more becomes an IOException whose message carries the code and
		// the server's error text, so callers tell HTTP errors from network errors only by that
		// message.
		if (code1 >= 400) {
			String errorBody = ProductParamsBuilder.readStream(is);
			throw new IOException("HTTP " + code1 + " error: " + errorBody);
		}

		Class<?> clazz = (Class<?>)responseType;
		// A null response class means the reply body is never read and execute returns null.
		if (clazz == null) {
			return null;
		}

		String body = ProductParamsBuilder.readStream(is);
		try {
			Gson gson = (Gson)session.gson;
			Object result = gson.fromJson(body, clazz);
			return result;

		} catch (Exception e) {
			// Any Gson failure, including malformed JSON, is rethrown as an IOException with the
			// cause attached.
			throw new IOException("Parse error", e);
		}
	}

	/**
	 * Subclasses must implement these five callbacks even though execute never uses them.
	 */
	public abstract void onStart();
	public abstract void onAnimationStart(Animator paramAnimator);
	public abstract void onAnimationEnd();
	public abstract boolean isSupported();
	public abstract int getDuration();

	/**
	 * The empty StringBuilder is what makes the first appendQueryParam write "?" rather than "&".
	 */
	public ApiCall(ProductParamsBuilder session, String httpMethod, String target, Class responseType) {
		this.session = session;
		this.requestBody = null;
		this.queryBuilder = new StringBuilder();
		this.httpMethod = httpMethod;
		this.target = target;
		this.responseType = responseType;
	}
}
