/*
 * A registration form that reads the member's details, checks them and sends them as request 0 or
 * 26 through ServerRequester, then acts on each reply in handleResponse. All results are kept on
 * the shared AccessActivity.instance: memberInfo, groupPack, requestPending and the registered
 * flags. The activity closes itself in onResume when that instance is null. A successful reply
 * stores the member, updates the main screen and finishes this activity; a group-pack reply
 * (requests 2 and 3) loads the pack and reports back through onGroupPackLoaded. Failures open an
 * ErrorDialog whose button choice returns to onDialogResult, where it leads to a retry, an error
 * report or an exit.
 */
package com.dalverix.greatfun.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverix.greatfun.AccessActivity;
import com.dalverix.greatfun.FindTabActivity;
import com.dalverix.greatfun.R;
import com.dalverix.greatfun.RequestCallback;
import com.dalverix.greatfun.dialogs.ErrorDialog;
import com.dalverix.greatfun.dialogs.listeners.DialogListener;
import com.dalverix.greatfun.gcm.GcmHelper;
import com.dalverix.greatfun.objects.GroupPack;
import com.dalverix.greatfun.objects.GroupPackListener;
import com.dalverix.greatfun.objects.MemberInfo;
import com.dalverix.greatfun.requests.RequestParams;
import com.dalverix.greatfun.utils.AnalyticsLogger;
import com.dalverix.greatfun.utils.AppUtils;
import com.dalverix.greatfun.utils.ServerRequester;
import com.flurry.android.a_2;
import com.tracking.sdk.TrackingValues;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * The activity implements every callback itself, so date picks, clicks, server replies, dialog
 * results and group-pack results for this screen all arrive at this one object.
 */
