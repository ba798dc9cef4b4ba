package com.dalverix.greatfun.activities;

import android.app.Activity;

import com.dalverix.greatfun.AccessActivity;

import java.util.TimerTask;

// After a registration: hides the progress and saves the data, on the UI thread.
public class PostRegistrationTask extends TimerTask {
	private final Activity activity;

	public PostRegistrationTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AccessActivity.setProgressVisible(activity, false);
				AccessActivity.instance.saveData();
			}
		});
	}
}
