/*
 * Tests the review quiz New_test, started from the main screen's plan and freestyle buttons on a
 * fresh device. startTest follows the started activity and waits for its loading dialog to close.
 * option finds a right or a wrong answer by comparing each button's text with the current
 * question's answer, and choose loads another unit through the popup chooser. The tests cover
 * saved plan progress, wrong-word records, per-unit progress, resumed answers, short units, the
 * two-tap setting and the info page.
 */
package com.QuateZo.GRE;

import static com.QuateZo.GRE.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
	AppHost host = new AppHost();
	New_main main;

	@Before
	public void start() {
		main = host.startOnNewDevice();
	}

	/** Taps a button that starts a review test and waits for its first question. */
	New_test startTest(View button) {
		button.performClick();
		New_test test = host.follow(main, New_test.class);
		// The unit loads off the main thread, so the looper is idled until the dialog hides.
		waitFor(() -> !test.loadingDialog.isShowing(), 10000);
		return test;
	}

	static Button option(New_test test, boolean right) {
		// answers_C is indexed by question_i, the question now shown.
		String answer = test.getVocabs.answers_C.get(test.getVocabs.question_i);
		for (Button b : new Button[] { test.new_test_question_button1, test.new_test_question_button2,
				test.new_test_question_button3, test.new_test_question_button4 }) {
			// Returns the first button whose match equals right: the right answer when true, and
			// the first wrong option when false.
			if (b.getText().toString().equals(answer) == right) {
				return b;
			}
		}
		throw new AssertionError("no such option");
	}

	static String shown(New_test test, int id) {
		return text(test.findViewById(id));
	}

	@Test
	public void aPlanUnitAnsweredRightToTheEndIsSavedAndCounted() {
		makePlan(main, "3");
		New_test test = startTest(main.reviewlistButton);
		assertEquals("正在复习单元1", shown(test, R.id.new_test_title_textview));
		for (int i = 0; i < 4; i++) {
			tap(option(test, true));
		}
		assertEquals("本单元已结束", dialogTitle());
		String message = text(dialog().findViewById(R.id.new_ui_dialog_message));
		// startsWith, because the message may go on after the accuracy.
		assertTrue(message, message.startsWith("单元1\n总词数4个\n正确词数4个\n错误词数0个\n正确率100%"));
		clickDialog(R.id.new_ui_dialog_negative_button);
		assertTrue(test.isFinishing());
		host.deliverResult(test);
		// The first of today's three review tasks is now at 100.
		assertEquals("[100, 0, 0]", main.plan.todayReviewProgress.toString());
		assertEquals("总记忆单词4个", text(main.findViewById(R.id.new_main_info_totalcount)));
		assertEquals("准确率为100%", text(main.findViewById(R.id.new_main_info_correctness)));
	}

	@Test
	public void aWrongAnswerIsAskedAgainAndListed() {
		New_test test = startTest(main.freestyleButton);
		String word = test.getVocabs.questions_E.get(0);
		tap(option(test, false));
		assertEquals("上题错误", shown(test, R.id.new_test_question_correctinfo_textview));
		// A wrong answer is appended to the questions, so four become five with it last.
		assertEquals(5, test.getVocabs.questions_E.size());
		assertEquals(word, test.getVocabs.questions_E.get(4));
		// A right-to-left fling moves the flipper forward to the wrong-word page, position 2.
		fling(test.findViewById(R.id.new_test_question_layout), 300, 20);
		assertEquals(2, test.new_test_layout_position);
		assertSame(test.findViewById(R.id.new_test_wrongwords_part), test.new_test_viewFlipper.getCurrentView());
		ListView wrong = (ListView) test.findViewById(R.id.new_test_wrongwords_listview_layout);
		HashMap<?, ?> row = (HashMap<?, ?>) wrong.getAdapter().getItem(0);
		assertEquals(word, row.get("ItemEN"));
		assertEquals("1次", row.get("ItemStatistics"));
		// The miss is also stored in wrongwords_TB, with a count of 1.
		Cursor recorded = new New_db_helper(main).database.rawQuery("SELECT times FROM wrongwords_TB WHERE word=?", new String[] { word });
		assertTrue(recorded.moveToNext());
		assertEquals(1, recorded.getInt(0));
	}

	/** Picks a unit in the chooser of a running test and waits until it is loaded. */
	static void choose(New_test test, int unit) {
		test.findViewById(R.id.new_test_popup_imagebutton).performClick();
		((Spinner) test.popupWindowView.findViewById(R.id.new_popupwindow_spinner)).setSelection(unit);
		test.popupWindowView.findViewById(R.id.new_popupwindow_getlist_button).performClick();
		// The title shows reviewLists[unit] + 1, the list number counted from 1 for that chooser
		// position.
		waitFor(() -> shown(test, R.id.new_test_title_textview).equals("正在复习单元" + (test.reviewLists[unit] + 1)), 10000);
	}

	@Test
	public void eachUnitsProgressIsSavedInItsOwnPlaceWhenAnotherUnitIsLoaded() {
		makePlan(main, "3");
		New_test test = startTest(main.reviewlistButton);
		for (int i = 0; i < 4; i++) {
			tap(option(test, true));
		}
		// The positive button moves on to the next unit.
		clickDialog(R.id.new_ui_dialog_positive_button);
		waitFor(() -> shown(test, R.id.new_test_title_textview).equals("正在复习单元2"), 10000);
		// Reloads the plan from the database to see what was saved.
		main.plan.getSavedPlans();
		assertEquals("[100, 0, 0]", main.plan.todayReviewProgress.toString());
		// a while after the last tap, so this one is no double tap
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One right answer of four in unit 2 is 25%, and it is saved when choose loads another
		// unit.
		tap(option(test, true));
		choose(test, 2);
		main.plan.getSavedPlans();
		assertEquals("[100, 25, 0]", main.plan.todayReviewProgress.toString());
	}

	@Test
	public void aPlanTestResumesItsOwnAnswersAfterAFreestyleTest() {
		makePlan(main, "3");
		New_test plan = startTest(main.reviewlistButton);
		tap(option(plan, true));
		// Leaves the plan test after one right answer.
		plan.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.deliverResult(plan);
		New_test free = startTest(main.freestyleButton);
		tap(option(free, false));
		free.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The third test resumes the plan's own count of 1, untouched by the freestyle test's
		// wrong answer.
		assertEquals(1, startTest(main.reviewlistButton).getVocabs.correct_count);
	}

	@Test
	public void aUnitOfFewerWordsThanOptionsStillLoads() {
		New_db_helper db = new New_db_helper(main);
		int last = db.getVocabs("redbible", 0).get(3).v_id;
		// Removes the fourth word of list 0 from the book; the unit then has three words, yet each
		// question still gets four options.
		db.database.execSQL("DELETE FROM books_TB WHERE bookname=? AND w_list=? AND w_id=?", new Object[] { "redbible", 0, last });
		New_test test = startTest(main.freestyleButton);
		assertEquals(3, test.getVocabs.word_count);
		assertEquals(4, test.getVocabs.options_C.get(0).length);
	}

	@Test
	public void withTheTwoTapSettingTheFirstTapOnlyMarks() {
		// Opens the tap-count dialog; its second button selects two taps.
		New_main.settings.clickTimesSelect();
		RadioGroup choices = (RadioGroup) dialogContent().getChildAt(0);
		((RadioButton) choices.getChildAt(1)).setChecked(true);
		New_test test = startTest(main.freestyleButton);
		Button right = option(test, true);
		tap(right);
		// The first tap only marks the option with the selected background and counts nothing.
		assertEquals(R.drawable.test_option_question_on, shadowOf(right.getBackground()).getCreatedFromResId());
		assertEquals(0, test.getVocabs.done_count);
		tap(right);
		assertEquals(1, test.getVocabs.correct_count);
		// the next question needs its own two taps, on the same place too
		tap(right);
		assertEquals(1, test.getVocabs.done_count);
	}

	@Test
	public void theInfoPageShowsTheUnitsCounts() {
		New_test test = startTest(main.freestyleButton);
		tap(option(test, true));
		// A left-to-right fling goes back to the info page, position 0.
		fling(test.findViewById(R.id.new_test_question_layout), 20, 300);
		assertEquals(0, test.new_test_layout_position);
		assertSame(test.findViewById(R.id.new_test_information_part), test.new_test_viewFlipper.getCurrentView());
		assertEquals("单元1", shown(test, R.id.new_test_information_list_textview));
		assertEquals("总词数4个", shown(test, R.id.new_test_information_totalcount_textview));
		assertEquals("正确词数1个", shown(test, R.id.new_test_information_correctcount_textview));
		assertEquals("还剩词数3个", shown(test, R.id.new_test_information_restcount_textview));
		// A fling on the info button returns to the questions.
		fling(test.findViewById(R.id.new_test_information_button), 300, 20);
		assertSame(test.findViewById(R.id.new_test_question_part), test.new_test_viewFlipper.getCurrentView());
	}

	@Test
	public void freestyleStartsAtUnitOneAndTheChooserLoadsAnother() {
		New_test test = startTest(main.freestyleButton);
		assertEquals("正在复习单元1", shown(test, R.id.new_test_title_textview));
		choose(test, 9);
		// The word count follows the size of list 9.
		assertEquals(new New_db_helper(main).getVocabs("redbible", 9).size(), test.getVocabs.word_count);
	}
}