public class RegistrationActivity extends Activity
	implements DatePickerDialog.OnDateSetListener, View.OnClickListener, RequestCallback, DialogListener, GroupPackListener {

	/**
	 * These are the form values as last read by submitForm. They persist between submits, so a
	 * field whose view is not in the layout keeps its earlier value, or stays null for the names
	 * and fails the required check.
	 */
	String email;
	String progId;
	String memberId;
	String firstName;
	String lastName;	
	/**
	 * phone, zip, birthday and gender start as empty strings rather than null, so the request and
	 * the saved MemberInfo get empty strings when nothing was entered.
	 */
	String phone = "";
	String zip = "";
	/**
	 * Only onDateSet sets this, in MM/dd/yyyy form; it stays empty if no date is picked.
	 */
	String birthday = "";
	String gender = "";
	boolean emailAlerts = false;
	/**
	 * It picks the login branch or the registration branch in onDialogResult and
	 * onGroupPackLoaded, and is false by default.
	 */
	boolean loginMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_affinion);
		// Set click event for 'Whats This' dialog
		TextView whatsThisTextView = (TextView)findViewById(R.id.whatsThis);
		WhatsThisSpan clickListener = new WhatsThisSpan(this, this);
		SpannableString spannableText = new SpannableString(getString(R.string.whatsthis));
		// The email and phone links are added first; then the click span covers the whole string
		// from 0 to its length, with inclusive ends, so a tap anywhere on the text reaches
		// WhatsThisSpan.
		Linkify.addLinks(spannableText, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		spannableText.setSpan(clickListener, 0, getString(R.string.whatsthis).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		whatsThisTextView.setText(spannableText);
		// Without LinkMovementMethod the TextView would not send taps to the spans, and neither
		// the links nor the click span would respond.
		whatsThisTextView.setMovementMethod(LinkMovementMethod.getInstance());

		findViewById(R.id.profile_save).setOnClickListener(this);
		findViewById(R.id.toplogo).setOnClickListener(this);
		
		EditText memberIdField = (EditText)findViewById(R.id.edit_mobile_password);
		// The member-id field reuses the edit_mobile_password view, so its hint is replaced with
		// the member-id text.
		if (memberIdField != null)
			memberIdField.setHint(getString(R.string.memberid));
		
		AppUtils.applyColor((ViewGroup) findViewById(R.id.main), getResources().getColor(android.R.color.white));
		
		EditText emailField = (EditText)findViewById(R.id.edit_email);
		if (emailField != null) {
			// The keyboard is forced up for the email field so typing can start at once; both the
			// view and the service are null-checked.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.showSoftInput(emailField, InputMethodManager.SHOW_FORCED);
		}
		
		// AnalyticsLogger.init is called right before each analytics call in this class, including
		// those on a_2.
		AnalyticsLogger.init();
		a_2.a();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsLogger.init();
		a_2.a(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsLogger.init();
		a_2.b(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The activity registers itself as the active one; if there is no AccessActivity, it
		// closes, because most of the methods below dereference AccessActivity.instance.
		if (AccessActivity.instance != null)
			AccessActivity.instance.setActiveActivity(this);
		
		if (AccessActivity.instance == null)
			finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.profile_save:
				// submitForm runs first and the keyboard is hidden afterwards, whether or not the
				// submit passed validation.
				submitForm();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				break;
			case R.id.birthday_button:
				Calendar date = Calendar.getInstance();
				try{
					// The button text written by onDateSet, such as 03/15/1990, is parsed back so
					// the picker reopens on that date; text that does not parse leaves the
					// calendar on today.
					date.setTime(new Date(((Button)findViewById(R.id.birthday_button)).getText().toString()));
				} catch(Exception e) { }
				// Calendar.MONTH is zero-based, as DatePickerDialog expects, so March is passed as
				// 2 with no adjustment; the chosen date returns through onDateSet.
				new DatePickerDialog(this, this, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed: the activity ends with result code 40961 instead of the default
            // back handling.
            this.setResult(40961);
			finish();
            handled = true;
        } else
            handled = super.onKeyDown(keyCode, event);
		return handled;
	}
	
	private void submitForm() {
		final EditText emailField = (EditText) findViewById(R.id.edit_email);
		if (emailField != null) {
			email = emailField.getText().toString();
			// An empty address is reported later as a missing field
			boolean emailAddressIsCorrect = (email.length() == 0);
			// Non-empty text must pass isValidEmail; otherwise error 118 is shown and the submit
			// stops before any other field is read.
			emailAddressIsCorrect = emailAddressIsCorrect | AppUtils.isValidEmail(email);
			if (!emailAddressIsCorrect) {
                AppUtils.showError(118, this);
				return;
			}
		}
		
		final EditText memberIdField = (EditText) findViewById(R.id.edit_mobile_password);
		if (memberIdField != null) {
			memberId = memberIdField.getText().toString();			
			// Whenever the member-id field exists, progId is set to "notused"; it is not put into
			// the request params below.
			progId = "notused";
		}
		

		final EditText firstNameField = (EditText) findViewById(R.id.edit_first_name);
		if (firstNameField != null)
			firstName = firstNameField.getText().toString();
		final EditText lastNameField = (EditText) findViewById(R.id.edit_last_name);
		if (lastNameField != null)
			lastName = lastNameField.getText().toString();
		final EditText zipCodeField = (EditText) findViewById(R.id.zip_code_edit);
		if (zipCodeField != null)
			zip = zipCodeField.getText().toString();
		final CheckBox emailAlertsCheckBox = (CheckBox) findViewById(R.id.emailmedeals_check);
		if (emailAlertsCheckBox != null)
			emailAlerts = emailAlertsCheckBox.isChecked();
		
		// Member id is required only while its field is visible; first name, last name, email and
		// zip are always required, and phone, birthday and gender are optional. Any gap shows
		// error 110 and sends nothing.
		if ((memberIdField != null && memberIdField.getVisibility() == View.VISIBLE && (memberId == null || memberId.length() == 0)) ||
			firstName == null || firstName.length() == 0 ||	lastName == null || lastName.length() == 0 ||
            email == null || email.length() == 0 || zip == null || zip.length() == 0) {
            AppUtils.showError(110, this);
		}
	    else {
	    	// Saving the entered member info
	    	if (AccessActivity.instance != null) {
	    		
	    		// A fresh MemberInfo replaces the shared one before the request goes out, so a
	    		// retry from dialog 1003 starts from what was typed.
	    		AccessActivity.instance.memberInfo = new MemberInfo();
		    	AccessActivity.instance.memberInfo.email = email;
		    	AccessActivity.instance.memberInfo.programId = progId;
		    	AccessActivity.instance.memberInfo.memberId = memberId;
				AccessActivity.instance.memberInfo.firstName = firstName;
				AccessActivity.instance.memberInfo.lastName = lastName;
				AccessActivity.instance.memberInfo.phone = phone;
				AccessActivity.instance.memberInfo.zip = zip;
				AccessActivity.instance.memberInfo.birthday = birthday;
				AccessActivity.instance.memberInfo.gender = gender;
                AccessActivity.instance.memberInfo.emailAlerts = emailAlerts;
	    	}
	    	
	    	RequestParams params = new RequestParams();
	    	// RequestParams.put takes the value first and the key second.
	    	params.put(memberId, "memberId");
			params.put(firstName, "fName");
			params.put(lastName, "lName");
			params.put(email, "email");			
			params.put(phone, "phone");
			params.put(birthday, "birthday");
			params.put(gender, "gender");
			params.put(zip, "zip");
			params.put(Boolean.valueOf(emailAlerts), "emailAlerts");
			params.put(getPackageName(), "package");
			AccessActivity.setProgressVisible(this, true);
			
			// A visible member-id field chooses request 0; otherwise request 26 is sent. The field
			// becomes visible after request 26 is answered with errorCode 102, so the next submit
			// goes out as request 0 with the id.
			if (memberIdField != null && memberIdField.getVisibility() == View.VISIBLE){
				ServerRequester.getInstance(this).sendRequest(0, params);
			}
			else{
				ServerRequester.getInstance(this).sendRequest(26, params);
			}
	    }
	}
	
	@Override
	public final void handleResponse(int responseCode, RequestParams params, int error, ServerRequester requester,Exception e) {
		
		
		boolean isAnotherAppInFront = false;
		
		
		ActivityManager activityManager =  (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null){
			// The top task's package is compared with this app's, to learn whether the user has
			// switched to another app while the request was running.
			List< ActivityManager.RunningTaskInfo > taskInfo = activityManager.getRunningTasks(1);
			if (!taskInfo.isEmpty())
				if (!taskInfo.get(0).topActivity.getPackageName().equals(getPackageName()))
					isAnotherAppInFront = true;
		}
		
		boolean isNetworkAvailable = AppUtils.isNetworkAvailable();
		
		// A null reply counts as a failed request, except with error 105 to requests 2 and 3. That
		// case falls through to the switch, so those branches may see null params.
		if (params == null && (error != 105 || responseCode != 2 && responseCode != 3)) {
            AccessActivity.setProgressVisible(this, false);
			if (responseCode == 0) {
				// A failed request 0 is dropped silently when the app is in the background with no
				// network; in that case requestPending is not cleared.
				if (isAnotherAppInFront  && !isNetworkAvailable)
					return;
				if (!isAnotherAppInFront ) {
					
					// The retry dialog is shown only when this app is in front, and it carries the
					// request code, params, error and exception so that the report button can send
					// them. Its id 1003 routes the button choice in onDialogResult.
					ErrorDialog eDialog = ErrorDialog.create(this, getString(R.string.retry), getString(R.string.retrymessage), this,
				    		getString(R.string.fatalerrorretrybutton), getString(R.string.reporterror), "Exit");
					eDialog.setRequestCode(responseCode);
					eDialog.setParams(params);
					eDialog.setError(error);
					eDialog.setException(e);
					eDialog.dialogId = 1003;
					eDialog.show();
				}
			
			}
			else {
				// Failures of any request other than 0 go to showResponseError with code 100
				// instead of the retry dialog.
				AppUtils.showResponseError(100, responseCode, params, error, e, this);
			}
			
			if (AccessActivity.instance != null)
	    		AccessActivity.instance.requestPending = false;
            return;
		}

		switch (responseCode) {
			case 0:
			case 26:
				// Handles the responses of both registration requests
				AccessActivity.instance.awaitingRegistration = false;
				@SuppressWarnings("unchecked")
				List < MemberInfo > loadedMemberData = (List < MemberInfo >)params.get("data");
				// An empty or missing data list is logged as Registration_Failed with the error
				// code, and then reported.
				if (loadedMemberData == null || loadedMemberData.size() == 0) {
 				      AnalyticsLogger.init();
				      Map < String, String > eventParameters = new HashMap < String, String >();
				      eventParameters.put("Error_Code", "" + error);
				      a_2.a("Registration_Failed", eventParameters);
                    AppUtils.showResponseError(100, responseCode, params, error, e, this);
					break;
				}
				MemberInfo currentMember = loadedMemberData.get(0);
				// fullName is built from the two name parts, so "Ann" and "Lee" give "Ann Lee".
				currentMember.fullName = currentMember.firstName + " " + currentMember.lastName;
				AccessActivity.instance.memberInfo = currentMember;
				
                if (AccessActivity.instance.memberInfo.errorCode != 0) {
                    // Only request 26 answered with errorCode 102 reveals the member-id field. Any
                    // other nonzero errorCode is logged and shown as a plain error, and the form
                    // stays open.
                    if (responseCode == 26 && AccessActivity.instance.memberInfo.errorCode == 102) {
                        final View memberIdField = findViewById(R.id.edit_mobile_password);
                        memberIdField.setVisibility(View.VISIBLE);
                        // Moving focus down from zip now goes to the newly shown member-id field.
                        findViewById(R.id.zip_code_edit).setNextFocusDownId(R.id.edit_mobile_password);
                        AppUtils.showResponseError(AccessActivity.instance.memberInfo.errorCode, responseCode, params, error, e, this);
                        AccessActivity.setProgressVisible(this, false);

                        break;
                    } else {
                        AnalyticsLogger.init();
				        AnalyticsLogger.logError( "" + AccessActivity.instance.memberInfo.errorCode);
                        AppUtils.showError(AccessActivity.instance.memberInfo.errorCode, this);
                        AccessActivity.setProgressVisible(this, false);

                    }
                    break;
                }
				// The success path marks the member registered, sets the MCID and PCID tracking
				// values, switches to the find tab and sets user properties. It then finishes this
				// screen, saves, and logs Registration_Succeeded.
				GcmHelper.register();
				AccessActivity.instance.registered = true;

				TrackingValues.set("MCID", AccessActivity.instance.memberInfo.memberId);
				TrackingValues.set("PCID", AccessActivity.instance.memberInfo.programId);
				AccessActivity.instance.onMemberRegistered();
				AccessActivity.instance.selectTab(FindTabActivity.instance);
                AccessActivity.instance.updateState(false);
				if(AccessActivity.instance.memberInfo != null) {
					AnalyticsLogger.init();
					AnalyticsLogger.setUserProperties(AccessActivity.instance.memberInfo.birthday, AccessActivity.instance.memberInfo.gender,
                            AccessActivity.instance.memberInfo.accountType, AccessActivity.instance.memberInfo.programId, AccessActivity.instance.memberInfo.memberId);
				}
				finishRegistration();
				AccessActivity.instance.saveData();
				AnalyticsLogger.init();
				a_2.a("Registration_Succeeded");
				break;
			case 2:
				// params may be null here: a null reply with error 105 passes the guard above and
				// then takes the else branch.
				if (params != null && params.get("data") != null && ((List<?>)params.get("data")).size() > 0) {
					@SuppressWarnings("unchecked")
					List<GroupPack> dataGroupPacks = (List<GroupPack>) params.get("data");
					AccessActivity.instance.groupPack = dataGroupPacks.get(0);
					// This activity is set as the pack's listener before GroupPackLoader starts.
					AccessActivity.instance.groupPack.listener = this;
					new GroupPackLoader(this).execute(null, null);
				}
				else {
					// With no pack in the reply, an empty GroupPack is stored, the start screen is
					// shown, and the help message follows the finish.
					AccessActivity.instance.groupPack = new GroupPack();
					AccessActivity.instance.showStartScreen();
                    AccessActivity.setProgressVisible(this, false);
					finishRegistration();
					// Show application usage help message
					AppUtils.showMessage(this, getString(R.string.need_help_header), getString(R.string.apphelptext, AppUtils.getSupportInfo(this)));
				}
				break;
				
			case 3:
				// params is non-null whenever error is not 105, because the guard above returned
				// in every other null case.
				if (error != 105){
					@SuppressWarnings("unchecked")
					GroupPack dataPack = ((List<GroupPack>)params.get("data")).get(0);
					dataPack.listener = this;
					dataPack.load();
				}
				else{
					AccessActivity.instance.requestPending = false;
                    AccessActivity.instance.refreshDisplay();
				}
				break;
				
			case 15:
				// This is the login reply. Progress is hidden before anything else, and a nonzero
				// errorCode stops the handling after the error is shown.
				AccessActivity.setProgressVisible(this, false);
				@SuppressWarnings("unchecked")
				List<MemberInfo> dataMemberInfo = (List<MemberInfo>)params.get("data");
				MemberInfo loadedMemberInfo = dataMemberInfo.get(0);
				if (loadedMemberInfo.errorCode != 0) {
					AppUtils.showError(loadedMemberInfo.errorCode, this);
					break;
				}
				AccessActivity.instance.registered = true;
				loadedMemberInfo.fullName = loadedMemberInfo.firstName + " " + loadedMemberInfo.lastName;
				AccessActivity.instance.memberInfo = loadedMemberInfo;
				RequestParams resParams = null;
				ObjectInputStream inputStream = null;
				FileInputStream fileStream = null;
				// The previously saved state is read back with Java serialization from
				// savedata.plist in the cache directory. Any failure is printed and leaves
				// resParams null.
				File saveFile = new File(AccessActivity.instance.getCacheDir().getPath(), "savedata.plist");
				try {
					inputStream = new ObjectInputStream(fileStream = new FileInputStream(saveFile));
					resParams = (RequestParams) (inputStream.readObject());
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					try {
						// Closing the ObjectInputStream also closes the file stream under it; the
						// file stream is closed on its own only when the ObjectInputStream could
						// not be built.
						if (inputStream != null)
							inputStream.close();
						else if (fileStream != null)
							fileStream.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				MemberInfo lastMember = new MemberInfo();
				// lastMember is filled from the saved "currentMember" entry only when the file was
				// read; otherwise it keeps the defaults of a new MemberInfo.
				if (resParams != null)
					lastMember.readFrom((RequestParams) resParams.get("currentMember"));
				
				String mcid = AccessActivity.instance.memberInfo.memberId;
				String pcid = AccessActivity.instance.memberInfo.programId;
				
				// Reload the group pack only when another member logged in
				if (!(mcid.compareTo(lastMember.memberId) == 0 && pcid.compareTo(lastMember.programId) == 0)) {
					// saveData runs before the new pack is requested, and the pack version is set
					// to "0" before request 3 goes out with empty params.
					AccessActivity.instance.saveData();
					AccessActivity.instance.groupPack.version = "0";
					ServerRequester.getInstance(this).sendRequest(3, new RequestParams());
				} 
				break;
		}
	}
	
	private void finishRegistration() {
		// The tabs and display are updated before finish, because AccessActivity stays on screen
		// after this activity closes.
		AccessActivity.instance.updateTabs();
        AccessActivity.instance.refreshDisplay();
		finish();
		// PostRegistrationTask runs about 2000 ms later on the Timer's own background thread, not
		// on the UI thread.
		new Timer().schedule(new PostRegistrationTask(this), 2000L);
	}
	
	/**
	 * result 0, 1 and any other value stand for the dialog's three buttons in the order they were
	 * created: retry, report error, and exit or cancel. dialogId picks the dialog that was
	 * answered.
	 */
	@Override
	public final void onDialogResult(ErrorDialog dialog, int result) {
		if (loginMode) {
			if (dialog.dialogId == 1002) {
				if (result == 0) {
					AccessActivity.instance.requestPending = true;
					String programId   = AccessActivity.instance.memberInfo.programId;
					String memberId    = AccessActivity.instance.memberInfo.memberId;
					String firstName   = AccessActivity.instance.memberInfo.firstName;
					String lastName    = AccessActivity.instance.memberInfo.lastName;
					String emailAddr   = AccessActivity.instance.memberInfo.email;
					String gender      = AccessActivity.instance.memberInfo.gender;
					String phoneNumber = AccessActivity.instance.memberInfo.phone;
					String zipCode     = AccessActivity.instance.memberInfo.zip; 
					String birthDay    = AccessActivity.instance.memberInfo.birthday;
	
					// A retry in login mode rebuilds request 15 from the stored memberInfo. An
					// empty program id, member id, name, email or zip shows error 110 and clears
					// the pending flag instead.
					if (programId.length() == 0 || memberId.length() == 0 || firstName.length() == 0 ||
						lastName.length() == 0 || emailAddr.length() == 0 || zipCode.length() == 0)
                    {
                        AppUtils.showError(110,this);
                        AccessActivity.instance.requestPending = false;
				    }
					else {
						RequestParams params = new RequestParams();
						params.put(programId, "progId"); 
						params.put(memberId, "memberId");
						params.put(firstName, "fName");
						params.put(lastName, "lName");
						params.put(emailAddr, "email");
						params.put(gender, "gender");
						params.put(birthDay, "birthday");
						params.put(phoneNumber, "phone");
						params.put(zipCode, "zip");
						AccessActivity.setProgressVisible(this, true);
	                    ServerRequester.getInstance(this).sendRequest(15, params);
					}
				}
				else if (result == 1){
					// The report uses the request code, params, error and exception that the
					// dialog was given.
					AppUtils.reportError(dialog.getRequestCode(), dialog.getParams(), dialog.getError(), dialog.getException());
				}
				else {
					// Cancelling in login mode logs the member out, saves that state and reloads
					// the find tab.
					AccessActivity.instance.logout();
					AccessActivity.instance.saveData();
					FindTabActivity.instance.reloadContent();
				}
			}
		} 
		else {
			if (dialog.dialogId == 1002) {
				// In registration mode, retry on dialog 1002 submits the form again; the third
				// button has no action here.
				if (result == 0) // try again
					submitForm();
				else if (result == 1)
					AppUtils.reportError(dialog.getRequestCode(), dialog.getParams(), dialog.getError(), dialog.getException());
			}
			
			if (dialog.dialogId == 1003){
				if (result == 0){
					submitForm();
				}
				else
					if (result == 1){
						AppUtils.reportError(dialog.getRequestCode(), dialog.getParams(), dialog.getError(), dialog.getException());
					}
					else{
						// Exiting from dialog 1003 clears the member, then closes both this
						// activity and AccessActivity.
						AccessActivity.instance.memberInfo = null;
						finish();
						AccessActivity.instance.finish();
					}
				
			}
		}
	}

	/**
	 * A pack whose loaded flag is false opens the fatal-error dialog with id 1002 so the user can
	 * retry or report. If no exception was given, a generic one is attached for the report.
	 */
	@Override
	public final void onGroupPackLoaded(GroupPack groupPack, Exception e) {
        AccessActivity.setProgressVisible(this, false);
		if (loginMode) {
			if (!groupPack.loaded) {
				try	{
					ErrorDialog errorDialog = ErrorDialog.create(this, getString(R.string.fatalerrortitle), getString(R.string.fatalerrormessage),
							this, getString(R.string.fatalerrorretrybutton), getString(R.string.reporterror), getString(R.string.fatalerrorcancelbutton));
					errorDialog.setException((e == null) ? new Exception("Loading GroupPack data failed!") : e);
					errorDialog.dialogId = 1002;
					errorDialog.show();
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			else {
				// When login mode loads the pack, the main screen opens; registration mode instead
				// clears requestPending and finishes.
				AccessActivity.instance.groupPack = groupPack;
                AccessActivity.instance.refreshDisplay();
				AppUtils.openMainScreen(this);
			}
		}
		else {
			if (!groupPack.loaded) {
				try	{
					ErrorDialog errorDialog = ErrorDialog.create(this, getString(R.string.fatalerrortitle), getString(R.string.fatalerrormessage),
							this, getString(R.string.fatalerrorretrybutton), getString(R.string.reporterror), getString(R.string.fatalerrorcancelbutton));
					errorDialog.setException((e == null) ? new Exception("Loading GroupPack data failed!") : e);
					errorDialog.dialogId = 1002;
					errorDialog.show();
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}
				// onGroupPackFailed runs even if building or showing the dialog threw, because
				// that failure is only printed.
				AccessActivity.instance.onGroupPackFailed();
			}
			else {
				AccessActivity.instance.groupPack = groupPack;
				AccessActivity.instance.requestPending = false;
				finishRegistration();
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared each time before the single help item (id 8195) is added, so
		// repeated openings do not stack duplicates.
		menu.clear();
		menu.add(Menu.NONE, 8195, Menu.NONE, R.string.help);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 8195 :
				AnalyticsLogger.init();
        AnalyticsLogger.logHelpShown("Login");
				AppUtils.showMessage(this, getString(R.string.helptext_header), getString(R.string.helptext, AppUtils.getSupportInfo(this)));
				break;
		}
		// Every item is reported as handled, even ids other than 8195.
		return true;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		// monthOfYear is zero-based, like GregorianCalendar's month, so (1990, 2, 15) formats as
		// 03/15/1990. That text goes on the button, where onClick reads it back.
		GregorianCalendar date = new GregorianCalendar(year, monthOfYear, dayOfMonth);
		birthday = dateFormat.format(date.getTime());
		((Button)findViewById(R.id.birthday_button)).setText(birthday);
	}
}
