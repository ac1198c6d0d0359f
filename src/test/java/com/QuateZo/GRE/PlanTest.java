/*
 * Tests study plans through the main screen and through New_db_helper.makePlans: the span of a new
 * plan, rejection of input out of range, deletion, today's task list and the review schedule. Each
 * test starts on a fresh device from AppHost. day() builds the date label the main screen is
 * expected to show, a given number of days from today.
 */
package com.QuateZo.GRE;

import static com.QuateZo.GRE.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanTest {
	AppHost host = new AppHost();
	New_main main;

	@Before
	public void start() {
		main = host.startOnNewDevice();
	}

	String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		// Uses the app's own month and day formatting, so the labels match.
		return main.convertMonth(c.get(Calendar.MONTH), false) + " " + main.convertDay(c.get(Calendar.DATE));
	}

	@Test
	public void aPlanOfThreeListsADayShowsTodaysUnits() {
		Dialog dialog = makePlan(main, "3");
		assertFalse(dialog.isShowing());
		// Units are shown counted from 1.
		assertEquals("1,2,3", main.newlistButton.getText().toString());
		assertEquals("1,2,3", main.reviewlistButton.getText().toString());
		// 57 lists at 3 a day take 19 days, and the last review is 14 days after the last of them
		assertEquals(day(0) + " - " + day(32), main.infoButton.getText().toString());
		assertEquals(0, main.new_main_get_date_start_position);
	}

	@Test
	public void zeroOrNothingAsksAgainAndKeepsTheDialog() {
		// 0 and an empty field fall below the range, and 58 is above the 57 lists.
		for (String wrong : new String[] { "0", "", "58" }) {
			Dialog dialog = makePlan(main, wrong);
			assertEquals("必须填入1至57中的数！", toast());
			assertFalse(shadowOf(dialog).hasBeenDismissed());
			// A rejected answer saves no plan.
			assertFalse(main.plan.getSavedPlans());
		}
	}

	@Test
	public void anExistingPlanMustBeDeletedBeforeANewOne() {
		makePlan(main, "3");
		main.newplanButton.performClick();
		idle();
		// The title embeds the range of the plan in place.
		assertEquals("确认删除已有计划？\n" + main.infoButton.getText(), dialogTitle());
		clickDialog(R.id.new_ui_dialog_positive_button);
		assertEquals("开始新计划", dialogTitle());
		assertFalse(main.plan.getSavedPlans());
	}

	@Test
	public void planInfoListsTheDaysAndDeleteRemovesThePlan() {
		makePlan(main, "3");
		main.infoButton.performClick();
		idle();
		assertEquals("我的计划", dialogTitle());
		// One row for each day from 0 through 32.
		assertEquals(33, ((ListView) dialogContent().getChildAt(0)).getCount());
		clickDialog(R.id.new_ui_dialog_negative_button);
		assertEquals("确认删除计划？", dialogTitle());
		clickDialog(R.id.new_ui_dialog_positive_button);
		assertFalse(main.plan.getSavedPlans());
		assertEquals(1, main.new_main_get_date_start_position);
	}

	@Test
	public void todaysToDoStartsAUnitAndAsksBeforeRedoingAFinishedOne() {
		makePlan(main, "3");
		// Marks today's first learn task finished and leaves the other two at 0.
		new New_db_helper(main).updatePlansProgress(New_main.ACTIVITY_REQUEST_LEARN, New_main.PlanTodayString, "100|0|0|");
		main.getDateLayout.performClick();
		idle();
		assertEquals("今日任务完成情况", dialogTitle());
		ListView rows = (ListView) dialog().findViewById(R.id.new_todayplan_listview);
		assertEquals(6, rows.getCount());
		shadowOf(rows).performItemClick(1);
		Intent learn = shadowOf(main).getNextStartedActivity();
		assertEquals(New_glossary.class.getName(), learn.getComponent().getClassName());
		// The learn row starts the word screen with today's three lists and its own task index.
		assertEquals("0|1|2", learn.getStringExtra(New_main.learnListName));
		assertEquals(1, learn.getIntExtra(New_main.learnTodoItemName, -1));
		main.getDateLayout.performClick();
		idle();
		shadowOf((ListView) dialog().findViewById(R.id.new_todayplan_listview)).performItemClick(0);
		assertEquals("已完成此任务！是否重做？", dialogTitle());
		// declined, the task stays finished and a second tap asks again
		clickDialog(R.id.new_ui_dialog_negative_button);
		assertEquals(100, (int) main.plan.todayLearnProgress.get(0));
		shadowOf((ListView) main.todoPlanDialog.findViewById(R.id.new_todayplan_listview)).performItemClick(0);
		assertEquals("已完成此任务！是否重做？", dialogTitle());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void makePlansReviewsEachDaysListsOnDays0_1_3_7And14() {
		New_db_helper db = new New_db_helper(main);
		// Ten lists at three a day, learned on days 0 to 3; the start month is given counted from
		// 0, and the stored dates count it from 1.
		db.makePlans(10, 3, "2026-0-1");
		Cursor rows = db.selectPlans();
		// Day d reviews what was learned on days d, d-1, d-3, d-7 and d-14. For day 3 that is days
		// 0, 2 and 3, giving 0|1|2|6|7|8|9|.
		String[][] expected = {
				// date, learn, review
				{ "2026-1-1", "0|1|2|", "0|1|2|" },
				{ "2026-1-2", "3|4|5|", "0|1|2|3|4|5|" },
				{ "2026-1-3", "6|7|8|", "3|4|5|6|7|8|" },
				{ "2026-1-4", "9|", "0|1|2|6|7|8|9|" } };
		for (String[] row : expected) {
			assertTrue(rows.moveToNext());
			// Columns 1, 2 and 4 hold the date, the learned lists and the reviewed lists.
			assertArrayEquals(row, new String[] { rows.getString(1), rows.getString(2), rows.getString(4) });
		}
		// 18 rows, because the last learning day is 3 and its final review comes 14 days later, on
		// day 17.
		assertEquals(18, rows.getCount());
		assertTrue(rows.moveToPosition(13));
		// Day 13 looks back to days 12, 10, 6 and -1, none of which learned anything.
		assertEquals("", rows.getString(4));
		assertTrue(rows.moveToPosition(14));
		// Day 14 reviews day 0's lists.
		assertEquals("0|1|2|", rows.getString(4));
		assertTrue(rows.moveToLast());
		assertEquals("2026-1-18", rows.getString(1));
		assertEquals("", rows.getString(2));
		assertEquals("9|", rows.getString(4));
	}
}
