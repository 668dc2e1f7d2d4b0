/*
 * Robolectric tests that pin three rules: how DialHistory.getDateString labels a call time by how
 * far back it lies, how PublicContact splits a shop name into name and branch, and how
 * Category_List_Adapter reshapes the category list it is given. Each test builds its own objects
 * and shares no state with the others.
 */
package com.velroto.yphz;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.velroto.commend.Category_List_Adapter;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the browsing jobs rest on: call times, shop names and branches, the category list. */
@RunWith(RobolectricTestRunner.class)
public class RulesBrowseTest {

	@Test
	public void dialTimeIsClockTodayYesterdayOrMonthAndDay() {
		DialHistory dh = new DialHistory();
		Calendar c = Calendar.getInstance();
		// Hour 8 and minute 5 are single digits, so "08:05" shows that today's clock form pads
		// both fields to two digits.
		c.set(Calendar.HOUR_OF_DAY, 8);
		c.set(Calendar.MINUTE, 5);
		dh.dialTime = c.getTime();
		assertEquals("08:05", dh.getDateString());
		// One day back from the same clock time falls on the calendar day before today, so the
		// label switches to the word for yesterday.
		c.add(Calendar.DATE, -1);
		dh.dialTime = c.getTime();
		assertEquals("昨天", dh.getDateString());
		c.add(Calendar.DATE, 1);
		c.add(Calendar.YEAR, -1); // the same day a year ago is neither today nor yesterday
		dh.dialTime = c.getTime();
		// Calendar.MONTH counts from zero, so 1 is added before building the month-and-day label.
		assertEquals((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日", dh.getDateString());
	}

	@Test
	public void shopNameAndBranchSplitAtTheFirstBracket() {
		assertName("肯德基(西单店)", "肯德基", "西单店");
		// A bracket at the very start does not split the name: the whole string stays the name and
		// the branch is empty.
		assertName("(总店)肯德基", "(总店)肯德基", "");
		// With no closing bracket, the name is still cut at the opening bracket, but no branch is
		// returned.
		assertName("肯德基(西单店", "肯德基", "");
		assertName("快捷速运", "快捷速运", "");
		// A fresh PublicContact with no shopName set still yields an empty string.
		assertEquals("", new PublicContact().shopNameWOBR());
	}

	@Test
	public void categoryListHasHeaderAndDropsAllAndHotlines() {
		ArrayList<Category> categories = new ArrayList<Category>();
		for (String name : new String[] { "餐饮美食", "全部", "热线电话", "生活服务" }) {
			Category cg = new Category();
			// Ids start at 10, so the header's id of 0 cannot match any input category.
			cg.categoryID = categories.size() + 10;
			cg.categoryName = name;
			categories.add(cg);
		}
		Category_List_Adapter adapter = new Category_List_Adapter(RuntimeEnvironment.getApplication(), categories);
		// Four inputs minus the two dropped names, plus one header, gives a count of 3.
		assertEquals(3, adapter.getCount());
		// The adapter changes the caller's list in place, so the list itself now starts with the
		// header.
		assertEquals(0, categories.get(0).categoryID);
		assertEquals("餐饮美食", categories.get(1).categoryName);
		assertEquals("生活服务", categories.get(2).categoryName);
		// A null convertView and a null parent make the adapter build a fresh row; row 0 is the
		// header's label.
		assertEquals("全部分类", name(adapter.getView(0, null, null)));
		assertEquals("餐饮美食", name(adapter.getView(1, null, null)));
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.category_name)).getText().toString();
	}

	private static void assertName(String name, String withoutBranch, String branch) {
		PublicContact pc = new PublicContact();
		pc.shopName = name;
		assertEquals(withoutBranch, pc.shopNameWOBR());
		assertEquals(branch, pc.branchName());
	}
}
