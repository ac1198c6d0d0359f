/*
 * Runs the home screen of a vocabulary app with three pages (study, game, settings) in a
 * ViewFlipper, switched by the menu bar, by swipes or by the Back key. onCreate first opens
 * New_loadResources and waits for a handler message; only message 1 builds the UI through
 * iniControls. The study page shows either today's saved plan (learn units, test units, date
 * range) or the plan-free actions, depending on whether New_plans reports a saved plan. Learn and
 * test tasks are launched with index lists and percent progress joined by "|", and
 * onActivityResult reloads the plan and redraws when they return. The integer fields
 * new_main_menu_position and new_main_get_date_start_position hold which page and sub-page are
 * showing, and the click helpers keep button images in step with them.
 */
package com.QuateZo.GRE;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.gfan.sdk.statitistics.GFAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The activity is also the touch listener of mainView, and it hands every event to
 * mGestureDetector so horizontal flings can change page.
 */
public class New_main extends Activity implements OnTouchListener{
	//global variable
	public static String APP_VERSION;
	/**
	 * Storage paths are built once, when the class loads, from the external storage directory, and
	 * each path extends the one before it.
	 */
	public static String APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/QuateZo";
	public static String KEY_DIR = APP_PATH + "/key";
	public static String KEY_PATH = KEY_DIR + "/app_key";
	public static String APPDOWNLOAD_DIR =APP_PATH+"/update";
	public static String APPDOWNLOAD_PATH =APPDOWNLOAD_DIR+"/update.apk";
	public static String DATABASE_PATH = APP_PATH + "/data";
	public static String DATABASE_FILENAME = "db";
	
	/**
	 * These are static, so once iniControls has assigned plan, settings and file they can be
	 * reached through the class from anywhere; before that they are null.
	 */
	public static New_db_helper dbHelper;
	public static New_file_manage file;
	public static New_plans plan;
	public static New_settings settings;
	
	public static Resources res;
	public static String VOICE_URI = "http://app.wordstudio.example/voice/";
	public static String CHECK_UPDATE_URI = "http://app.wordstudio.example/update2/";
	public static String LEAVE_MESSAGE_URI="http://wordstudio.example/ajax/read.php";
	
	public static String PlanName = "myPlan";
	public static String PlanStringName = "myPlanString";
	public static String PlanTodoStringName = "myPlanTodoString";
	public static String PlanTodayString = "";
	
	/**
	 * These strings are Intent extra keys. The test-side keys go to New_test and the learn-side
	 * keys go to New_glossary: type, "|"-joined unit list, "|"-joined progress list, and the index
	 * of the chosen item.
	 */
	public static String reviewTypeName ="testType";
	public static String reviewListName ="testList";
	public static String reviewProgressName = "testProgress";
	public static String reviewTodoItemName = "testTodoItem";
	
	public static String learnTypeName ="learnType";
	public static String learnListName ="learnList";
	public static String learnProgressName = "learnProgress";
	public static String learnTodoItemName = "learnTodoItem";
	
	/**
	 * These message codes are what plan.handler, set at the end of iniControls, switches on.
	 */
	public static int  PLAN_DELETED = 1;
	public static int PLAN_MADE = 0;
	public static int PLAN_SET = 2;
	/**
	 * ACTIVITY_REQUEST_LEARN and ACTIVITY_REQUEST_REVIEW are passed to startActivityForResult and
	 * are matched again in onActivityResult.
	 */
	public static int ACTIVITY_REQUEST_LEARN =0;
	public static int ACTIVITY_REQUEST_REVIEW = 1;
	/**
	 * INTENT_TYPE_PLAN, value 0, is sent as the type extra and is also the resultCode that
	 * onActivityResult treats as a plan task that came back.
	 */
	public static int INTENT_TYPE_PLAN = 0;
	public static int INTENT_TYPE_FREESTYLE = 1;
	
	private final String IMAGE_TYPE= "image/*";
	/**
	 * ACTIVITY_REQUEST_IMAGE_CUT is the request code used when the avatar is tapped;
	 * onActivityResult also has a branch for ACTIVITY_REQUEST_IMAGE_SELECT.
	 */
	private final int ACTIVITY_REQUEST_IMAGE_SELECT=3;
	private final int ACTIVITY_REQUEST_IMAGE_CUT=4;
	
	//ImageView get
	ImageView new_main_avatarImageView;
	ImageButton new_main_studyImageButton,new_main_gameImageButton,new_main_settingsImageButton;
	//LinearLayout get
	LinearLayout getDateLayout,getStartedLayout;
	//TextView get
	TextView monthTextView, dayTextView,getTextView,startedTextView;
	//Button get
	Button newlistButton,reviewlistButton,infoButton;
	Button newplanButton,freestyleButton,glossaryButton; 
	ViewFlipper adsViewFlipper;
	
	/**
	 * new_main_menu_position is the page shown in new_main_ViewFlipper: 0 study, 1 game, 2
	 * settings. The three _tof flags below mirror it, with exactly one set true by clickMenuBar.
	 */
	int new_main_menu_position = 0;
	boolean new_main_menu_study_tof = true;
	boolean new_main_menu_game_tof = false;
	boolean new_main_menu_settings_tof = false;
	/**
	 * 0 means the plan sub-page of the study flipper is active and 1 means the get-started
	 * sub-page; clickDateStarted and clickStudyAction both branch on it.
	 */
	int new_main_get_date_start_position=0;
	/**
	 * These hold which of the three buttons was last chosen on each study sub-page, and so which
	 * icon and background clickStudyAction lights.
	 */
	int new_main_study_action1_position = 0;
	int new_main_study_action2_position = 0;
	
