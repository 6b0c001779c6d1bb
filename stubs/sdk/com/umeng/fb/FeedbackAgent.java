// Stand-in for the feedback SDK, which no registry serves: only the members the app calls.
// It keeps no conversation and sends nothing; it records that the feedback screen was asked for.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public static int feedbackRequests = 0;

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
		feedbackRequests++;
	}
}
