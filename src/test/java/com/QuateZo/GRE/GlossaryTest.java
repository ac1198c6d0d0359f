/*
 * Tests the word screen New_glossary through AppHost, starting each test on a fresh device. The
 * screen's scrollPage holds one grid per word of the unit, and a fifth, end page appears once the
 * fourth word is swiped past. page() reads a word by building the first item of a grid from its
 * adapter. The tests cover plan units in order, the freestyle unit chooser, timed auto play and
 * its end with the screen, and the pronunciation button with and without playable audio.
 */
package com.QuateZo.GRE;

import static com.QuateZo.GRE.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GlossaryTest {
	AppHost host = new AppHost();
	New_main main;

	@Before
	public void start() {
		main = host.startOnNewDevice();
	}

	/** The word page at index i, as its grid shows it. */
	static View page(New_glossary glossary, int i) {
		GridView grid = (GridView) glossary.scrollPage.getChildAt(i);
		// getView with a null convertView builds the item again from the adapter rather than
		// reading the one on screen.
		return grid.getAdapter().getView(0, null, grid);
	}

	static String word(New_glossary glossary, int i) {
		return text(page(glossary, i).findViewById(R.id.new_glossary_word_textview1));
	}

	New_glossary startFreestyle() {
		main.glossaryButton.performClick();
		long start = System.currentTimeMillis();
		New_glossary glossary = host.follow(main, New_glossary.class);
		// the screen is not held up longer than its unit takes to load
		assertTrue(System.currentTimeMillis() - start < 5000);
		idle();
		return glossary;
	}

	/** Swipes through a unit's four words to the end page that follows them. */
	static void swipeToEnd(New_glossary glossary) {
		for (int i = 1; i <= 4; i++) {
			// A slow right-to-left drag of 280 px moves one page forward; the page index is
			// checked after each swipe.
			swipe(glossary.scrollPage, 300, 20);
			assertEquals(i, glossary.scrollPage.getCurScreen());
		}
		assertEquals(5, glossary.scrollPage.getChildCount());
		assertNotNull(glossary.findViewById(R.id.new_glossary_end_next_button));
	}

	@Test
	public void planUnitsAreLearnedPageByPageOneAfterAnotherAndTheirProgressShowsOnReturn() {
		// A plan of two lists a day.
		makePlan(main, "2");
		main.newlistButton.performClick();
		New_glossary glossary = host.follow(main, New_glossary.class);
		idle();
		// the learn button takes the last unit of today that is not finished: unit 2
		ArrayList<New_vocabs> words = new New_db_helper(main).getVocabs("redbible", 1);
		// Four word pages, and no end page until the last word is swiped past.
		assertEquals(4, glossary.scrollPage.getChildCount());
		View first = page(glossary, 0);
		New_vocabs firstWord = words.get(0);
		assertEquals(firstWord.word, text(first.findViewById(R.id.new_glossary_word_textview1)));
		assertEquals(firstWord.meanings, text(first.findViewById(R.id.new_glossary_meaning_textview1)));
		assertTrue(text(first.findViewById(R.id.new_glossary_synonym_textview1)).startsWith("[近] "));
		assertTrue(text(first.findViewById(R.id.new_glossary_sentence_textview1)).startsWith("[例] "));
		swipeToEnd(glossary);
		// "下一单元" saves unit 2 as done and opens the first unfinished unit: unit 1, with its own end page
		glossary.findViewById(R.id.new_glossary_end_next_button).performClick();
		idle();
		assertEquals(new New_db_helper(main).getVocabs("redbible", 0).get(0).word, word(glossary, 0));
		swipeToEnd(glossary);
		glossary.findViewById(R.id.new_glossary_end_exit_button).performClick();
		assertTrue(glossary.isFinishing());
		host.deliverResult(glossary);
		// Both units of today are finished, at 100 each.
		assertEquals("[100, 100]", main.plan.todayLearnProgress.toString());
		assertEquals("全部完成", main.newlistButton.getText().toString());
		assertEquals("今日任务完成情况", dialogTitle());
	}

	@Test
	public void freestyleShowsUnitOneAndTheChooserLoadsAnother() {
		New_glossary glossary = startFreestyle();
		assertEquals(new New_db_helper(main).getVocabs("redbible", 0).get(0).word, word(glossary, 0));
		// "下一单元" at the end of unit 1 opens unit 2
		swipeToEnd(glossary);
		glossary.findViewById(R.id.new_glossary_end_next_button).performClick();
		idle();
		assertEquals(new New_db_helper(main).getVocabs("redbible", 1).get(0).word, word(glossary, 0));
		glossary.findViewById(R.id.new_glossary_popup_imagebutton).performClick();
		((Spinner) glossary.popupWindowView.findViewById(R.id.new_popupwindow_spinner)).setSelection(56);
		// Position 56 is the last of the 57 lists, counted from 0.
		glossary.popupWindowView.findViewById(R.id.new_popupwindow_getlist_button).performClick();
		idle();
		// The loaded list index matches the chooser position.
		assertEquals(56, glossary.getVocabs.list_i);
		assertEquals(new New_db_helper(main).getVocabs("redbible", 56).get(0).word, word(glossary, 0));
	}

	@Test
	public void autoPlayTurnsThePagesAndStopsAtTheEnd() {
		New_glossary glossary = startFreestyle();
		ImageButton play = (ImageButton) glossary.findViewById(R.id.new_glossary_play_imagebutton);
		play.performClick();
		idle();
		assertEquals("自动播放时间（秒）", dialogTitle());
		((EditText) dialogContent().getChildAt(0)).setText("1");
		// The seconds field is the first child of the dialog's content.
		clickDialog(R.id.new_ui_dialog_positive_button);
		// The pause image shows that play is running.
		assertEquals(R.drawable.glossary_pause_selector, shadowOf(play.getDrawable()).getCreatedFromResId());
		// four word pages and the end page: the last turn stops the play
		waitFor(() -> glossary.scrollPage.getCurScreen() == 4, 15000);
		assertEquals(5, glossary.scrollPage.getChildCount());
		waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.glossary_play_selector, 6000);
	}

	@Test
	public void anEmptySecondsFieldKeepsTheLastSecondsAndAutoPlayEndsWithTheScreen() throws Exception {
		main.glossaryButton.performClick();
		ActivityController<New_glossary> screen = Robolectric.buildActivity(New_glossary.class, shadowOf(main).getNextStartedActivity()).setup();
		New_glossary glossary = screen.get();
		idle();
		glossary.findViewById(R.id.new_glossary_play_imagebutton).performClick();
		idle();
		((EditText) dialogContent().getChildAt(0)).setText("");
		clickDialog(R.id.new_ui_dialog_positive_button);
		// The empty field leaves the tick count at 4.
		assertEquals(4, glossary.autoPlayTickMax);
		// Back, then the full end of the activity's life, after which no timer may turn a page.
		glossary.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		screen.pause().stop().destroy();
		idle();
		int page = glossary.scrollPage.getCurScreen();
		// the first turn would come after four seconds
		Thread.sleep(4500);
		idle();
		assertEquals(page, glossary.scrollPage.getCurScreen());
	}

	@Test
	public void thePhoneticButtonPlaysTheWordFromTheVoiceServer() {
		New_glossary glossary = startFreestyle();
		View first = page(glossary, 0);
		String word = text(first.findViewById(R.id.new_glossary_word_textview1));
		first.findViewById(R.id.new_glossary_phonetic_button).performClick();
		// No media source is registered for the word's address yet, so the first tap shows the
		// failure toast.
		assertEquals("网络不通或源音频出错", toast());
		// Registers a 1000 ms clip with no preparation delay at the exact address built from
		// VOICE_URI and the word; the second tap then plays it, and the toast count stays at 1.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(New_main.VOICE_URI + word + ".mp3"), new MediaInfo(1000, 0));
		first.findViewById(R.id.new_glossary_phonetic_button).performClick();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
