package com.QuateZo.GRE;

import static com.QuateZo.GRE.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	AppHost host = new AppHost();

	@Before
	public void device() {
		pointServerAt(NOWHERE);
		newDevice(true);
	}

	@Test
	public void firstRunInstallsWordsAndFillsTheUserPanel() {
		New_main main = host.start();
		assertTrue(new File(New_main.KEY_PATH).exists());
		assertTrue(new New_db_helper(main).selectVocabs("abandon").moveToNext());
		assertEquals("示例用...", text(main.findViewById(R.id.new_main_info_name)));
		assertEquals("总记忆单词0个", text(main.findViewById(R.id.new_main_info_totalcount)));
		assertEquals("准确率为0%", text(main.findViewById(R.id.new_main_info_correctness)));
		// no plan yet: the get-started page shows
		assertEquals(1, main.new_main_get_date_start_position);
	}

	@Test
	public void unmountedCardShowsTheErrorAndExits() {
		newDevice(false);
		New_loadResources loading = host.launch();
		idle();
		assertEquals("出错啦", dialogTitle());
		assertEquals("无法读取SD卡", text(dialog().findViewById(R.id.new_ui_dialog_message)));
		clickDialog(R.id.new_ui_dialog_positive_button);
		assertTrue(loading.isFinishing());
		assertTrue(host.main.isFinishing());
	}

	@Test
	public void backOnTheLoadingScreenAsksToQuit() {
		New_loadResources loading = host.launch();
		loading.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle();
		assertEquals("确定退出应用？", dialogTitle());
		clickDialog(R.id.new_ui_dialog_positive_button);
		assertTrue(loading.isFinishing());
		assertTrue(host.main.isFinishing());
	}

	@Test
	public void laterRunKeepsTheWordsAndSettings() throws Exception {
		New_main first = host.start();
		new New_db_helper(first).updateAppsInfo(New_db_helper.APPSINFO_KEY_USERNAME, "Tom");
		String key = new String(Files.readAllBytes(new File(New_main.KEY_PATH).toPath()));
		AppHost later = new AppHost();
		later.launch();
		assertNull(later.intro);
		New_main main = later.start();
		assertEquals("Tom", text(main.findViewById(R.id.new_main_info_name)));
		assertEquals(key, new String(Files.readAllBytes(new File(New_main.KEY_PATH).toPath())));
	}

	@Test
	public void introPagesFollowTheScrollAndTheStartImageClosesThem() {
		host.launch();
		New_firstTimeAccess intro = host.intro;
		New_scroll_layout pages = intro.scrollBar;
		assertEquals(4, intro.pageControl_count);
		pages.snapToScreen(2);
		waitFor(() -> focusedDot(intro) == 2, 6000);
		// a drag of more than a third of the width goes on one page; the listener still sees the up
		boolean[] up = { false };
		pages.setOnTouchListener((v, e) -> (up[0] |= e.getAction() == MotionEvent.ACTION_UP) && false);
		swipe(pages, 300, 60);
		assertTrue(up[0]);
		assertEquals(3, pages.getCurScreen());
		pages.setToScreen(9);
		assertEquals(3, pages.getCurScreen());
		pages.setToScreen(-1);
		assertEquals(0, pages.getCurScreen());
		intro.findViewById(R.id.new_firsttimeaccess_start_imageview).performClick();
		assertTrue(intro.isFinishing());
	}

	static int focusedDot(New_firstTimeAccess intro) {
		for (int i = 0; i < intro.pageControl.getChildCount(); i++) {
			ImageView dot = (ImageView) intro.pageControl.getChildAt(i);
			if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.page_indicator_focused) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void menuButtonsFlingsAndBackMoveBetweenThePages() {
		New_main main = host.start();
		ViewFlipper pages = (ViewFlipper) main.findViewById(R.id.new_main_viewflipper);
		main.findViewById(R.id.new_main_menu_settingsButton).performClick();
		assertEquals(2, pages.getDisplayedChild());
		main.findViewById(R.id.new_main_menu_gameButton).performClick();
		assertEquals(1, pages.getDisplayedChild());
		assertTrue(main.adsViewFlipper.isFlipping());
		fling(pages, 300, 20);
		assertEquals(2, pages.getDisplayedChild());
		fling(pages, 20, 300);
		assertEquals(1, pages.getDisplayedChild());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(0, pages.getDisplayedChild());
		assertFalse(main.adsViewFlipper.isFlipping());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}

}
