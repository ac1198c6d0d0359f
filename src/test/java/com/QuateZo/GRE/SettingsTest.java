package com.QuateZo.GRE;

import static com.QuateZo.GRE.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	AppHost host = new AppHost();
	New_main main;

	@Before
	public void start() {
		main = host.startOnNewDevice();
		main.findViewById(R.id.new_main_menu_settingsButton).performClick();
	}

	/** Taps a settings button and picks a choice in its dialog. */
	void choose(int button, int choice) {
		main.findViewById(button).performClick();
		idle();
		RadioGroup choices = (RadioGroup) dialogContent().getChildAt(dialogContent().getChildCount() - 1);
		((RadioButton) choices.getChildAt(choice)).setChecked(true);
		idle();
	}

	String saved(String key) {
		return new New_db_helper(main).selectAppsInfo(key);
	}

	@Test
	public void theOtherWordBookIsSavedWithoutAPlanAndUsedFromThenOn() {
		main.glossaryButton.performClick();
		host.follow(main, New_glossary.class);
		main.freestyleButton.performClick();
		host.follow(main, New_test.class);
		choose(R.id.new_main_settings_sourcebook_imagebutton, 1);
		assertEquals("sortedbible", saved(New_db_helper.APPSINFO_KEY_SOURCEBOOK));
		main.glossaryButton.performClick();
		New_glossary glossary = host.follow(main, New_glossary.class);
		idle();
		main.freestyleButton.performClick();
		New_test test = host.follow(main, New_test.class);
		waitFor(() -> !test.loadingDialog.isShowing(), 10000);
		String word = new New_db_helper(main).getVocabs("sortedbible", 0).get(1).word;
		assertEquals(word, GlossaryTest.word(glossary, 1));
		assertEquals(word, test.getVocabs.questions_E.get(1));
		New_main.settings.getSettings();
		assertEquals("sortedbible", New_main.settings.sourceBookString);
		assertEquals(57, New_main.settings.bookListsCount);
	}

	@Test
	public void withAPlanTheWordBookAsksToDeleteIt() {
		makePlan(main, "3");
		choose(R.id.new_main_settings_sourcebook_imagebutton, 1);
		assertEquals("换词库需要重新生成计划。是否删除原有计划？", dialogTitle());
		assertEquals("redbible", saved(New_db_helper.APPSINFO_KEY_SOURCEBOOK));
	}

	@Test
	public void caseAndTapCountAreSaved() {
		choose(R.id.new_main_settings_case_imagebutton, 0);
		assertEquals("upper", saved(New_db_helper.APPSINFO_KEY_CASE));
		choose(R.id.new_main_settings_clicktimes_imagebutton, 1);
		assertEquals("2", saved(New_db_helper.APPSINFO_KEY_CLICKTIMES));
	}

	@Test
	public void nameAndGenderSavedShowOnTheUserPanelAndCancelKeepsThem() {
		String[][] inputs = { { "Alexander", "1", "保存" }, { "Bob", "0", "取消" } };
		for (String[] input : inputs) {
			choose(R.id.new_main_settings_personalinfo_imagebutton, Integer.parseInt(input[1]));
			((EditText) dialogContent().getChildAt(0)).setText(input[0]);
			clickDialog(input[2].equals("保存") ? R.id.new_ui_dialog_positive_button : R.id.new_ui_dialog_negative_button);
			main.findViewById(R.id.new_main_menu_studyButton).performClick();
			assertEquals("Ale...", text(main.findViewById(R.id.new_main_info_name)));
			ImageView avatar = (ImageView) main.findViewById(R.id.new_main_info_headicon);
			assertEquals(R.drawable.main_info_headcache_female, shadowOf(avatar.getDrawable()).getCreatedFromResId());
			main.findViewById(R.id.new_main_menu_settingsButton).performClick();
		}
	}

	@Test
	public void theIntroductionButtonStartsTheIntro() {
		main.findViewById(R.id.new_main_settings_introduction_imagebutton).performClick();
		host.follow(main, New_firstTimeAccess.class);
	}

	@Test
	public void theMenuOpensSettingsAboutAndShareWithTheBuiltInLink() {
		main.findViewById(R.id.new_main_menu_studyButton).performClick();
		shadowOf(main).clickMenuItem(0);
		assertEquals(2, ((ViewFlipper) main.findViewById(R.id.new_main_viewflipper)).getDisplayedChild());
		shadowOf(main).clickMenuItem(2);
		assertTrue(dialogTitle().startsWith("关于"));
		shadowOf(main).clickMenuItem(4);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		assertEquals("service.weibo.com", share.getData().getHost());
	}

	@Test
	public void aCroppedPictureShowsOnTheAvatarAndIsSaved() throws Exception {
		Field path = New_file_manage.class.getDeclaredField("AVATAR_PATH");
		path.setAccessible(true);
		File folder = new File((String) path.get(null));
		delete(folder.getParentFile());
		main.findViewById(R.id.new_main_info_headicon).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("true", pick.intent.getStringExtra("crop"));
		Bitmap picture = Bitmap.createBitmap(197, 197, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		ImageView avatar = (ImageView) main.findViewById(R.id.new_main_info_headicon);
		assertSame(picture, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
		assertTrue(new File(folder, "myAvartar").length() > 0);
	}
}