	View mainView = null;
	/**
	 * This keeps the last shown today-task dialog, so a list item click or the redo dialog can
	 * dismiss it after a task is launched.
	 */
	Dialog todoPlanDialog = null;
	//new layout
	private ViewFlipper new_main_ViewFlipper;
	private ViewFlipper new_main_study_ViewFlipper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uncaught exceptions are reported through the statistics agent from the very start.
		GFAgent.setReportUncaughtExceptions(true);
		try {
			// If the package lookup fails, the stack trace is printed and APP_VERSION keeps its
			// previous value, which is null on a fresh start.
			APP_VERSION = String.valueOf(this.getPackageManager().getPackageInfo("com.QuateZo.GRE",0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The loading activity is started before anything else, and no content view is set here;
		// the screen stays empty until iniControls runs.
		Intent nextIntent = new Intent();
		nextIntent.setClass(this, New_loadResources.class);
		startActivity(nextIntent);
		
		// 1: resources loaded, 2: loading aborted
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what==1) {
					iniControls();
				}else if (msg.what==2) {
					 finish();
				}
			}
		};
		// The handler is created on the main thread and stored in a static field of
		// New_loadResources, so its handleMessage runs iniControls or finish on that thread.
		New_loadResources.handler = handler;
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The statistics agent is told when this activity comes to the front and leaves it, which
		// marks a usage session.
		GFAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		GFAgent.onPause(this);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from the game or settings page returns to the study page, and only from the study
		// page does it close the activity. False is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (new_main_menu_position!=0) {
				clickMenuBar(new_main_studyImageButton);
			}else {
				finish();
			}
		}
		return false;
	};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		
		// The item ids added are 0, 2, 3 and 4, and onOptionsItemSelected dispatches on these same
		// ids.
		menu.add(0, 0, 0,"设置");
	
		menu.add(0, 2, 2,"关于");
		
		menu.add(0, 3, 3,"反馈");
	
		menu.add(0, 4, 4,"分享");
		
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// The settings menu item does the same as tapping the settings button in the menu bar.
			clickMenuBar(new_main_settingsImageButton);
			return true;
		case 1:
		    Intent intent = new Intent(this, New_firstTimeAccess.class);
			startActivity(intent);
			return true;
		case 2:	
			New_ui_dialog.DialogBuilder dialogBuilder = new New_ui_dialog.DialogBuilder(this);
			dialogBuilder.setTitle("关于蓝鲸背单词")
			.setMessage(
					"Hi，好久不见。\n好不容易，才把蓝鲸背GRE更新为蓝鲸背单词。\n感谢你一直以来的支持！蓝鲸工作室也会一直努力为你服务！\n蓝鲸工作室 http://studio.wordstudio.example")
			.setPositiveButton("好了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// 关闭当前dialog
							dialog.dismiss();
						}
					});
			Dialog dialog = dialogBuilder.create();
			dialog.show();
			return true;
			
		case 3:
			// The feedback dialog holds a multi-line EditText pre-filled with a prefix, which the
			// submit button reads when it is clicked.
			LinearLayout leaveMessageLayout = new LinearLayout(this);
			leaveMessageLayout.setLayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			final EditText editText = new EditText(this);
			editText.setLayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			editText.setText("蓝鲸背单词:");
			editText.setSingleLine(false);
			leaveMessageLayout.addView(editText);
			
			New_ui_dialog.DialogBuilder myDialogBuilder = new New_ui_dialog.DialogBuilder(this);
			myDialogBuilder.setTitle("反馈").setContentView(leaveMessageLayout).setPositiveButton("提交", new DialogInterface.OnClickListener() {
						// 提交反馈内容
						public void onClick(DialogInterface dialog,int which) {
							// settings.leaveMessage returns whether sending worked, and that picks
							// the success or failure toast; the dialog closes either way.
							boolean sendSuccess = settings.leaveMessage(editText.getText().toString());
							if (sendSuccess) {
								New_ui_toast.MakeText(New_main.this, "反馈成功", Toast.LENGTH_LONG).show();
							}else {
								New_ui_toast.MakeText(New_main.this, "反馈失败", Toast.LENGTH_LONG).show();
							}
							dialog.dismiss();
						}

					}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
						// 取消
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
			myDialogBuilder.create().show();
			return true;
			
			
		case 4:
			Intent intentShare = new Intent();
			intentShare.setAction(Intent.ACTION_VIEW);
			String strString = "";
			// The share link comes from the server data loaded by New_loadResources. Any exception
			// in that lookup leaves strString empty, and an empty value selects the built-in share
			// link.
			try {
				strString = New_loadResources.serverDatas[New_loadResources.DATA_APP_SHARE_URI];
			} catch (Exception e) {
			}
			if (strString.equals("")) {
				strString = "http://service.weibo.com/share/share.php?url=http%3A%2F%2Fapp.wordstudio.example%2F&appkey=&title=我正在使用蓝鲸背单词，你也一起来背单词吧&pic=http://app.wordstudio.example/app.png&ralateUid=&language=zh_cn";
			}
			// The link is opened with ACTION_VIEW, so whatever app handles that URI does the
			// sharing.
			Uri content_url = Uri.parse(strString);
			intentShare.setData(content_url);
			startActivity(intentShare);
			return true;
		}
		return false;
	}
	void iniControls() {
		// plan and settings must exist before iniUserInfo reads settings, and mainView must be
		// inflated and set as content before any findViewById call below.
		plan = new New_plans(this);
		settings = new New_settings(this);
		res=getResources();
		mainView = getLayoutInflater().inflate(R.layout.new_main,
				(ViewGroup) findViewById(R.id.new_main_viewgroup));

		setContentView(mainView);
		mainView.setOnTouchListener(this);
		// The detector gets a new_main_gesture so flings can call clickMenuBar. It must be set
		// before the first touch reaches onTouch, which uses it.
		mGestureDetector = new GestureDetector(this,new new_main_gesture());

		iniUserInfo();
		//avatar
		file = new New_file_manage(this);
		new_main_avatarImageView = (ImageView)mainView.findViewById(R.id.new_main_info_headicon);
		// Tapping the avatar opens the image picker with crop extras; the cropped bitmap returns
		// in onActivityResult under ACTIVITY_REQUEST_IMAGE_CUT.
		new_main_avatarImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(getImageClipIntent(), ACTIVITY_REQUEST_IMAGE_CUT);
			}
		});
		
		// 字体样式设置
		Typeface fontModernLight = Typeface.createFromAsset(getAssets(),
				"fonts/light.ttf");
		monthTextView = (TextView) findViewById(R.id.new_main_study_getdate_month_textview);
		dayTextView = (TextView) findViewById(R.id.new_main_study_getdate_day_textview);
		getTextView = (TextView) findViewById(R.id.new_main_study_getstarted_big_textview);
		startedTextView = (TextView) findViewById(R.id.new_main_study_getstarted_small_textview);
		monthTextView.setTypeface(fontModernLight);
		// getToday returns the upper-case month abbreviation and the day with its suffix, for
		// example "MAY" and "21st".
		monthTextView.setText(getToday()[0]);
		dayTextView.setTypeface(fontModernLight);
		dayTextView.setText(getToday()[1]);
		getTextView.setTypeface(fontModernLight);
		startedTextView.setTypeface(fontModernLight);
		
		//主体框架
		new_main_ViewFlipper = (ViewFlipper)mainView.findViewById(R.id.new_main_viewflipper);
		// The flipper feeds touches to the gesture detector but returns false, so the views inside
		// it still receive their own touches and clicks.
		new_main_ViewFlipper.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		
		//aciton
		//study
		new_main_studyImageButton = (ImageButton)mainView.findViewById(R.id.new_main_menu_studyButton);
		new_main_studyImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickMenuBar(new_main_studyImageButton);
			}
		});
		//game
		new_main_gameImageButton = (ImageButton)mainView.findViewById(R.id.new_main_menu_gameButton);
		new_main_gameImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickMenuBar(new_main_gameImageButton);
			}
		});
		//settings
		new_main_settingsImageButton = (ImageButton)mainView.findViewById(R.id.new_main_menu_settingsButton);
		new_main_settingsImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickMenuBar(new_main_settingsImageButton);
			}
		});
		// The first call finds position 0, so it does not flip; it only sets the menu images and
		// calls iniUserInfo. adsViewFlipper is not looked up until later, so the try around
		// stopFlipping absorbs the null.
		clickMenuBar(new_main_studyImageButton);
		
		//study layout
		//get by date & get started
		new_main_study_ViewFlipper= (ViewFlipper)mainView.findViewById(R.id.new_main_study_viewflipper);
		getDateLayout = (LinearLayout)mainView.findViewById(R.id.new_main_study_getdate_layout);
		// With a saved plan, the first tap while the plan sub-page is already showing opens
		// today's task list, and then the plan sub-page is selected. With no plan, the tap is
		// forwarded to newplanButton, which opens the make-plan dialog.
		getDateLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (plan.getSavedPlans()) {
							if (new_main_get_date_start_position == 0) {
								showTodayPlanTodoList();
							} 
							clickDateStarted(0);
						}else {
							// The buttons used in these handlers are looked up further down.
							// getSavedPlans, which first triggers these clicks, runs only after
							// all of them are assigned.
							newplanButton.performClick();
						}
					}
				});
		
		getStartedLayout = (LinearLayout)mainView.findViewById(R.id.new_main_study_getstarted_layout);
		getStartedLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickDateStarted(1);
			}
		});
		adsViewFlipper = (ViewFlipper)findViewById(R.id.new_main_game_ads_viewflipper);
		newlistButton = (Button)findViewById(R.id.new_main_study_action_learnplan_layout_button);
		reviewlistButton = (Button)findViewById(R.id.new_main_study_action_reviewplan_layout_button);
		infoButton = (Button)findViewById(R.id.new_main_study_action_infoplan_layout_button);
		newplanButton = (Button)findViewById(R.id.new_main_study_action_newplan_layout_button);
		freestyleButton = (Button)findViewById(R.id.new_main_study_action_freestyle_layout_button);
		glossaryButton = (Button)findViewById(R.id.new_main_study_action_learn_layout_button);
		//button click listener
		newlistButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickStudyAction(newlistButton);
				// The two-argument form picks an unfinished learn unit on its own, and it returns
				// false only when every unit is at 100.
				if (!startIntent_LearnPlan(plan.todayLearnLists,plan.todayLearnProgress)) {
					New_ui_toast.MakeText(New_main.this, "已完成全部学习任务", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		reviewlistButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickStudyAction(reviewlistButton);
				if (!startIntent_ReviewPlan(plan.todayReviewLists,plan.todayReviewProgress)) {
					New_ui_toast.MakeText(New_main.this, "已完成全部复习任务", Toast.LENGTH_SHORT).show();
				}
			}
		});
		infoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickStudyAction(infoButton);
				plan.showPlansInfoView().show();
			}
		});
		newplanButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickStudyAction(newplanButton);
				// When a plan already exists, its date range, taken from infoButton's text, is
				// shown in a delete confirmation that is passed PLAN_SET, the code the plan
				// handler answers by opening the make-plan dialog.
				if (plan.getSavedPlans()) {
					plan.deletePlans("确认删除已有计划？\n"+infoButton.getText(), PLAN_SET).show();
				}else{
					showMakingNewPlan();
				}
			}
		});
		freestyleButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickStudyAction(freestyleButton);
				// Free-style testing sends every unit index 0 to 56 as the list, with the progress
				// list built the same way, both "|"-joined, for example "0|1|2|...|56".
				Intent intent = new Intent(New_main.this,New_test.class);
				intent.putExtra(reviewTypeName, INTENT_TYPE_FREESTYLE);
				String lists = "",progress ="";
				for (int i = 0;i < 57;i++) {
					lists += i;
					progress+=i;
					if (i<56) {
						lists += "|";
						progress += "|";
					}
				}
				intent.putExtra(reviewListName ,lists);
				intent.putExtra(reviewProgressName , progress);
				startActivity(intent);
			}
		});
		glossaryButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickStudyAction(glossaryButton);
				Intent intent = new Intent(New_main.this,New_glossary.class);
				// The glossary gets the same unit list "0|1|...|56", but its progress string is
				// all zeros: "0|0|...|0" with 57 fields.
				intent.putExtra(learnTypeName, INTENT_TYPE_FREESTYLE);
				String lists = "",progress ="";
				for (int i = 0;i < 57;i++) {
					lists += i;
					progress+="0";
					if (i<56) {
						lists += "|";
						progress += "|";
					}
				}
				intent.putExtra(learnListName ,lists);
				intent.putExtra(learnProgressName , progress);
				startActivity(intent);
			}
		});
		
		//end of study
		//settings layout
		mainView.findViewById(R.id.new_main_settings_sourcebook_imagebutton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				settings.sourceBookSelect();
			}
		});
		mainView.findViewById(R.id.new_main_settings_case_imagebutton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				settings.caseSelect();
			}
		});
		mainView.findViewById(R.id.new_main_settings_clicktimes_imagebutton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				settings.clickTimesSelect();
			}
		});
		mainView.findViewById(R.id.new_main_settings_personalinfo_imagebutton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				settings.userInfoInput();
			}
		});
		mainView.findViewById(R.id.new_main_settings_introduction_imagebutton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(New_main.this, New_firstTimeAccess.class));
			}
		});
		//end of settings
		getSavedPlans();
		// Dialogs in New_plans report back through this handler. After PLAN_MADE the plan sub-page
		// is shown and refreshed, after PLAN_DELETED the get-started sub-page is shown, and after
		// PLAN_SET the make-plan dialog opens.
		plan.handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == PLAN_MADE) {
					clickDateStarted(0);
					getSavedPlans();
				}else if (msg.what == PLAN_DELETED) {
					clickDateStarted(1);
				}else if (msg.what == PLAN_SET) {
					showMakingNewPlan();
				}
			}
		};
	}

	void iniUserInfo(){
		// This reloads settings first, so the avatar, name and statistics reflect any change. It
		// runs again on each switch to the study page and after a plan task returns.
		settings.getSettings();
		int src = 0;
		// Gender 0 picks the female placeholder avatar, and any other value picks the default one.
		if (settings.gender == 0) {
			src = R.drawable.main_info_headcache_female;
		}else {
			src = R.drawable.main_info_headcache;			
		}
		ImageView avatarImageView = (ImageView)mainView.findViewById(R.id.new_main_info_headicon);			
		avatarImageView.setImageResource(src);
		String usernameString = settings.usernameString;
		// Names longer than three characters are cut to three plus "...", so "abcdef" shows as
		// "abc...".
		if (usernameString.length()>3) {
			usernameString = usernameString.substring(0, 3)+"...";
		}
		TextView usernameTextView = (TextView)mainView.findViewById(R.id.new_main_info_name);
		usernameTextView.setText(usernameString);
		TextView totalCountTextView = (TextView)mainView.findViewById(R.id.new_main_info_totalcount);
		totalCountTextView.setText("总记忆单词"+settings.totalWordCount+"个");
		TextView correctnessTextView = (TextView)mainView.findViewById(R.id.new_main_info_correctness);
		correctnessTextView.setText("准确率为"+settings.correctnessRate+"%");
	}
	//get savedplans from database
	void getSavedPlans(){
		//if there is plans, then goto todaysplans
		if (plan.getSavedPlans()) {
			showSavedPlansInfo(plan.todayLearnLists, plan.todayLearnProgress, plan.todayReviewLists, plan.todayReviewProgress, plan.planStartDate, plan.planEndDate);
			// At start-up new_main_get_date_start_position is 0, so this click opens today's task
			// list dialog straight away and keeps the plan sub-page.
			getDateLayout.performClick();
		}else {
			//else, set new plans
			getStartedLayout.performClick();
		}
	}
	void showMakingNewPlan() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.new_plan_dialog_layout,
		        (ViewGroup) findViewById(R.id.new_plan_layout_viewgroup));
		// The inflated layout is handed to New_plans, which builds the make-plan dialog around it.
		plan.showMakePlansDialog(layout).show();
	}
	void showSavedPlansInfo(ArrayList<Integer> todayLearnPlan,ArrayList<Integer> todayLearnProgress,ArrayList<Integer> todayReviewPlan,ArrayList<Integer> todayReviewProgress,String planStartString,String planEndString){
			// Each label lists the unfinished units as 1-based numbers. For example, units [0,1,2]
			// with progress [100,50,0] give "2,3".
			String learnString = "",reviewString="";
			for (int i = 0; i < todayLearnPlan.size(); i++) {
				if (todayLearnProgress.get(i)!=100) {
					learnString += todayLearnPlan.get(i)+1;
					// When the item at index 6 is itself unfinished, "..." is added and i is set
					// to the size so the loop ends. A list with nothing unfinished becomes the
					// all-done text.
					if (i==6) {
						learnString += "...";
						i = todayLearnPlan.size();
					}else {					
						if (i<todayLearnPlan.size()-1){
							learnString +=",";
						}
					}
				}
			}
			if (learnString.equals("")) {
				learnString = "全部完成";
			}
			for (int i = 0; i < todayReviewPlan.size(); i++) {
				if (todayReviewProgress.get(i)!=100) {
					reviewString += todayReviewPlan.get(i)+1;
					if (i==6) {
						reviewString += "...";
						i = todayReviewPlan.size();
					}else {					
						if (i<todayReviewPlan.size()-1){
							reviewString +=",";
						}
					}
				}
			}
			if (reviewString.equals("")) {
				reviewString = "全部完成";
			}
			// Dates are split on "-", and the second and third fields are read as month and day. A
			// yyyy-05-21 string becomes "May 21st", because the 1-based month is turned into
			// convertMonth's 0-based index and cap is false.
			String[] planStartDate = planStartString.split("\\-");
			String[] planEndDate = planEndString.split("\\-");
			String startDate = convertMonth(Integer.parseInt(planStartDate[1])-1,false)+" "+convertDay(Integer.parseInt(planStartDate[2]));
			String endDate = convertMonth(Integer.parseInt(planEndDate[1])-1,false)+" "+convertDay(Integer.parseInt(planEndDate[2]));
			newlistButton.setText(learnString);
			reviewlistButton.setText(reviewString);
			infoButton.setText(startDate+" - "+endDate);
	}
	
	//show today plans info
	void showTodayPlanTodoList(){
		View layout = getLayoutInflater()
				.inflate(
						R.layout.new_todayplan_dialog_layout,
						(ViewGroup) findViewById(R.id.new_todayplan_layout_viewgroup));

		ListView todoListView = (ListView) layout
				.findViewById(R.id.new_todayplan_listview);
		// Each row map has four keys, which the adapter binds in order to the icon, title,
		// progress text and done-state image views of the row layout.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,getToDoListItems(),R.layout.new_todayplan_dialog_each_layout,
				new String[] { 
						"planIcon","planItem","planProgress","planImage"
				},
				new int[] { 
						R.id.planIcon,R.id.planItem,R.id.planProgress,R.id.planImage
				});
		todoListView.setAdapter(listItemAdapter);
		todoListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are learn units first and then test units, in the order getToDoListItems
				// builds them, so positions at or past the learn count index the test lists after
				// subtracting that count.
				if (position<plan.todayLearnLists.size()) {
					if (startIntent_LearnPlan(plan.todayLearnLists,plan.todayLearnProgress,position)) {
						todoPlanDialog.dismiss();
					}else {
						// The start call returns false only for a finished item, and that opens
						// the redo dialog. If the user declines there, the progress goes back to
						// 100.
						plan.todayLearnProgress.set(position, 0);
						redoPlan(ACTIVITY_REQUEST_LEARN, plan.todayLearnLists,plan.todayLearnProgress, position);
					}
				}else {
					int i = position - plan.todayLearnLists.size();
					if (startIntent_ReviewPlan(plan.todayReviewLists,plan.todayReviewProgress,i)) {
						todoPlanDialog.dismiss();
					}else {
						plan.todayReviewProgress.set(i,0);
						redoPlan(ACTIVITY_REQUEST_REVIEW,plan.todayReviewLists,plan.todayReviewProgress, i);
					}
				}
			}
		});
		
		New_ui_dialog.DialogBuilder dialog = new New_ui_dialog.DialogBuilder(this);
		dialog.setTitle("今日任务完成情况").setContentView(layout).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 关闭当前dialog
						dialog.dismiss();
					}
				});
		todoPlanDialog = dialog.create();
		todoPlanDialog.show();
	}
	
	ArrayList<HashMap<String, Object>> getToDoListItems() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;
		for (int i = 0; i < plan.todayLearnLists.size(); i++) {
			// Each row is built inside its own try. A row that throws, for example because the
			// progress list is shorter than the unit list, is left out and the loop goes on.
			try {
				map = new HashMap<String, Object>();
				map.put("planIcon", R.drawable.today_todo_learn);
				map.put("planItem", "学习单元"+(plan.todayLearnLists.get(i)+1));
				map.put("planProgress", "完成情况"+ plan.todayLearnProgress.get(i) + "%");
				map.put("planImage", getToDoResource(plan.todayLearnProgress.get(i)));
				listItem.add(map);
			} catch (Exception e) {
			}

		}
		for (int i = 0; i < plan.todayReviewLists.size(); i++) {
			try {
				map = new HashMap<String, Object>();
				map.put("planIcon", R.drawable.today_todo_review);
				map.put("planItem","复习单元"+(plan.todayReviewLists.get(i) + 1));
				map.put("planProgress","完成情况"+ plan.todayReviewProgress.get(i) + "%");
				map.put("planImage",getToDoResource(plan.todayReviewProgress.get(i)));
				listItem.add(map);
			} catch (Exception e) {
			}
		}
		return listItem;
	}
	int getToDoResource(int done_or_not){
		// Progress 100 counts as done and shows the turned-on image; any other value shows the
		// turned-off one.
		return (done_or_not == 100 ? R.drawable.setting_button_turnon : R.drawable.setting_button_turnoff);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The plan is reloaded from storage first, so the lists passed below carry the progress
		// saved by the task that just returned.
		plan.getSavedPlans();
		if (requestCode == ACTIVITY_REQUEST_LEARN) {
			// Only a resultCode equal to INTENT_TYPE_PLAN (0) reopens the task list and refreshes
			// the user info and plan labels.
			if (resultCode == INTENT_TYPE_PLAN) {
				showTodayPlanTodoList();
				iniUserInfo();
				showSavedPlansInfo(plan.todayLearnLists, plan.todayLearnProgress, plan.todayReviewLists, plan.todayReviewProgress, plan.planStartDate, plan.planEndDate);
			}
		}else if (requestCode == ACTIVITY_REQUEST_REVIEW) {
			if (resultCode == INTENT_TYPE_PLAN) {
				showTodayPlanTodoList();
				iniUserInfo();
				showSavedPlansInfo(plan.todayLearnLists, plan.todayLearnProgress, plan.todayReviewLists, plan.todayReviewProgress, plan.planStartDate, plan.planEndDate);
			}
		}else if (requestCode == ACTIVITY_REQUEST_IMAGE_SELECT) {
			final Uri imageFileUri = data.getData(); 
			
			// The target box is the full screen width and half the screen height.
			final int dw = getWindowManager().getDefaultDisplay().getWidth();
			final int dh = getWindowManager().getDefaultDisplay().getHeight()/2;

			try{
			BitmapFactory.Options factory = new BitmapFactory.Options();
			// The first decode reads only the image size into factory.outWidth and outHeight, and
			// it returns no bitmap.
			factory.inJustDecodeBounds = true;
	//only the bounds are decoded here, to compute the sample size
			BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageFileUri), null, factory);

			// Example: a 2000x3000 image on a 480x800 screen gives dh 400, hRatio ceil(3000/400)=8
			// and wRatio ceil(2000/480)=5, so inSampleSize becomes 8.
			int hRatio = (int) Math.ceil(factory.outHeight/(float)dh);
			int wRatio = (int) Math.ceil(factory.outWidth/(float)dw);
			System.out.println("hRatio:"+hRatio+"  wRatio:"+wRatio);
			// The sample size is set only when the image is larger than the box in at least one
			// direction, and the larger ratio wins so the result fits both ways.
			if(hRatio>1 || wRatio>1){

			if(hRatio>wRatio){

			factory.inSampleSize = hRatio;

			}else{
			factory.inSampleSize = wRatio;
			}   
			}
			factory.inJustDecodeBounds = false;
			// A second stream is opened because the first decode used up the first one; any
			// failure here is caught and leaves the avatar as it was.
			Bitmap bmp = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageFileUri), null, factory);
			new_main_avatarImageView.setImageBitmap(bmp);
			}catch (Exception e){    
			}  
			
		}else if (requestCode==ACTIVITY_REQUEST_IMAGE_CUT&&resultCode==RESULT_OK) {   
			// Because of the return-data extra, the cropped bitmap arrives in the result Intent's
			// "data" extra. It is shown and also saved through file under the name "myAvartar".
			Bitmap photoImage=data.getParcelableExtra("data");
			new_main_avatarImageView.setImageBitmap(photoImage);
			file.saveImage(photoImage, "myAvartar");
		}
	}
	public static Intent getImageClipIntent() {
		// The crop extras ask for a square 1:1 crop scaled to 197x197 pixels and returned inside
		// the result Intent, not written to a file.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
	    intent.setType("image/*");// 开启Pictures画面Type设定为image
	    intent.putExtra("crop", "true");  
	    intent.putExtra("aspectX", 1);  
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("outputX", 197);  
	    intent.putExtra("outputY", 197); 
	    intent.putExtra("return-data", true);
		return intent; 
	    
	    } 
	//Intent start to route
	boolean startIntent_LearnPlan(ArrayList<Integer> todayLearnLists,ArrayList<Integer> todayLearnProgress,int selectItem){
		if (todayLearnProgress.get(selectItem)!=100) {
			Intent intent = new Intent(New_main.this,New_glossary.class);
			intent.putExtra(learnTypeName,INTENT_TYPE_PLAN);
			String lists = "",progress ="";
			// The whole list travels with the chosen index. For example, units [3,7] with progress
			// [0,40] are sent as "3|7" and "0|40".
			for (int i = 0;i < todayLearnLists.size();i++) {
				lists += todayLearnLists.get(i);
				progress+=todayLearnProgress.get(i);
				if (i<todayLearnLists.size()-1) {
					lists += "|";
					progress += "|";
				}
			}
			intent.putExtra(learnListName ,lists);
			intent.putExtra(learnProgressName , progress);
			intent.putExtra(learnTodoItemName,selectItem);
			startActivityForResult(intent, ACTIVITY_REQUEST_LEARN);
			return true;
		}else {
			return false;
		}
	}
	/**
	 * The scan has no break, so it keeps the last unfinished index: progress [100,30,0] selects 2.
	 * A return of -1 means all are done, and false is returned.
	 */
	boolean startIntent_LearnPlan(ArrayList<Integer> todayLearnLists,ArrayList<Integer> todayLearnProgress){
		int selectItem = -1;
		for (int i = 0;i < todayLearnLists.size();i++) {
			if (todayLearnProgress.get(i)!=100) {
				selectItem = i;
			}
		}
		if (selectItem == -1) {
			return false;
		}else {
			return startIntent_LearnPlan(todayLearnLists,todayLearnProgress,selectItem);
		}
	}
	/**
	 * This mirrors the learn launcher but starts New_test with the test-side extra keys and
	 * request code ACTIVITY_REQUEST_REVIEW.
	 */
	boolean startIntent_ReviewPlan(ArrayList<Integer> todayReviewPlan,ArrayList<Integer> todayReviewProgress,int selectItem){
		if (todayReviewProgress.get(selectItem)!=100) {
			Intent intent = new Intent(New_main.this,New_test.class);
			intent.putExtra(reviewTypeName, INTENT_TYPE_PLAN);
			String lists = "",progress ="";				
			for (int i = 0;i < todayReviewPlan.size();i++) {
				lists += todayReviewPlan.get(i);
				progress+=todayReviewProgress.get(i);
				if (i<todayReviewPlan.size()-1) {
					lists += "|";
					progress += "|";
				}
			}
			intent.putExtra(reviewListName ,lists);
			intent.putExtra(reviewProgressName , progress);
			intent.putExtra(reviewTodoItemName,selectItem);
			startActivityForResult(intent,ACTIVITY_REQUEST_REVIEW);
			return true;
		}else {
			return false;
		}
	}
	boolean startIntent_ReviewPlan(ArrayList<Integer> todayReviewPlan,ArrayList<Integer> todayReviewProgress){
		int selectItem = -1;
		// This scan stops at the first unfinished item, so progress [100,30,0] selects index 1.
		for (int i = 0;i < todayReviewPlan.size();i++) {
			if (todayReviewProgress.get(i)!=100) {
				selectItem = i;
				break;
			}
		}
		if (selectItem == -1) {
			return false;
		}else {
			return startIntent_ReviewPlan(todayReviewPlan,todayReviewProgress,selectItem);
		}
	}
	//remake plan
	void redoPlan(final int type,final ArrayList<Integer> Lists,final ArrayList<Integer> Progress,final int selectItem){
		New_ui_dialog.DialogBuilder myDialogBuilder = new New_ui_dialog.DialogBuilder(this);
		myDialogBuilder.setTitle("已完成此任务！是否重做？").setPositiveButton("是的", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Progress must be set to 0 before the start call, which refuses items at 100.
				// Both dialogs are then closed.
				Progress.set(selectItem, 0);
				if (type == ACTIVITY_REQUEST_LEARN) {
					startIntent_LearnPlan(Lists, Progress, selectItem);
				}else if (type == ACTIVITY_REQUEST_REVIEW) {
					startIntent_ReviewPlan(Lists, Progress, selectItem);
				}
				dialog.dismiss();
				todoPlanDialog.dismiss();
			}
		}).setNegativeButton("不了", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// not redone: the task stays finished
				Progress.set(selectItem, 100);
				dialog.dismiss();
			}
		});
		myDialogBuilder.create().show();
	}
	
	//new layout method
	void clickMenuBar(ImageButton ib){
		// All of this is skipped while the main flipper reports it is flipping. Each branch moves
		// from the stored position to the target one, either one page at a time or two pages at a
		// time.
		if (!new_main_ViewFlipper.isFlipping()) {
			if (ib == new_main_studyImageButton) {
				// From the game page one showPrevious is enough. From settings two are needed: the
				// first uses the hide in-animation so the game page is passed through without
				// being shown, and the second slides study in.
				int diff = new_main_menu_position - 0;
				if (diff == 1) {
					new_main_ViewFlipper.setInAnimation(getApplicationContext(),R.anim.push_right_in);
					new_main_ViewFlipper.setOutAnimation(getApplicationContext(),R.anim.push_right_out);
					new_main_ViewFlipper.showPrevious();
				}else if (diff == 2) {
					new_main_ViewFlipper.setInAnimation(getApplicationContext(),R.anim.hide);
					new_main_ViewFlipper.setOutAnimation(getApplicationContext(),R.anim.push_right_out);
					new_main_ViewFlipper.showPrevious();
					new_main_ViewFlipper.setInAnimation(getApplicationContext(),R.anim.push_right_in);
					new_main_ViewFlipper.setOutAnimation(getApplicationContext(),R.anim.hide);
					new_main_ViewFlipper.showPrevious();
				}
				new_main_menu_position = 0;
				new_main_menu_study_tof = true;
				new_main_menu_game_tof = false;
				new_main_menu_settings_tof = false;
				// Leaving the game page stops the rotating ads. The try covers the first call from
				// iniControls, made before adsViewFlipper is assigned.
				try {
					adsViewFlipper.stopFlipping();
				} catch (Exception e) {
				}
				iniUserInfo();
			}else if (ib == new_main_gameImageButton) {
				// diff > 0 means the current page is settings, so one step back; diff < 0 means
				// study, so one step forward; 0 means already on the game page, so there is no
				// flip.
				int diff = new_main_menu_position - 1;
				if (diff>0) {
					new_main_ViewFlipper.setInAnimation(getApplicationContext(),R.anim.push_right_in);
					new_main_ViewFlipper.setOutAnimation(getApplicationContext(),R.anim.push_right_out);
					new_main_ViewFlipper.showPrevious();			
				}else if (diff<0) {
					new_main_ViewFlipper.setInAnimation(getApplicationContext(),R.anim.push_left_in);
					new_main_ViewFlipper.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
					new_main_ViewFlipper.showNext();
				}
				new_main_menu_position = 1;
				new_main_menu_study_tof = false;
				new_main_menu_game_tof = true;
				new_main_menu_settings_tof = false;
				// The ads rotate with fade animations every 3000 ms, but only while the game page
				// is shown.
				adsViewFlipper.setInAnimation(getApplicationContext(),R.anim.fade_in);
				adsViewFlipper.setOutAnimation(getApplicationContext(),R.anim.fade_out);
				adsViewFlipper.setFlipInterval(3000);
				adsViewFlipper.startFlipping();
			}else if (ib == new_main_settingsImageButton) {
				// This is the forward twin of the study branch: one showNext from the game page,
				// or two from study with the middle page hidden.
				int diff = 2 - new_main_menu_position;
				if (diff == 1) {
					new_main_ViewFlipper.setInAnimation(getApplicationContext(),R.anim.push_left_in);
					new_main_ViewFlipper.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
					new_main_ViewFlipper.showNext();
				}else if (diff == 2) {
					new_main_ViewFlipper.setInAnimation(getApplicationContext(),R.anim.hide);
					new_main_ViewFlipper.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
					new_main_ViewFlipper.showNext();
					new_main_ViewFlipper.setInAnimation(getApplicationContext(),R.anim.push_left_in);
					new_main_ViewFlipper.setOutAnimation(getApplicationContext(),R.anim.hide);
					new_main_ViewFlipper.showNext();
				}
				new_main_menu_position = 2;
				new_main_menu_study_tof = false;
				new_main_menu_game_tof = false;
				new_main_menu_settings_tof = true;
				try {
					adsViewFlipper.stopFlipping();
				} catch (Exception e) {
				}
			}
			// Each menu button gets its "on" image when its page is active, or its selector when
			// it is not.
			if (new_main_menu_study_tof) {
				new_main_studyImageButton.setImageResource(R.drawable.main_menu_studybutton_on);
			}else {
				new_main_studyImageButton.setImageResource(R.drawable.main_menu_study_selector);
			}
			if (new_main_menu_game_tof) {
				new_main_gameImageButton.setImageResource(R.drawable.main_menu_gamebutton_on);
			}else {
				new_main_gameImageButton.setImageResource(R.drawable.main_menu_game_selector);
			}
			if (new_main_menu_settings_tof) {
				new_main_settingsImageButton.setImageResource(R.drawable.main_menu_settingsbutton_on);
			}else {
				new_main_settingsImageButton.setImageResource(R.drawable.main_menu_settings_selector);
			}
		}
	}
	/**
	 * Only when the requested sub-page differs from the stored one does the study flipper move by
	 * one showNext; the backgrounds are set in every case.
	 */
	void clickDateStarted(int id){
		if (new_main_get_date_start_position!=id) {
			new_main_study_ViewFlipper.showNext();
		}
		if (id==0) {
			getDateLayout.setBackgroundResource(R.drawable.main_menu_getdate_on);
			getStartedLayout.setBackgroundResource(R.drawable.main_menu_study_getstarted_selector);
			new_main_get_date_start_position = 0;
		}else if (id==1) {
			getDateLayout.setBackgroundResource(R.drawable.main_menu_study_getdate_selector);
			getStartedLayout.setBackgroundResource(R.drawable.main_menu_getstarted_on);
			new_main_get_date_start_position = 1;
		}
	}
	void clickStudyAction(Button button){
		// The chosen button must belong to the sub-page now showing. A button from the other
		// sub-page makes the method return without changing any image.
		if (new_main_get_date_start_position==0) {
			if (button == newlistButton) {
				new_main_study_action1_position = 0;
			}else if (button == reviewlistButton) {
				new_main_study_action1_position = 1;
			}else if (button == infoButton) {
				new_main_study_action1_position = 2;
			}else {
				return;
			}
			// The icons are looked up on every call, and the chosen row gets the "on" icon and
			// action background while the other two get their off or selector images.
			ImageButton learnplanImageButton = (ImageButton)findViewById(R.id.new_main_study_action_learnplan_layout_imagebutton);
			ImageButton reviewplanImageButton = (ImageButton)findViewById(R.id.new_main_study_action_reviewplan_layout_imagebutton);
			ImageButton infoplanImageButton = (ImageButton)findViewById(R.id.new_main_study_action_infoplan_layout_imagebutton);
			if (new_main_study_action1_position == 0) {
				learnplanImageButton.setImageResource(R.drawable.main_menu_learn_on);
				reviewplanImageButton.setImageResource(R.drawable.main_menu_review_off);
				infoplanImageButton.setImageResource(R.drawable.main_menu_info_off);

				newlistButton.setBackgroundResource(R.drawable.main_menu_action_on);
				reviewlistButton.setBackgroundResource(R.drawable.main_menu_study_action_selector);
				infoButton.setBackgroundResource(R.drawable.main_menu_study_action_selector);
			}else if (new_main_study_action1_position == 1) {
				learnplanImageButton.setImageResource(R.drawable.main_menu_learn_off);
				reviewplanImageButton.setImageResource(R.drawable.main_menu_review_on);
				infoplanImageButton.setImageResource(R.drawable.main_menu_info_off);

				newlistButton.setBackgroundResource(R.drawable.main_menu_study_action_selector);
				reviewlistButton.setBackgroundResource(R.drawable.main_menu_action_on);
				infoButton.setBackgroundResource(R.drawable.main_menu_study_action_selector);
			}else if (new_main_study_action1_position == 2) {
				learnplanImageButton.setImageResource(R.drawable.main_menu_learn_off);
				reviewplanImageButton.setImageResource(R.drawable.main_menu_review_off);
				infoplanImageButton.setImageResource(R.drawable.main_menu_info_on);

				newlistButton.setBackgroundResource(R.drawable.main_menu_study_action_selector);
				reviewlistButton.setBackgroundResource(R.drawable.main_menu_study_action_selector);
				infoButton.setBackgroundResource(R.drawable.main_menu_action_on);
			}
		}else if(new_main_get_date_start_position==1){
			// This is the get-started sub-page's set: new plan, free style and glossary, indexed 0
			// to 2 in new_main_study_action2_position.
			if (button == newplanButton) {
				new_main_study_action2_position = 0;
			}else if (button == freestyleButton) {
				new_main_study_action2_position = 1;
			}else if (button == glossaryButton) {
				new_main_study_action2_position = 2;
			}else {
				return;
			}
			ImageButton newplanImageButton = (ImageButton)findViewById(R.id.new_main_study_action_newplan_layout_imagebutton);
			ImageButton freestyleImageButton = (ImageButton)findViewById(R.id.new_main_study_action_freestyle_layout_imagebutton);
			ImageButton glossaryImageButton = (ImageButton)findViewById(R.id.new_main_study_action_learn_layout_imagebutton);
			if (new_main_study_action2_position == 0) {
				newplanImageButton.setImageResource(R.drawable.main_menu_newplan_on);
				freestyleImageButton.setImageResource(R.drawable.main_menu_freestyle_off);
				glossaryImageButton.setImageResource(R.drawable.main_menu_learn_off);

				newplanButton.setBackgroundResource(R.drawable.main_menu_action_on);
				freestyleButton.setBackgroundResource(R.drawable.main_menu_study_action_selector);
				glossaryButton.setBackgroundResource(R.drawable.main_menu_study_action_selector);
			}else if (new_main_study_action2_position == 1) {
				newplanImageButton.setImageResource(R.drawable.main_menu_newplan_off);
				freestyleImageButton.setImageResource(R.drawable.main_menu_freestyle_on);
				glossaryImageButton.setImageResource(R.drawable.main_menu_learn_off);

				newplanButton.setBackgroundResource(R.drawable.main_menu_study_action_selector);
				freestyleButton.setBackgroundResource(R.drawable.main_menu_action_on);
				glossaryButton.setBackgroundResource(R.drawable.main_menu_study_action_selector);
			}else if (new_main_study_action2_position == 2) {
				newplanImageButton.setImageResource(R.drawable.main_menu_newplan_off);
				freestyleImageButton.setImageResource(R.drawable.main_menu_freestyle_off);
				glossaryImageButton.setImageResource(R.drawable.main_menu_learn_on);

				newplanButton.setBackgroundResource(R.drawable.main_menu_study_action_selector);
				freestyleButton.setBackgroundResource(R.drawable.main_menu_study_action_selector);
				glossaryButton.setBackgroundResource(R.drawable.main_menu_action_on);
			}
		}
	}
	String[] getToday(){
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is 0-based, which matches convertMonth's index directly; Calendar.DATE is
		// the day of the month, from 1.
		int month = now.get(Calendar.MONTH);
		int day = now.get(Calendar.DATE);
		return new String[] {convertMonth(month,true),convertDay(day)};
	}
	/**
	 * The index is 0-based (0 is "Jan"). Any value outside 0 to 11 returns an empty string, and
	 * cap makes the result upper-case.
	 */
	String convertMonth(int month,boolean cap){
		String monthString="";
		switch (month) {
		case 0:
			monthString = "Jan";
			break;
		case 1:
			monthString = "Feb";
			break;	
		case 2:
			monthString = "Mar";
			break;	
		case 3:
			monthString = "Apr";
			break;	
		case 4:
			monthString = "May";
			break;	
		case 5:
			monthString = "Jun";
			break;	
		case 6:
			monthString = "Jul";
			break;	
		case 7:
			monthString = "Aug";
			break;
		case 8:
			monthString = "Sep";
			break;	
		case 9:
			monthString = "Oct";
			break;	
		case 10:
			monthString = "Nov";
			break;	
		case 11:
			monthString = "Dec";
			break;			
		}
		if (cap) {
			monthString = monthString.toUpperCase();
		}
		return monthString;
	}
	String convertDay(int day){
		String dayString="";
		// Only 1, 21 and 31 get "st", 2 and 22 get "nd", and 3 and 23 get "rd"; every other day,
		// including 11, 12 and 13, gets "th". For example 22 gives "22nd".
		if (day == 1||day==21||day==31) {
			dayString = String.valueOf(day)+"st";
		}else if(day == 2||day==22){
			dayString = String.valueOf(day)+"nd";
		}else if(day == 3||day==23){
			dayString = String.valueOf(day)+"rd";
		}else {
			dayString = String.valueOf(day)+"th";
		}
		return dayString;
	}

	/**
	 * Only flings do anything here. The other callbacks return false or do nothing, so taps and
	 * scrolls are left to the views.
	 */
	class new_main_gesture extends SimpleOnGestureListener{
		/**
		 * This is the minimum horizontal travel in pixels between the down and up events for a
		 * fling to change page.
		 */
		private static final float FLING_MIN_DISTANCE = 120;
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A finger moving left by more than 120 px goes one page forward (study to game, game
			// to settings), and moving right goes one page back. A shorter move returns false and
			// is not consumed.
			if (e1.getX()-e2.getX()>FLING_MIN_DISTANCE) {
				if (new_main_menu_study_tof) {
					clickMenuBar(new_main_gameImageButton);
				}else if (new_main_menu_game_tof) {
					clickMenuBar(new_main_settingsImageButton);
				}
			}else if (e2.getX()-e1.getX()>FLING_MIN_DISTANCE) {
				if (new_main_menu_settings_tof) {
					clickMenuBar(new_main_gameImageButton);
				}else if (new_main_menu_game_tof) {
					clickMenuBar(new_main_studyImageButton);
				}
			}else {
				return false;
			}
			return true;
		}
		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector result is returned, so mainView consumes the events that the gesture
		// listener claims, including every down event.
		return mGestureDetector.onTouchEvent(event);
	}
	/**
	 * This is created in iniControls and used by both onTouch and the flipper's touch listener; a
	 * touch that arrives before iniControls would find it null.
	 */
	private GestureDetector mGestureDetector;
}
