/*
 * A plain member record that converts to and from RequestParams under short server keys such as
 * fName and progId. writeTo and readFrom use the same keys. That shared key set is how the
 * launcher saves the member and how ServerRequester builds one from a reply's JSON fields. Every
 * string field defaults to empty, and reading turns missing keys into empty strings.
 */
package com.dalverix.greatfun.objects;

import com.dalverix.greatfun.requests.RequestParams;

public class MemberInfo {
	public String email = "";
	public String programId = "";
	public String memberId = "";
	public String firstName = "";
	public String lastName = "";
	public String phone = "";
	public String zip = "";
	public String birthday = "";
	public String gender = "";
	public String fullName = "";
	public String accountType = "";
	public boolean emailAlerts;
	public int errorCode;

	public void readFrom(RequestParams params) {
		email = text(params, "email");
		programId = text(params, "progId");
		memberId = text(params, "memberId");
		firstName = text(params, "fName");
		lastName = text(params, "lName");
		phone = text(params, "phone");
		zip = text(params, "zip");
		birthday = text(params, "birthday");
		gender = text(params, "gender");
		fullName = text(params, "fullName");
		accountType = text(params, "accountType");
		// Only the text true, in any letter case, sets emailAlerts; a missing key gives false.
		emailAlerts = Boolean.parseBoolean(text(params, "emailAlerts"));
		String code = text(params, "errorCode");
		// An empty or missing code becomes 0, and a non-numeric one throws NumberFormatException
		// out of readFrom; for example, 103 written by writeTo as an Integer reads back through
		// String.valueOf as "103" and parses to 103.
		errorCode = code.length() == 0 ? 0 : Integer.parseInt(code);
	}

	public void writeTo(RequestParams params) {
		params.put(email, "email");
		params.put(programId, "progId");
		params.put(memberId, "memberId");
		params.put(firstName, "fName");
		params.put(lastName, "lName");
		params.put(phone, "phone");
		params.put(zip, "zip");
		params.put(birthday, "birthday");
		params.put(gender, "gender");
		params.put(fullName, "fullName");
		params.put(accountType, "accountType");
		params.put(Boolean.valueOf(emailAlerts), "emailAlerts");
		params.put(Integer.valueOf(errorCode), "errorCode");
	}

	// A missing key, or no params (nothing saved), reads as "".
	private static String text(RequestParams params, String key) {
		Object value = (params == null) ? null : params.get(key);
		return (value == null) ? "" : String.valueOf(value);
	}
}
