/*
 * Robolectric shadows with empty bodies for the tab classes, which lets their real framework code
 * run. One more shadow answers every sandbox-activity intent check with false.
 */
package com.dalverix.greatfun;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * In place of Robolectric's fake tabs: the real TabHost starts each tab's activity.
 */
public final class TabShadows {
	@Implements(TabHost.class) public static class Host extends ShadowViewGroup {}
	@Implements(TabHost.TabSpec.class) public static class Spec {}
	@Implements(ActivityGroup.class) public static class Group extends ShadowActivity {}
	/**
	 * Tabs extends Group because TabActivity extends ActivityGroup, so the shadow hierarchy
	 * matches the class hierarchy.
	 */
	@Implements(TabActivity.class) public static class Tabs extends Group {}

	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// With false, every intent is treated as an ordinary activity start.
			return false;
		}
	}
}
