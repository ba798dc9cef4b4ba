/*
 * Runs the registration flow end to end under Robolectric against a stub HTTP server on port 8765
 * that answers from a data file. Each test starts the launcher, takes the registration intent it
 * started and builds the form from that intent. Helpers type into fields, press dialog buttons,
 * read the saved-data file back and poll with waitFor. waitFor also runs queued main-looper work,
 * so replies posted from request threads are delivered. Dialog checks compare the latest
 * AlertDialog's message with a formatted string resource.
 */
package com.dalverix.greatfun.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverix.greatfun.AccessActivity;
import com.dalverix.greatfun.FindTabActivity;
import com.dalverix.greatfun.R;
import com.dalverix.greatfun.objects.GroupPack;
import com.dalverix.greatfun.objects.MemberInfo;
import com.dalverix.greatfun.requests.RequestParams;
import com.dalverix.greatfun.utils.ServerRequester;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
	/**
	 * Expected among the stub server's deals after a registration, and added by hand in tests that
	 * need a known deal.
	 */
	static final String FIRST_DEAL = "Cinema tickets: two for one";
	HttpServer server;
	AccessActivity main;
	Intent opened;
	RegistrationActivity form;

	@Before
	public void startApp() throws Exception {
		server = StubServer.start(8765, "stubs/server/data.txt");
		main = Robolectric.buildActivity(AccessActivity.class).setup().get();
		// The form is built from the very intent the launcher started, so its extras and result
		// path match a real start.
		opened = shadowOf((Activity) main).getNextStartedActivity();
		form = Robolectric.buildActivity(RegistrationActivity.class, opened).setup().get();
	}

	@After
	public void stopServer() throws Exception {
		// A registration's PostRegistrationTask runs 2 s later, within its test.
		final long end = System.currentTimeMillis() + 3000;
		// Tests that never registered skip the wait; waitFor idles the main looper while polling,
		// so work posted during the wait gets run.
		if (main.registered)
			waitFor(() -> System.currentTimeMillis() > end);
		// A delay of 0 stops the stub without waiting for open exchanges.
		server.stop(0);
	}

	// Start, Back and restart

	@Test
	public void launcherOpensTheForm() {
		assertEquals(RegistrationActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(form.getString(R.string.whatsthis), ((TextView) form.findViewById(R.id.whatsThis)).getText().toString());
		assertEquals(Color.WHITE, ((TextView) form.findViewById(R.id.edit_first_name)).getCurrentTextColor());
	}

	@Test
	public void backOnTheFormClosesTheApp() {
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The form's result code is handed to the launcher by hand, and its onActivityResult then
		// decides whether the launcher finishes.
		shadowOf((Activity) main).receiveResult(opened, shadowOf(form).getResultCode(), null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void restartKeepsTheSavedMember() {
		main.memberInfo = new MemberInfo();
		main.memberInfo.fullName = "Bob Ray";
		main.registered = true;
		main.groupPack.deals.add(FIRST_DEAL);
		main.saveData();
		// A second launcher reads the same cache file; a null next started activity means the form
		// was not opened again.
		AccessActivity restarted = Robolectric.buildActivity(AccessActivity.class).setup().get();
		assertNull(shadowOf((Activity) restarted).getNextStartedActivity());
		assertEquals("Bob Ray", restarted.getTitle().toString());
		// FindTabActivity.instance now points at the restarted launcher's tab, whose list came
		// from the saved pack.
		assertEquals(FIRST_DEAL, FindTabActivity.instance.getListAdapter().getItem(0));
	}

	// Registration: requests 26 and 0

	@Test
	public void formIsCheckedBeforeSending() {
		// An email without a domain is expected to be rejected with error_118.
		register("ann@");
		assertTrue(shows(R.string.error_118));
		// An empty first name is expected to give error_110, and memberInfo staying null shows
		// that no reply was applied.
		fill("ann@example.com", "");
		save();
		assertTrue(shows(R.string.error_110));
		assertNull(main.memberInfo);
	}

	@Test
	public void enrolledEmailRegisters() throws Exception {
		// A reply fed in by hand, request 26 with error 105, is expected to show the error_100
		// text.
		form.handleResponse(26, null, 105, null, null);
		assertTrue(shows(R.string.error_100));
		register("ann@example.com");
		// The form finishing marks the end of the round trips; the title then comes from the
		// member's fullName.
		waitFor(() -> form.isFinishing());
		assertEquals("Ann Lee", main.getTitle().toString());
		assertEquals("1001 P1", main.memberInfo.memberId + " " + main.memberInfo.programId);
		assertEquals("1001", ((RequestParams) saved().get("currentMember")).get("memberId"));
	}

	@Test
	public void unknownEmailAsksForTheMemberId() throws Exception {
		register("new@example.com");
		// The member id field becoming visible marks the answer for an unknown email, which is
		// shown as error_102.
		waitFor(() -> form.findViewById(R.id.edit_mobile_password).getVisibility() == View.VISIBLE);
		assertTrue(shows(R.string.error_102));
		// The wrong id 9999 is expected to give error_103, and 1002 then registers.
		type(R.id.edit_mobile_password, "9999");
		save();
		waitFor(() -> shows(R.string.error_103));
		type(R.id.edit_mobile_password, "1002");
		save();
		waitFor(() -> main.registered);
		assertEquals("1002", main.memberInfo.memberId);
	}

	@Test
	public void unreachableServerOffersReportOrRetryAndExit() throws Exception {
		// With the stub stopped, every request fails inside ServerRequester and comes back as
		// error 100.
		server.stop(0);
		register("ann@example.com");
		waitFor(() -> shows(R.string.error_100));
		// Neutral is the report button of showResponseError, which logs request 26 with error 100.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(logged("Error", "request 26, error 100"));
		// The id field is shown by hand so that the second save takes the id path without a server
		// answer.
		form.findViewById(R.id.edit_mobile_password).setVisibility(View.VISIBLE);
		type(R.id.edit_mobile_password, "1002");
		save();
		waitFor(() -> shows(R.string.retrymessage));
		// Kept so the second retry dialog can be told apart from the first.
		final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first && shows(R.string.retrymessage));
		// Negative is expected to abandon registration: no member, and both the form and the
		// launcher finishing.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(main.memberInfo);
		assertTrue(form.isFinishing() && main.isFinishing());
	}

	// Group packs: requests 2 and 3

	@Test
	public void registeringLoadsTheProgramsDeals() throws Exception {
		register("ann@example.com");
		// requestPending clearing after loaded shows that the pack request finished; the stub pack
		// is expected to hold three deals.
		waitFor(() -> main.groupPack.loaded && !main.requestPending);
		assertEquals(3, FindTabActivity.instance.getListAdapter().getCount());
		// Polled because the file may be written after the list updates.
		waitFor(() -> ((GroupPack) saved().get("groupPack")).deals.contains(FIRST_DEAL));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void programWithoutDealsShowsHelp() throws Exception {
		register("cat@example.com");
		// Expects the apphelptext dialog with support_info filled in.
		waitFor(() -> shows(R.string.apphelptext, form.getString(R.string.support_info)));
	}

	@Test
	public void packThatCannotBeFetchedOffersRetry() throws Exception {
		fill("ann@example.com", "Ann");
		GroupPack pack = new GroupPack();
		// Nothing is expected to answer on localhost port 1, so loading this pack should fail.
		pack.url = "http://localhost:1/";
		RequestParams reply = new RequestParams();
		reply.put(Collections.singletonList(pack), "data");
		main.requestPending = true;
		// Hands the form a request-2 reply directly, as if the server had sent this one pack.
		form.handleResponse(2, reply, 0, null, null);
		waitFor(() -> shows(R.string.fatalerrormessage) && !main.requestPending);
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> main.registered);
	}

	@Test
	public void loginModeRetriesCancelsAndKeepsAnUnchangedPack() throws Exception {
		// Saves member 1001, then replaces it in memory with 1002, so the file and memory differ.
		storeMember("1001");
		main.saveData();
		storeMember("1002");
		failLoadInLoginMode();
		// Positive retries; after the reload the member is still Bob Ray, the pack starts with
		// FIRST_DEAL and the form starts the launcher.
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> main.groupPack.loaded);
		assertEquals("Bob Ray", main.memberInfo.fullName);
		assertEquals(FIRST_DEAL, main.groupPack.deals.get(0));
		assertEquals(AccessActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// Request 3 with the pack's own version: error 105
		GroupPack pack = main.groupPack;
		main.requestPending = true;
		// The title is blanked so that the later assertion shows a refresh ran; assertSame then
		// checks that the pack object was not replaced.
		main.setTitle("");
		// getInstance(form) makes the form the callback for this request.
		ServerRequester.getInstance(form).sendRequest(3, new RequestParams());
		waitFor(() -> !main.requestPending);
		assertEquals("Bob Ray", main.getTitle().toString());
		assertSame(pack, main.groupPack);
		// A stored field is empty: nothing is sent
		main.memberInfo.zip = "";
		failLoadInLoginMode();
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(shows(R.string.error_110));
		assertFalse(main.requestPending);
		// Cancel logs out
		main.updateTabs();
		failLoadInLoginMode();
		// Negative is expected to log out and save: no member in the file and an empty deal list.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(saved().get("currentMember"));
		assertEquals(0, FindTabActivity.instance.getListAdapter().getCount());
	}

	// What's this, birthday, Help

	@Test
	public void whatsThisAndHelpShowTheirTexts() {
		TextView text = (TextView) form.findViewById(R.id.whatsThis);
		((Spanned) text.getText()).getSpans(0, text.length(), WhatsThisSpan.class)[0].onClick(text);
		assertTrue(shows(R.string.whatsthis_text));
		// The menu item clicked here is expected to show helptext and log a Help_Shown event for
		// the Login screen.
		shadowOf(form).clickMenuItem(8195);
		assertTrue(shows(R.string.helptext, form.getString(R.string.support_info)));
		assertTrue(logged("Help_Shown", "Screen=Login"));
	}

	@Test
	public void pickedBirthdayIsShownReopenedAndSent() throws Exception {
		TextView button = (TextView) form.findViewById(R.id.birthday_button);
		button.performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1990, 4, 7);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("05/07/1990", button.getText().toString());
		button.performClick();
		DatePicker reopened = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// Reopening starts from the picked date.
		assertEquals("1990 4 7", reopened.getYear() + " " + reopened.getMonth() + " " + reopened.getDayOfMonth());
		register("ann@example.com");
		waitFor(() -> main.registered);
		// The same MM/dd/yyyy text is expected on the registered member.
		assertEquals("05/07/1990", main.memberInfo.birthday);
	}

	void type(int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	void fill(String email, String firstName) {
		type(R.id.edit_email, email);
		type(R.id.edit_first_name, firstName);
		type(R.id.edit_last_name, "Lee");
		type(R.id.zip_code_edit, "12345");
	}

	void save() {
		form.findViewById(R.id.profile_save).performClick();
	}

	/**
	 * Fills a valid form with first name Ann and presses save.
	 */
	void register(String email) {
		fill(email, "Ann");
		save();
	}

	/**
	 * Leaves birthday, gender and the other fields empty; a caller later blanks zip to test the
	 * empty-field check.
	 */
	void storeMember(String memberId) {
		main.memberInfo = new MemberInfo();
		main.memberInfo.programId = "P1";
		main.memberInfo.memberId = memberId;
		main.memberInfo.firstName = "Bob";
		main.memberInfo.lastName = "Ray";
		main.memberInfo.email = "bob@example.com";
		main.memberInfo.zip = "12345";
	}

	// Dialog 1002, as a failed load shows it in login mode.
	void failLoadInLoginMode() {
		form.loginMode = true;
		// Passes an unloaded pack and a null exception straight to the form's listener method.
		form.onGroupPackLoaded(new GroupPack(), null);
	}

	RequestParams saved() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(main.getCacheDir(), "savedata.plist")))) {
			return (RequestParams) in.readObject();
		}
	}

	/**
	 * Polls up to 500 times, 10 ms apart, idling the main looper each time so posted replies run;
	 * after about 5 s the final assert fails.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	boolean shows(int id, Object... args) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getString with args formats the resource first, so placeholders are filled before the
		// comparison.
		return dialog != null && form.getString(id, args).equals(String.valueOf(shadowOf(dialog).getMessage()));
	}

	static boolean logged(String event, String text) {
		boolean found = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("a_2"))
			found |= item.msg.startsWith(event + " ") && item.msg.contains(text);
		return found;
	}

	static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Idling runs whatever the click posted before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
