// Stand-in for the Scoreloop library's LeaderboardsScreenActivity, written for this project from
// its callers; it is neither the library's code nor recalled from it.
package com.scoreloop.client.android.ui;

import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Lists the kept scores of the mode given by the int extra "mode", best first. */
public class LeaderboardsScreenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int mode = getIntent().getIntExtra("mode", 0);
		List<Double> scores = ScoreloopManagerSingleton.get().getScores(mode);
		Collections.sort(scores, Collections.reverseOrder());

		StringBuilder text = new StringBuilder("Leaderboard, mode " + mode);
		if (scores.isEmpty())
			text.append("\nNo scores yet");
		for (int i = 0; i < scores.size(); i++)
			text.append("\n").append(i + 1).append(". ").append(scores.get(i).longValue());

		TextView view = new TextView(this);
		view.setText(text);
		setContentView(view);
	}
}
