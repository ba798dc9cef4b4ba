/*
 * Builds the launcher under Robolectric, takes the first activity it started, and builds that
 * activity from the same intent. It then prints the text of each shown TextView, with the hint in
 * brackets when there is one. print walks the view tree depth-first from the window's decor view.
 */
package com.dalverix.greatfun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start (`mvn -q test -Dtest=Start`): prints the texts and hints of the screen that opens.
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Activity main = Robolectric.buildActivity(AccessActivity.class).setup().get();
		Intent opened = shadowOf(main).getNextStartedActivity();
		// The started class is loaded by name from the intent, so whatever screen the launcher
		// opens is the one printed.
		print(Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened)
				.setup().get().getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown())
			System.out.println(((TextView) view).getText() + ((((TextView) view).getHint() == null) ? "" : "[" + ((TextView) view).getHint() + "]"));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			print(((ViewGroup) view).getChildAt(i));
	}
}
