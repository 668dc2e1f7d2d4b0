/*
 * Holds one phone number and builds dial, SMS and display strings from templates kept in
 * PublicContactActivity's shared preferences. In a template, X, Y and Z are replaced by the
 * country code, area code and subscriber number. The dial paths read U_ keys and the display path
 * reads C_ keys. Comparing this number's codes with the stored ones selects the international,
 * domestic long-distance or local template.
 */
package com.velroto.beans;

import android.content.SharedPreferences;
import android.util.Log;

import com.velroto.yphz.PublicContactActivity;

public class TelNumber {
	public int telNumberID;
	public String numberType;
	public String countryCode;
	public String areaCode;
	public String telNumber;
	public String extNumber;
	public String telDesc;
	public int verified;
	public int highlighted;

	/**
	 * Substitutes X, then Y, then Z, then appends the extension after " 转 " if it is non-empty,
	 * and collapses "--" to "-". ex must not be null. Example: "+XYZ" with cc 86, ac 10 and nm
	 * 12345678 gives "+861012345678".
	 */
	protected String replaceNumber(String dp, String cc, String ac, String nm, String ex, boolean test_call) {
		String num = dp.replace("X", cc).replace("Y", ac).replace("Z", nm);
		if (ex.length() > 0)
			num += " 转 " + ex;
		num = num.replaceAll("--", "-");
		/** 是否可IP拨打 */
		String u_ip = PublicContactActivity.sharedPreferences().getString("U_IP", "");
		Log.e("IP", u_ip);
		// A bare "+" means there was nothing to dial
		if (num.equals("+")) {
			// Example: the default "+XYZ" with empty codes and an empty number leaves just "+".
			num = "";
		}
		return num;
	}

	/**
	 * Template choice: a non-empty country code that differs from U_CountryCode (default 86) uses
	 * U_IDD. Otherwise, a non-empty area code that is not "0" and differs from U_AreaCode uses
	 * U_DDD. Anything else uses U_Local. Example: same country, user area 10, number area 21 →
	 * U_DDD. countryCode and areaCode must be non-null. No extension is added on this path.
	 */
	protected String dialNumber(boolean test) {
		SharedPreferences sp = PublicContactActivity.sharedPreferences();
		String u_country_code = sp.getString("U_CountryCode", "86");
		String u_area_code = sp.getString("U_AreaCode", "");
		String c_area_code = sp.getString("C_AreaCode", "");

		// With no stored template, each case falls back to "+XYZ", which puts a plus before the
		// concatenated codes and number.
		String u_ddd = sp.getString("U_DDD", "+XYZ");
		String u_idd = sp.getString("U_IDD", "+XYZ");
		String u_local = sp.getString("U_Local", "+XYZ");
		// Dialing number format X: countryCode Y: areaCode Z: subscriberNumber
		if (!countryCode.equals(u_country_code) && (countryCode.length() > 0)) {
			// 海外：
			if (areaCode.equals("0"))
				return replaceNumber(u_idd, countryCode, c_area_code, telNumber, "", test);
			// A foreign number whose area code is "0" has it replaced by the stored C_AreaCode
			// before formatting.
			return replaceNumber(u_idd, countryCode, areaCode, telNumber, "", test);
		} else if (!areaCode.equals(u_area_code) && (areaCode.length() != 0)
				&& !areaCode.equals("0")) {
			// 国内漫游：
			return replaceNumber(u_ddd, countryCode, areaCode, telNumber, "", test);
		}
		// 本地拨号：
		return replaceNumber(u_local, countryCode, areaCode, telNumber, "", false);
	}

	public String dialNumber() {
		return dialNumber(true);
	}

	public String smsNumber() {
		return dialNumber(false);
	}

	/**
	 * Applies the same three-way choice as dialNumber, but reads both the comparison codes and the
	 * templates from C_ keys, although the local variables are named u_. It also passes extNumber,
	 * which therefore must be non-null.
	 */
	public String dispNumber() {
		SharedPreferences sp = PublicContactActivity.sharedPreferences();
		String u_country_code = sp.getString("C_CountryCode", "86");
		String u_area_code = sp.getString("C_AreaCode", "");
		String u_ddd = sp.getString("C_DDD", "+XYZ");
		String u_idd = sp.getString("C_IDD", "+XYZ");
		String u_local = sp.getString("C_Local", "+XYZ");
		// Displaying number format X: countryCode Y: areaCode Z: subscriberNumber
		if (!countryCode.equals(u_country_code) && (countryCode.length() > 0)) {
			// 海外：
			if (areaCode.equals("0"))
				return replaceNumber(u_idd, countryCode, u_area_code, telNumber, extNumber, false);
			return replaceNumber(u_idd, countryCode, areaCode, telNumber, extNumber, false);
		} else if (!areaCode.equals(u_area_code) && (areaCode.length() != 0)
				&& !areaCode.equals("0")) {
			// 国内漫游：
			return replaceNumber(u_ddd, countryCode, areaCode, telNumber, extNumber, false);
		}
		// 本地拨号：
		return replaceNumber(u_local, countryCode, areaCode, telNumber, extNumber, false);
	}
}
