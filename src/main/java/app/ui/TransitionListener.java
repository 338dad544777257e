/*
 * Callbacks for each transition's capture, start, pause, resume and end, plus argument-free ready
 * and finish signals.
 */
package app.ui;

public interface TransitionListener {
    void onFinish();

    void onTransitionCapture(BaseTransition transition);

    void onTransitionEnd(BaseTransition transition);

    void onTransitionPause(BaseTransition transition);

    void onTransitionResume(BaseTransition transition);

    void onReady();

    void onTransitionStart(BaseTransition transition);
}
