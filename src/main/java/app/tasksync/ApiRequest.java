/*
 * Makes ApiCall instantiable by passing the constructor arguments straight through. Each of the
 * five required callbacks throws UnsupportedOperationException, so an instance is only useful
 * through appendQueryParam, setBody and execute.
 */
package app.tasksync;

import sync.ProductParamsBuilder;

import android.animation.Animator;

public final class ApiRequest extends ApiCall {

	public ApiRequest(ProductParamsBuilder session, String httpMethod, String target, Class responseType) {
		super(session, httpMethod, target, responseType);
	}

	// The animation callbacks are not implemented for API requests.
	@Override
	public void onStart() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void onAnimationStart(Animator paramAnimator) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void onAnimationEnd() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSupported() {
		// Throws rather than returning false, so code that probes support gets an exception.
		throw new UnsupportedOperationException();
	}

	@Override
	public int getDuration() {
		throw new UnsupportedOperationException();
	}
}
