/*
 * Receives a string result together with the request key it answers.
 */
package com.mg.smplan;

public interface ResultCallback {
    void onResult(String requestKey, String result);
}
