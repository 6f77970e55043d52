// Stand-in for the Scoreloop library's ShowResultOverlayActivity, written for this project from its
// callers; it is neither the library's code nor recalled from it.
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows the last kept score. */
public class ShowResultOverlayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Double score = ScoreloopManagerSingleton.get().getLastScore();

		TextView view = new TextView(this);
		view.setText(score == null ? "No score" : "Score: " + score.longValue());
		setContentView(view);
	}
}
