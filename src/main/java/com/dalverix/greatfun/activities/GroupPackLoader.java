package com.dalverix.greatfun.activities;

import android.content.Context;
import android.os.AsyncTask;

import com.dalverix.greatfun.AccessActivity;

// Loads the current group pack off the UI thread; the pack tells its own listener.
public class GroupPackLoader extends AsyncTask<Void, Void, Void> {

	public GroupPackLoader(Context context) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		AccessActivity.instance.groupPack.load();
		return null;
	}
}
