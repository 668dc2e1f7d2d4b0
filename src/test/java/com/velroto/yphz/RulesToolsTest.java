package com.velroto.yphz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Rules the tool jobs rest on: TelNumber's choice of pattern, and the refusal of empty input.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesToolsTest extends YpTestSupport {

	/** Local / long-distance / international: area code "0", empty codes, the extension, a bare "+". */
	@Test
	public void telNumberPatternChoice() {
		WelcomeActivity.mContext = app; // as WelcomeActivity's start sets it
		// no plan saved: every pattern is "+XYZ", and nothing but "+" left gives no number
		assertEquals("", number("", "", "", "").dialNumber());
		assertEquals("", number("", "", "", "").dispNumber());
		// U_* is the user's home plan and C_* the current city's. The country codes match, so only
		// the area codes 10 and 571 differ.
		PublicContactActivity.sharedPreferences().edit().putString("U_CountryCode", "86")
				.putString("U_AreaCode", "10").putString("U_Local", "Z").putString("U_DDD", "0YZ")
				.putString("U_IDD", "00XYZ").putString("C_CountryCode", "86").putString("C_AreaCode", "571")
				.putString("C_Local", "Z").putString("C_DDD", "0YZ").putString("C_IDD", "+XYZ").commit();
		// area code "0": local at home; abroad it takes the current city's area code
		assertEquals("12345", number("86", "0", "12345", "").dialNumber());
		// Dialled with U_IDD "00XYZ", where X, Y and Z are the country, area and number: 00 + 852
		// + 571 + 12345.
		assertEquals("0085257112345", number("852", "0", "12345", "").dialNumber());
		// Shown with C_IDD "+XYZ": + 852 + 571 + 12345.
		assertEquals("+85257112345", number("852", "0", "12345", "").dispNumber());
		// an empty country code is home, an empty area code local
		assertEquals("02112345", number("", "21", "12345", "").dialNumber());
		// With no area code the number passes through unchanged.
		assertEquals("13800000000", number("86", "", "13800000000", "").smsNumber());
		// the extension is shown, never dialled; display follows the current city, dialling the user
		TelNumber ext = number("86", "571", "12345", "8001");
		// Area 571 is the current city's, so display uses C_Local "Z" and appends the extension
		// after 转.
		assertEquals("12345 转 8001", ext.dispNumber());
		// Area 571 is not the user's 10, so U_DDD applies: 0 + 571 + 12345, with 8001 left out.
		assertEquals("057112345", ext.dialNumber());
	}

	/** Empty suggestion, empty need-a-number text and a correction without a name are refused. */
	@Test
	public void emptyInputRefused() throws Exception {
		installCity(1001);
		MainTabActivity main = launchMain();
		// Showing PC_ACT first loads the city before Settings opens.
		tab(main, "PC_ACT", PublicContactActivity.class);
		SettingActivity setting = tab(main, "Setting", SettingActivity.class);

		setting.findViewById(R.id.all11).performClick();
		SuggestionSubmitActivity suggestion = startNext(SuggestionSubmitActivity.class);
		((EditText) suggestion.findViewById(R.id.et_suggestion)).setText("  ");
		// Whitespace-only text counts as empty.
		suggestion.findViewById(R.id.btn_submit).performClick();
		assertEquals("意见不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refusal leaves the screen open so the text can be fixed.
		assertFalse(suggestion.isFinishing());

		setting.findViewById(R.id.all5).performClick();
		NeedtelActivity need = startNext(NeedtelActivity.class);
		need.findViewById(R.id.commit).performClick();
		assertEquals("请输入内容再上传", ShadowToast.getTextOfLatestToast());
		assertFalse(need.isFinishing());

		setting.findViewById(R.id.all4).performClick();
		ErrorCorrectionActivity ec = startNext(ErrorCorrectionActivity.class);
		((EditText) ec.findViewById(R.id.detialaddress)).setText("东城区某路1号");
		// An address alone is not enough; the shop name is required.
		ec.findViewById(R.id.addcompany).performClick();
		assertEquals("请填写商户/公司名称", ShadowToast.getTextOfLatestToast());
		assertFalse(ec.isFinishing());
	}

	private static TelNumber number(String country, String area, String number, String ext) {
		TelNumber tn = new TelNumber();
		tn.countryCode = country;
		tn.areaCode = area;
		tn.telNumber = number;
		tn.extNumber = ext;
		return tn;
	}
}
