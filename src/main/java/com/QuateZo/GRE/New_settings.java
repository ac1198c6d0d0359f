/*
 * Holds the app's user settings in memory, loads them from New_db_helper key-value entries in
 * getSettings (run by the constructor) and writes them back in saveSettings. Each select method
 * builds a radio-button dialog through DialogBuilder and marks the current value. On a choice it
 * stores the matching value, saves and closes the dialog. userInfoInput instead keeps changes
 * until Save, and Cancel reloads everything from the database. The field dialog holds the most
 * recently created dialog so the listeners can close it, and leaveMessage sends a message over
 * HTTP using the stored appKey.
 */
package com.QuateZo.GRE;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.QuateZo.GRE.New_ui_dialog.DialogBuilder;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class New_settings {

	private Context mContext;
	private New_db_helper db;

	public String usernameString;
	public String sourceBookString;
	public String caseString;
	public int clickTimes;
	public int gender;
	public static String appVersion;
	public static String appKey;
	public int totalWordCount;
	public int totalWrongWordCount;
	public int correctnessRate;
	public int bookListsCount;

	/**
	 * Each label array is paired by index with the values array below it: the label is shown on a
	 * radio button and the value at the same index is what gets stored, so both arrays must keep
	 * the same length and order.
	 */
	public String[] sourceBookNames = { "GRE红宝书", "GRE词以类记" };
	public String[] sourceBookValues = { "redbible", "sortedbible" };
	public String[] caseNames = { "大写", "小写" };
	public String[] caseValues = { "upper", "lower" };
	public String[] clickTimesNames = { "单击", "双击" };
	public String[] clickTimesValues = { "1", "2" };
	public String[] genderNames = { "男", "女" };
	public String[] genderValues = { "1", "0" };
	/**
	 * Set by each dialog method just before show(); the radio listeners dismiss through this
	 * field, so it must refer to the dialog they belong to when they fire.
	 */
	Dialog dialog = null;

	public New_settings(Context context) {
		mContext = context;
		db = new New_db_helper(mContext);
		// Loads every field at construction, so the select methods can compare against current
		// values right away.
		getSettings();

	}

	public void sourceBookSelect() {
		DialogBuilder myDialogBuilder = new DialogBuilder(mContext);
		LinearLayout view = new LinearLayout(mContext);
		RadioGroup radioGroup = new RadioGroup(mContext);
		// Buttons are added in array order, so child index i in the group matches
		// sourceBookValues[i]; the button whose value equals the stored one starts checked.
		for (int i = 0; i < sourceBookNames.length; i++) {
			RadioButton radioButton = new RadioButton(mContext);
			radioButton.setText(sourceBookNames[i]);
			if (sourceBookString.equals(sourceBookValues[i])) {
				radioButton.setChecked(true);
			}
			radioGroup.addView(radioButton);
		}
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The new book is only stored when no saved plan exists; otherwise the deletion
				// prompt is shown and sourceBookString is left unchanged here.
				if (New_main.plan.getSavedPlans()==false) {
					for (int i = 0; i < group.getChildCount(); i++) {
						// checkedId is the view id of the chosen button; scanning the children for
						// it recovers the index into the values array.
						if (checkedId == group.getChildAt(i).getId()) {
							sourceBookString = sourceBookValues[i];
						}
					}
					saveSettings();
				} else {
					New_main.plan.deletePlans("换词库需要重新生成计划。是否删除原有计划？",
							New_main.PLAN_DELETED).show();
				}
				// Runs in both branches, so the picker closes after any choice.
				dialog.dismiss();
			}
		});
		view.addView(radioGroup);
		myDialogBuilder.setTitle("选择单词书").setContentView(view);
		dialog = myDialogBuilder.create();
		dialog.show();
	}

	public void caseSelect() {
		DialogBuilder myDialogBuilder = new DialogBuilder(mContext);
		LinearLayout view = new LinearLayout(mContext);
		RadioGroup radioGroup = new RadioGroup(mContext);
		for (int i = 0; i < caseNames.length; i++) {
			RadioButton radioButton = new RadioButton(mContext);
			radioButton.setText(caseNames[i]);
			if (caseString.equals(caseValues[i])) {
				radioButton.setChecked(true);
			}
			radioGroup.addView(radioButton);
		}
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < group.getChildCount(); i++) {
					if (checkedId == group.getChildAt(i).getId()) {
						caseString = caseValues[i];
					}
				}
				saveSettings();
				dialog.dismiss();
			}
		});
		view.addView(radioGroup);
		myDialogBuilder.setTitle("题干大小写").setContentView(view);
		dialog = myDialogBuilder.create();
		dialog.show();
	}

	public void clickTimesSelect() {
		DialogBuilder myDialogBuilder = new DialogBuilder(mContext);
		LinearLayout view = new LinearLayout(mContext);
		RadioGroup radioGroup = new RadioGroup(mContext);
		for (int i = 0; i < clickTimesNames.length; i++) {
			RadioButton radioButton = new RadioButton(mContext);
			radioButton.setText(clickTimesNames[i]);
			// Stored values are numbers, so the string value is parsed before comparing:
			// clickTimes 2 checks the second button.
			if (clickTimes == Integer.parseInt(clickTimesValues[i])) {
				radioButton.setChecked(true);
			}
			radioGroup.addView(radioButton);
		}
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < group.getChildCount(); i++) {
					if (checkedId == group.getChildAt(i).getId()) {
						clickTimes = Integer.parseInt(clickTimesValues[i]);
					}
				}
				saveSettings();
				dialog.dismiss();
			}
		});
		view.addView(radioGroup);
		myDialogBuilder.setTitle("答题方式").setContentView(view);
		dialog = myDialogBuilder.create();
		dialog.show();
	}

	public void userInfoInput() {
		DialogBuilder myDialogBuilder = new DialogBuilder(mContext);
		LinearLayout view = new LinearLayout(mContext);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		final EditText editText = new EditText(mContext);
		editText.setHint("请输入您的昵称");
		editText.setText(usernameString);
		view.addView(editText);
		RadioGroup radioGroup = new RadioGroup(mContext);
		for (int i = 0; i < genderNames.length; i++) {
			RadioButton radioButton = new RadioButton(mContext);
			radioButton.setText(genderNames[i]);
			// gender 0 matches genderValues[1], so the second button starts checked.
			if (gender == Integer.parseInt(genderValues[i])) {
				radioButton.setChecked(true);
			}
			radioGroup.addView(radioButton);
		}
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Records gender in memory and unchecks every other button explicitly; nothing is
				// saved here, the change waits for the Save button.
				for (int i = 0; i < group.getChildCount(); i++) {
					if (checkedId == group.getChildAt(i).getId()) {
						gender = Integer.parseInt(genderValues[i]);
					} else {
						RadioButton radioButton = (RadioButton) group
								.getChildAt(i);
						radioButton.setChecked(false);
					}
				}
			}
		});
		view.addView(radioGroup);
		myDialogBuilder.setTitle("个人信息")
				.setPositiveButton("保存", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The nickname is read only on Save; saveSettings then writes it together
						// with the in-memory gender and all other settings.
						usernameString = editText.getText().toString();
						saveSettings();
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Reloads every field from the database, which drops an unsaved gender
						// change made in this dialog.
						getSettings();
					}
				}).setContentView(view);
		dialog = myDialogBuilder.create();
		dialog.show();
	}

	public void getSettings() {

		appVersion = db.selectAppsInfo(New_db_helper.APPSINFO_KEY_APPVERSION);
		appKey = db.selectAppsInfo(New_db_helper.APPSINFO_KEY_APPKEY);
		sourceBookString = db.selectAppsInfo(New_db_helper.APPSINFO_KEY_SOURCEBOOK);
		// Needs sourceBookString first, since the list count is looked up for the chosen book.
		bookListsCount = db.getBookListsCount(sourceBookString);
		caseString = db.selectAppsInfo(New_db_helper.APPSINFO_KEY_CASE);
		// These entries are parsed as integers, so each must hold a decimal number; a non-numeric
		// value throws NumberFormatException out of getSettings.
		clickTimes = Integer.parseInt(db.selectAppsInfo(New_db_helper.APPSINFO_KEY_CLICKTIMES));
		usernameString = db.selectAppsInfo(New_db_helper.APPSINFO_KEY_USERNAME);
		gender = Integer.parseInt(db.selectAppsInfo(New_db_helper.APPSINFO_KEY_GENDER));
		totalWordCount = Integer.parseInt(db.selectAppsInfo(New_db_helper.APPSINFO_KEY_WORDCOUNT));
		totalWrongWordCount = Integer.parseInt(db.selectAppsInfo(New_db_helper.APPSINFO_KEY_WRONGWORDCOUNT));
		try {
			// Integer percentage of totalWordCount over the sum of both counts, e.g. 30 and 10
			// give 3000 / 40 = 75. When both counts are 0 the division throws ArithmeticException
			// and the rate falls back to 0.
			correctnessRate = totalWordCount * 100 / (totalWordCount + totalWrongWordCount);
		} catch (Exception e) {
			correctnessRate = 0;
		}
	}

	private void saveSettings() {
		// Writes all five user settings on every call, not only the one just changed; appVersion,
		// appKey and the counts are not written here.
		db.updateAppsInfo(New_db_helper.APPSINFO_KEY_SOURCEBOOK, sourceBookString);
		db.updateAppsInfo(New_db_helper.APPSINFO_KEY_CASE, caseString);
		db.updateAppsInfo(New_db_helper.APPSINFO_KEY_CLICKTIMES, String.valueOf(clickTimes));
		db.updateAppsInfo(New_db_helper.APPSINFO_KEY_USERNAME, usernameString);
		db.updateAppsInfo(New_db_helper.APPSINFO_KEY_GENDER, String.valueOf(gender));
		
	}

	/**
	 * Returns true only when the response is HTTP 200 and "Successfully" occurs in the body. Any
	 * exception yields false.
	 */
	public boolean leaveMessage(String msg) {
		
		try {
			// The message is URL-encoded as UTF-8 and sent as a GET query parameter, with a sender
			// name built from appKey; String.valueOf turns a null msg into the text null. The
			// request runs on the calling thread.
			HttpGet httpGet = new HttpGet(New_main.LEAVE_MESSAGE_URI+"?type=post_message" +
					"&name=APP-User-"+appKey+"&content="+URLEncoder.encode(String.valueOf(msg), "UTF-8"));
			HttpResponse httpResponse =new DefaultHttpClient().execute(httpGet);
			if(httpResponse.getStatusLine().getStatusCode()==200){
				String str = EntityUtils.toString(httpResponse.getEntity());
				if(str.indexOf("Successfully")>=0){
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
}
