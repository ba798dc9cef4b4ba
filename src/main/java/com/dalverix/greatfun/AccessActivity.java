/*
 * Hosts the tab screen as the launcher and keeps the app-wide state that other classes reach
 * through the static instance: the member, the group pack, and the flags for registration and
 * pending requests. onCreate restores that state from a serialized RequestParams map in the cache
 * directory. It then adds the Find tab, sets the title, and starts the registration form for a
 * result unless the saved state says registered. saveData writes the same three keys back, so the
 * two methods must stay in step. logout only clears the fields in memory, and a later saveData
 * makes that lasting.
 */
package com.dalverix.greatfun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;

import com.dalverix.greatfun.activities.RegistrationActivity;
import com.dalverix.greatfun.objects.GroupPack;
import com.dalverix.greatfun.objects.MemberInfo;
import com.dalverix.greatfun.requests.RequestParams;
import com.dalverix.greatfun.utils.ServerRequester;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The launcher: holds the member and the group pack, and opens registration until a member registers.
 */
public class AccessActivity extends TabActivity {
	/**
	 * Assigned in onCreate, so it points at the most recently created launcher; the tab,
	 * requester, utilities and push helper all read it.
	 */
	public static AccessActivity instance;
	/**
	 * One dialog is shared across screens; showing a new one first dismisses whichever is up.
	 */
	private static ProgressDialog progress;

	public MemberInfo memberInfo;
	public GroupPack groupPack = new GroupPack();
	public boolean requestPending;
	public boolean awaitingRegistration;
	public boolean registered;
	private Activity activeActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		File saved = new File(getCacheDir(), "savedata.plist");
		if (saved.exists()) {
			// Any read or cast failure is printed and skipped, keeping whatever fields were
			// assigned before it; with no file, the member stays null and registered false.
			try (FileInputStream file = new FileInputStream(saved); ObjectInputStream in = new ObjectInputStream(file)) {
				RequestParams data = (RequestParams) in.readObject();
				if (data.get("currentMember") != null) {
					memberInfo = new MemberInfo();
					memberInfo.readFrom((RequestParams) data.get("currentMember"));
				}
				// Boolean.TRUE.equals treats a missing or non-Boolean value as not registered.
				registered = Boolean.TRUE.equals(data.get("registered"));
				groupPack = (GroupPack) data.get("groupPack");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		getTabHost().addTab(getTabHost().newTabSpec(FindTabActivity.class.getName()).setIndicator("Find")
				.setContent(new Intent(this, FindTabActivity.class)));
		// The title is set before the registration check, and updateState(true) launches the form
		// with request code 0.
		refreshDisplay();
		updateState(!registered);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 40961 from a started screen also closes the launcher, and any other
		// code leaves it open; backOnTheFormClosesTheApp relies on this.
		if (resultCode == 40961)
			finish();
	}

	public void updateState(boolean awaiting) {
		awaitingRegistration = awaiting;
		if (awaiting)
			startActivityForResult(new Intent(this, RegistrationActivity.class), 0);
	}

	public void setActiveActivity(Activity activity) {
		activeActivity = activity;
	}

	public static void setProgressVisible(Activity activity, boolean visible) {
		if (progress != null)
			progress.dismiss();
		progress = visible ? ProgressDialog.show(activity, null, activity.getString(R.string.loading)) : null;
	}

	// The reply reaches the screen in front.
	public void onMemberRegistered() {
		requestPending = true;
		// The reply goes to activeActivity, which ServerRequester casts to RequestCallback, so
		// setActiveActivity must have been given such a screen; request 2 is parsed as group
		// packs, and requestPending stays true until a handler clears it, as onGroupPackFailed
		// does.
		ServerRequester.getInstance(activeActivity).sendRequest(2, new RequestParams());
	}

	public void selectTab(TabContent tab) {
		// Tabs are tagged with their activity class name when added, so the content's class name
		// finds its tab.
		getTabHost().setCurrentTabByTag(tab.getClass().getName());
	}

	public void showStartScreen() {
		getTabHost().setCurrentTab(0);
	}

	public void refreshDisplay() {
		// memberInfo.fullName is read whenever registered is true, so memberInfo must be set
		// before registered.
		setTitle(registered ? memberInfo.fullName : getString(R.string.app_name));
	}

	public void updateTabs() {
		// Rebuilds the Find list from the current groupPack, so FindTabActivity must already have
		// been created.
		FindTabActivity.instance.reloadContent();
	}

	public void saveData() {
		RequestParams data = new RequestParams();
		if (memberInfo != null) {
			RequestParams member = new RequestParams();
			memberInfo.writeTo(member);
			data.put(member, "currentMember");
		}
		data.put(Boolean.valueOf(registered), "registered");
		data.put(groupPack, "groupPack");
		// The whole file is rewritten on each call, with the same keys that onCreate reads back.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getCacheDir(), "savedata.plist")))) {
			out.writeObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void logout() {
		registered = false;
		memberInfo = null;
		// A fresh pack rather than null, because the Find tab and every request read
		// groupPack.deals and groupPack.version directly.
		groupPack = new GroupPack();
	}

	public void onGroupPackFailed() {
		requestPending = false;
	}
}
