/*
 * Shows the launcher's current group-pack deals as one text row each, and rebuilds the list
 * whenever the launcher calls reloadContent.
 */
package com.dalverix.greatfun;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

public class FindTabActivity extends ListActivity implements TabContent {
	public static FindTabActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		reloadContent();
	}

	public void reloadContent() {
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, AccessActivity.instance.groupPack.deals));
	}
}
