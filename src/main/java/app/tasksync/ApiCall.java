package app.tasksync;

import TextJoiner.AppUtils;
import TextJoiner.ProductParamsBuilder;

import android.accounts.Account;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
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
import java.util.ArrayList;

/**
 * The fields mean different things depending on the constructor. For requests they hold the
 * method, path, response class, session and query. For the button constructor, target is the
 * button, httpMethod its Context, and responseType the listener.
 */
public abstract class ApiCall {
	public final Object httpMethod;

	public final Object responseType;

	public final Object target;

	public Object session;

	public Serializable requestBody;

	public Object queryBuilder;

	/**
	 * The first parameter is prefixed with "?" and later ones with "&". Both key and value pass
	 * through encodeParam, and a null value becomes "null" via String.valueOf.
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
	 * Replaces any earlier body. The JSON string is sent only when execute runs.
	 */
	public void setBody(Object body) {
		Gson gson = (Gson)((ProductParamsBuilder)session).gson;
		requestBody = gson.toJson(body);
	}

	public Object execute() throws IOException, GoogleAuthException {
		// The query string is appended to the path here, so every appendQueryParam call must
		// happen before execute.
		String path = (String)this.target + (StringBuilder)this.queryBuilder;
		String jsonBody = (String)requestBody;
		ProductParamsBuilder session = (ProductParamsBuilder)this.session;

		PrefsHelper profile = (PrefsHelper)session.prefsHelper;
		// Fetches a Tasks-scope OAuth token on every call. GoogleAuthUtil.getToken blocks, so this
		// must not run on the main thread.
		String code = GoogleAuthUtil.getToken(((BaseActivity)profile.prefs).getApplicationContext(), (Account)profile.context, "oauth2:https://www.googleapis.com/auth/tasks");

		URL url = new URL(AppUtils.join("https://tasks.googleapis.com/tasks/v1", path));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod((String)this.httpMethod);
		conn.setRequestProperty("Authorization", "Bearer " + code);
		conn.setRequestProperty("Accept", "application/json");

		// Content-Type is set and output enabled only when a body exists. Bodyless requests send
		// no content.
		if (jsonBody != null) {
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setDoOutput(true);
			try(OutputStream os = conn.getOutputStream()) {
				os.write(jsonBody.getBytes(StandardCharsets.UTF_8));
			}
		}

		int code1 = conn.getResponseCode();
		InputStream is;
		// Statuses of 400 and above read the error stream, so the thrown message includes the
		// server's error text.
		if (code1 >= 400) {
			is = conn.getErrorStream();

		} else {
			is = conn.getInputStream();
		}

		if (code1 >= 400) {
			String errorBody = ProductParamsBuilder.readStream(is);
			throw new IOException("HTTP " + code1 + " error: " + errorBody);
		}

		Class<?> clazz = (Class<?>)responseType;
		// A null response class skips reading the body and returns null.
		if (clazz == null) {
			return null;
		}

		String body = ProductParamsBuilder.readStream(is);
		try {
			Gson gson = (Gson)session.gson;
			Object result = gson.fromJson(body, clazz);
			return result;

		} catch (Exception e) {
			throw new IOException("Parse error", e);
		}
	}

	public abstract void onStart();
	public abstract void onAnimationStart(Animator paramAnimator);
	public abstract void onAnimationEnd();
	public abstract boolean isSupported();
	public abstract int getDuration();

	public ApiCall(ExtendedFloatingActionButton i_target, com.google.android.material.internal.b_2 listener) {
		this.requestBody = new ArrayList();
		this.target = i_target;
		this.httpMethod = i_target.getContext();
		this.responseType = listener;
	}

	public ApiCall(ProductParamsBuilder session, String httpMethod, String target, Class responseType) {
		this.session = session;
		this.requestBody = null;
		this.queryBuilder = new StringBuilder();
		this.httpMethod = httpMethod;
		this.target = target;
		this.responseType = responseType;
	}

	/**
	 * Uses session as the motion spec when it is set. Otherwise a spec is built once from the
	 * Context and duration and cached in queryBuilder. getClass fails fast if that spec is null.
	 */
	public AnimatorSet buildAnimator() {
		l1.d_2 spec = (l1.d_2)this.session;
		if (spec == null) {
			if (this.queryBuilder == null) {
				this.queryBuilder = l1.d_2.b((Context)this.httpMethod, getDuration());
			}
			spec = (l1.d_2)this.queryBuilder;
			spec.getClass();
		}

		return createAnimator(spec);
	}

	public AnimatorSet createAnimator(l1.d_2 motionSpec) {
		ArrayList animators = new ArrayList();
		ExtendedFloatingActionButton extendedFab = (ExtendedFloatingActionButton)this.target;
		// Each property is animated only if the spec defines it. Scale adds separate Y and X
		// animators.
		if (motionSpec.g("opacity")) {
			animators.add(motionSpec.d("opacity", extendedFab, View.ALPHA));
		}

		if (motionSpec.g("scale")) {
			animators.add(motionSpec.d("scale", extendedFab, View.SCALE_Y));
			animators.add(motionSpec.d("scale", extendedFab, View.SCALE_X));
		}

		if (motionSpec.g("width")) {
			animators.add(motionSpec.d("width", extendedFab, ExtendedFloatingActionButton.j0));
		}

		if (motionSpec.g("height")) {
			animators.add(motionSpec.d("height", extendedFab, ExtendedFloatingActionButton.k0));
		}

		if (motionSpec.g("paddingStart")) {
			animators.add(motionSpec.d("paddingStart", extendedFab, ExtendedFloatingActionButton.l0));
		}

		if (motionSpec.g("paddingEnd")) {
			animators.add(motionSpec.d("paddingEnd", extendedFab, ExtendedFloatingActionButton.m0));
		}

		if (motionSpec.g("labelOpacity")) {
			animators.add(motionSpec.d("labelOpacity", extendedFab, new l1.c_2(this)));
		}

		AnimatorSet set = new AnimatorSet();
		a.a_2.g0(set, animators);
		return set;
	}

	public void clearListener() {
		((com.google.android.material.internal.b_2)this.responseType).i = null;
	}
}
