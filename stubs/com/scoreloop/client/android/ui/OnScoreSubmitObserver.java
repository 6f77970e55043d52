// Stand-in for the Scoreloop library's OnScoreSubmitObserver, written for this project from its
// callers; it is neither the library's code nor recalled from it.
package com.scoreloop.client.android.ui;

/** Told, on the main thread, how a score submission went: status 1 = submitted. */
public interface OnScoreSubmitObserver {
	void onScoreSubmit(int status, Exception error);
}
