// Stand-in for the Scoreloop library's ScoreloopManagerSingleton, written for this project from its
// callers; it is neither the library's code nor recalled from it. There is no score server here.
package com.scoreloop.client.android.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

/**
 * The score service: onGamePlayEnded keeps the score (per mode, in memory) and then answers the
 * observer on the main thread. With no server, the answer is a failure status with an exception,
 * unless a test set the outcome of that submission with setSubmitStatus.
 */
public class ScoreloopManagerSingleton {
	private static final int STATUS_SUBMITTED = 1;
	private static final int STATUS_FAILED = 0;

	private static ScoreloopManagerSingleton sInstance;

	private final HashMap<Integer, List<Double>> mScores = new HashMap<Integer, List<Double>>();
	private Double mLastScore;
	private OnScoreSubmitObserver mObserver;
	private int mNextStatus = STATUS_FAILED;

	private ScoreloopManagerSingleton() {
	}

	public static ScoreloopManagerSingleton get() {
		if (sInstance == null)
			sInstance = new ScoreloopManagerSingleton();
		return sInstance;
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		mObserver = observer;
	}

	public void onGamePlayEnded(Double score, Integer mode) {
		List<Double> scores = mScores.get(mode);
		if (scores == null) {
			scores = new ArrayList<Double>();
			mScores.put(mode, scores);
		}
		scores.add(score);
		mLastScore = score;

		final int status = mNextStatus;
		mNextStatus = STATUS_FAILED;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				OnScoreSubmitObserver observer = mObserver;
				if (observer != null)
					observer.onScoreSubmit(status, status == STATUS_SUBMITTED ? null
							: new IOException("no score server is reachable"));
			}
		});
	}

	/**
	 * For tests only (the game never calls it): the status the next onGamePlayEnded answers with,
	 * 1 = submitted; after that submission it is back to failure.
	 */
	public void setSubmitStatus(int status) {
		mNextStatus = status;
	}

	/** The kept scores of a mode, in the order submitted. */
	List<Double> getScores(int mode) {
		List<Double> scores = mScores.get(mode);
		return scores == null ? new ArrayList<Double>() : new ArrayList<Double>(scores);
	}

	/** The last kept score, or null. */
	Double getLastScore() {
		return mLastScore;
	}
}
