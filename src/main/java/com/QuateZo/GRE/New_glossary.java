/*
 * Shows a study unit's words one per page in a horizontal paging layout, and keeps a page position
 * and percent for each unit. Intent extras give the unit list, each unit's progress and the
 * starting index. checkloadLearn hands getVocabs a myHandler, and loadLearn runs generateGlossary
 * on a worker thread; messages on that handler then drive the screen: 3 rebuilds the pages and 5
 * slides to the page saved in getVocabs.vocabs_is. Touches and auto-play ticks go through
 * loadMore, which records the current page and appends pages ahead of the reader, ending with a
 * view for next unit, redo or exit. Leaving the screen saves the page and, in a plan, writes the
 * progress string to the database.
 */
package com.QuateZo.GRE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.gfan.sdk.statitistics.GFAgent;

import java.util.Timer;
import java.util.TimerTask;

public class New_glossary extends Activity {
	/**
	 * Read from New_main.settings when this activity is made, so a book chosen in the settings is
	 * used from the next opening on.
	 */
	private String bookSource
			= New_main.settings.sourceBookString;
	int maxHeight;

	ScrollView new_glossaryScrollView;

	ViewAnimator new_glossary_viewanimator;
	Button new_glossary_scrollview_blockButton;
	LinearLayout new_glossary_searchLayout;
	AutoCompleteTextView new_glossary_search_textview;
	/**
	 * Made on the main thread in checkloadLearn and given to getVocabs, so its messages are
	 * handled on the UI thread; initialGlossary also posts message 5 through it.
	 */
	myHandler handler;
	/**
	 * A new handler is made each time auto-play starts; the timer thread posts message 4 to it.
	 */
	myHandler autoPlayHandler; 
	New_get_learn_vocabs getVocabs;

	private GestureDetector mGestureDetector;
	PopupWindow popupWindow;
	View popupWindowView;
	ImageButton new_glossary_popupImageButton;
	ImageButton new_glossary_autoplay_ImageButton;
	Spinner new_glossary_popupSpinner;
	Dialog loadingDialog1;
	Dialog loadingDialog2;
	int lastPosition_i;
 
	VelocityTracker mVelocityTracker;
	int event1X, event2X;
	New_scroll_layout scrollPage;
	int selectedSpinnerItem;
	/**
	 * Unit numbers counted from 0; learnProgresses holds each unit's percent at the same index.
	 */
	int[] learnLists;
	int[] learnProgresses;
	int learnType;
	/**
	 * Page that message 5 scrolls to after a rebuild.
	 */
	int iniPage;

	/**
	 * Seconds counted by the timer thread since the last page turn; reset on each turn and each
	 * start.
	 */
	int tickSeconds = 0;
	/**
	 * Seconds per page in auto-play, loaded from and saved to the AUTOPLAYTIMER preferences, 4
	 * when nothing is stored.
	 */
	int autoPlayTickMax = 4;
	/**
	 * Set once the settings dialog is confirmed, so later starts in this activity skip the dialog.
	 */
	boolean autoPlayShowSetting_tof = false;
	boolean autoPlay_tof = false;
	boolean new_glossary_block_tof = true;
	boolean search_show_tof = false;
	Timer autoPlayTimer;
	/**
	 * Lets loadGlossary add the end view at most once; refreshVocabs clears it whenever a unit's
	 * pages are rebuilt.
	 */
	boolean addEndView_tof = false;
	Thread thread;
	ViewFlipper new_glossary_mainViewFlipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GFAgent.setReportUncaughtExceptions(true);
		// Must run first: learnType, learnLists and selectedSpinnerItem are read below.
		getIntentExtras();
		LayoutInflater inflater = getLayoutInflater();
		View new_glossaryView = inflater.inflate(R.layout.new_glossary,
				(ViewGroup) findViewById(R.id.new_glossary_viewgroup));
		setContentView(new_glossaryView);

		New_ui_dialog.DialogBuilder myDialogBuilder_h1 = new New_ui_dialog.DialogBuilder(this);
		myDialogBuilder_h1.setTitle("读取词库中...");
		loadingDialog1 = myDialogBuilder_h1.create();
		// Stays up until message 2 or 3 dismisses it.
		loadingDialog1.show();

		New_ui_dialog.DialogBuilder myDialogBuilder_h2 = new New_ui_dialog.DialogBuilder(this);
		myDialogBuilder_h2.setTitle("读取完毕，正在加载...");
		loadingDialog2 = myDialogBuilder_h2.create();

		mGestureDetector = new GestureDetector(this, new new_glossary_gesture());

		ImageButton new_glossary_popupImageButton = (ImageButton) new_glossaryView
				.findViewById(R.id.new_glossary_popup_imagebutton);
		new_glossary_popupImageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				iniPopupWindow();
			}
		});

		new_glossary_autoplay_ImageButton = (ImageButton) new_glossaryView
				.findViewById(R.id.new_glossary_play_imagebutton);
		new_glossary_autoplay_ImageButton
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The flag is set after autoPlay_start returns, because the settings
						// dialog does not block; its cancel button clears the flag again later.
						if (!autoPlay_tof) {
							autoPlay_start();
							autoPlay_tof = true;
						} else {
							autoPlay_stop();
							autoPlay_tof = false;
						}
					}
				});

		scrollPage = (New_scroll_layout) new_glossaryView
				.findViewById(R.id.new_glossary_scroll_layout);
		// Returns false so the paging layout still receives the touch; on lift, any auto-play
		// stops and more pages are added if the reader is near the end.
		scrollPage.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (autoPlay_tof)
						autoPlay_stop();
					loadMore();
				}
				return false;
			}
		});
		getVocabs = new New_get_learn_vocabs(this, learnType);
		// Gives getVocabs its handler before loadLearn starts generating.
		checkloadLearn();
		loadLearn(bookSource, learnLists[selectedSpinnerItem]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GFAgent.onResume(New_glossary.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving runs on pause, stop and destroy alike, so the page and progress are stored at the
		// first of these that runs.
		getVocabs.saveLearnInfo();
		saveProgress();
		GFAgent.onPause(New_glossary.this);

	}

	@Override
	protected void onDestroy() {
		getVocabs.saveLearnInfo();
		saveProgress();
		// auto-play ends with the screen
		autoPlay_stop();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		getVocabs.saveLearnInfo();
		saveProgress();
		super.onStop();
	}

	/**
	 * Back records the current page as the unit's position before saving and closing; any other
	 * key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getVocabs.vocabs_is[selectedSpinnerItem] = scrollPage
					.getCurScreen();
			getVocabs.saveLearnInfo();
			saveProgress();
			finish();
			result = true;
		}
		return result;
	}

	void getIntentExtras() {
		Intent intent = getIntent();
		learnType = intent.getIntExtra(New_main.learnTypeName, -1);
		String string_learnList = intent
				.getStringExtra(New_main.learnListName);
		String string_learnProgress = intent
				.getStringExtra(New_main.learnProgressName);

		// Both lists are separated by '|': "3|4|" gives {"3","4"}, since split drops trailing
		// empty parts, which is the form saveProgress writes. The progress string needs at least
		// as many entries as the unit list.
		String[] tempStrings = string_learnList.split("\\|");
		String[] tempProgress = string_learnProgress.split("\\|");
		learnLists = new int[tempStrings.length];
		learnProgresses = new int[tempStrings.length];
		for (int i = 0; i < tempStrings.length; i++) {
			learnLists[i] = Integer.parseInt(tempStrings[i]);
			learnProgresses[i] = Integer.parseInt(tempProgress[i]);
		}
		// Index into the parsed lists, 0 when the extra is missing.
		selectedSpinnerItem = intent.getIntExtra(New_main.learnTodoItemName, 0);
	}

	void saveProgress() {
		// Outside a plan nothing is written and no result is set.
		if (learnType == New_main.INTENT_TYPE_PLAN) {
			setProgress(getVocabs.word_count,
					getVocabs.vocabs_is[selectedSpinnerItem],
					selectedSpinnerItem);
			// Joins every percent with a trailing '|', e.g. {100, 25} gives "100|25|".
			String progressString = "";
			for (int i = 0; i < learnProgresses.length; i++) {
				progressString = progressString + learnProgresses[i] + "|";
			}
			New_db_helper db = new New_db_helper(this);
			db.updatePlansProgress(New_main.ACTIVITY_REQUEST_LEARN,
					New_main.PlanTodayString, progressString);
			Intent intent = new Intent(this, New_main.class);
			// learnType is passed back as the result code.
			setResult(learnType, intent);
		}
	}

	void loadLearn(final String book, final int list) {
		thread = new Thread() {
			public void run() {
				// Gives the worker thread a Looper, so a Handler can be created on it while
				// generating.
				Looper.prepare();
				getVocabs.generateGlossary(book, list, selectedSpinnerItem,
						learnLists.length);
			}
		};
		thread.start();
		// Waits only as long as the unit takes to load, so the pages and progress are in place
		// before the screen can pause.
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	void checkloadLearn() {
		getVocabs.handler = new myHandler(this);
	}

	void iniPopupWindow() {
		LayoutInflater inflater = getLayoutInflater();
		popupWindowView = inflater.inflate(R.layout.new_popup_layout,
				(ViewGroup) findViewById(R.id.new_popup_viewgroup));
		// A background drawable is set so the focusable popup can be closed by touching outside it
		// or pressing back.
		popupWindow = new PopupWindow(popupWindowView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popupWindow.showAtLocation((View) findViewById(R.id.new_glossary_viewgroup),
				Gravity.BOTTOM, 0, 0);

		ImageButton new_glossary_popdownButton = (ImageButton) popupWindowView
				.findViewById(R.id.new_popdown_imagebutton);
		new_glossary_popdownButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Labels show each unit's number plus one, so learnLists {0, 4} gives labels ending in 1
		// and 5.
		final String[] spinnerItems = new String[learnLists.length];
		for (int i = 0; i < spinnerItems.length; i++) {
			spinnerItems[i] = "单元" + (learnLists[i] + 1);
		}
		new_glossary_popupSpinner = (Spinner) popupWindowView
				.findViewById(R.id.new_popupwindow_spinner);
		// This button shows the chosen label and opens the spinner's list when tapped.
		final Button fakeButton = (Button) popupWindowView
				.findViewById(R.id.new_popupwindow_fake_spinner_button);
		Button new_glossary_getList = (Button) popupWindowView
				.findViewById(R.id.new_popupwindow_getlist_button);

		ArrayAdapter<String> spinnerListItems = new ArrayAdapter<String>(
				getApplicationContext(),
				android.R.layout.simple_spinner_item, spinnerItems);
		spinnerListItems
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		new_glossary_popupSpinner.setAdapter(spinnerListItems);
		try {
			new_glossary_popupSpinner.setSelection(selectedSpinnerItem);
		} catch (Exception e) {
		}
		fakeButton.setText(spinnerItems[selectedSpinnerItem]);

		fakeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v1) {
				new_glossary_popupSpinner.performClick();
			}
		});

		new_glossary_getList.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The spinner is read only when this button is pressed; picking an item alone
				// loads nothing.
				selectedSpinnerItem = new_glossary_popupSpinner
						.getSelectedItemPosition();
				fakeButton.setText(spinnerItems[selectedSpinnerItem]);
				loadLearn(bookSource, learnLists[selectedSpinnerItem]);
				popupWindow.dismiss();
			}
		});
	}

	public void loadMore() {
		int current_i = scrollPage.getCurScreen();
		int childCount = scrollPage.getChildCount();
		getVocabs.vocabs_is[selectedSpinnerItem] = current_i;
		// Loads more once the reader is within the last two pages: with 20 pages, screen 18 > 17
		// appends pages 20 to 39.
		if (current_i > (childCount - 3)) {
			loadGlossary(getApplicationContext(), childCount);
		}
	}

	public void loadGlossary(Context context, int childCount) {
		// One page per word, so word_count is also the page count.
		int pageNo = getVocabs.word_count;
		// Appends at most 20 pages, starting at index childCount.
		for (int i = childCount; i < childCount + 20; i++) {
			if (i < pageNo) {
				GridView gridView = new GridView(context);
				gridView.setAdapter(new New_glossary_adapter(context,
						getVocabs.glossaryLists, i));
				scrollPage.addView(gridView);
			} else {
				// When the words run out, the end view is added at most once per unit's pages and
				// the loop stops.
				if (!addEndView_tof) {
					LayoutInflater inflater = getLayoutInflater();
					View endView = inflater
							.inflate(R.layout.new_glossary_end_layout,
									(ViewGroup) findViewById(R.id.new_glossary_end_viewgroup));
					Button new_glossary_end_next_button = (Button) endView
							.findViewById(R.id.new_glossary_end_next_button);
					new_glossary_end_next_button
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									getVocabs.vocabs_is[selectedSpinnerItem] = scrollPage
											.getCurScreen();
									getVocabs.saveLearnInfo();
									// saveProgress sets this unit's progress only in a plan, and nextList
									// needs it in freestyle too
									setProgress(getVocabs.word_count,
											getVocabs.vocabs_is[selectedSpinnerItem],
											selectedSpinnerItem);
									saveProgress();
									nextList();
								}
							});

					Button new_glossary_end_redo_button = (Button) endView
							.findViewById(R.id.new_glossary_end_redo_button);
					new_glossary_end_redo_button
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Jumps to screen 5, then slides back to the first page.
									scrollPage.setToScreen(5);
									scrollPage.snapToScreen(0);
								}
							});

					Button new_glossary_end_exit_button = (Button) endView
							.findViewById(R.id.new_glossary_end_exit_button);
					new_glossary_end_exit_button
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									getVocabs.vocabs_is[selectedSpinnerItem] = scrollPage
											.getCurScreen();
									getVocabs.saveLearnInfo();
									saveProgress();
									finish();
								}
							});
					scrollPage.addView(endView);
					addEndView_tof = true;
				}
				// After the end view is added, later calls pass a childCount of word_count + 1, so
				// they reach this break at once and add nothing.
				break;
			}
		}
	}

	public void initialGlossary(Context context, int page) {
		int startPoint = 0;
		int endPoint = 20;
		// Builds the pages from the first word on, as loadMore and message 5 take a page's index
		// for its word's. For page 0 to 20 it builds pages 0 to 19. For 20 < page < word_count it
		// builds pages 0 to page, e.g. page 50 gives pages 0 to 50. Either way it is capped at
		// word_count.
		if (page > endPoint && page < getVocabs.word_count) {
			endPoint = page + 1;
		}
		if (getVocabs.word_count < endPoint) {
			endPoint = getVocabs.word_count;
		}
		for (int i = startPoint; i < endPoint; i++) {
			GridView gridView = new GridView(context);
			gridView.setAdapter(new New_glossary_adapter(context,
					getVocabs.glossaryLists, i));
			scrollPage.addView(gridView);
		}
		// Message 5 is posted, not run now, so the scroll happens after this method and the
		// current message have returned.
		iniPage = page;
		Message msg = new Message();
		msg.what = 5;
		getVocabs.handler.sendMessage(msg);

	}

	void nextList() {
		// Searches from index 0, so an earlier unfinished unit comes before later ones; if every
		// unit is at 100, nothing happens.
		int selected_i = -1;
		for (int i = 0; i < learnLists.length; i++) {
			if (learnProgresses[i] != 100) {
				selected_i = i;
				break;
			}
		}
		if (selected_i == -1) {
			// do nothing;
		} else {
			selectedSpinnerItem = selected_i;
			if (selectedSpinnerItem >= learnLists.length) {
				New_ui_toast.MakeText(New_glossary.this, "恭喜你完成全部学习任务", Toast.LENGTH_LONG).show();
				finish();
			} else {
				loadLearn(bookSource, learnLists[selectedSpinnerItem]);
			}
		}
	}

	void setProgress(int totalCount, int now_count, int list_i) {
		// Integer percent: page 15 of 60 words gives 25. The end view sits at index word_count, so
		// standing on it gives 100, which nextList treats as finished. totalCount must be above
		// zero.
		int progress = now_count * 100 / totalCount;
		learnProgresses[list_i] = progress;
	}

	void autoPlay_start() {
		tickSeconds = 0;
		getAutoPlayMaxTick();
		if (!autoPlayShowSetting_tof) {
			LinearLayout linearLayout = new LinearLayout(this);
			final EditText editText = new EditText(this);
			editText.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			editText.setText("" + autoPlayTickMax);
			editText.setHint("请输入自动翻页的秒数");
			// Numeric input only, prefilled with the stored seconds.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(editText);

			New_ui_dialog.DialogBuilder dialog = new New_ui_dialog.DialogBuilder(this);
			dialog.setTitle("自动播放时间（秒）").setContentView(linearLayout)
					.setPositiveButton("开始", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// an empty field keeps the seconds last used
							try {
								autoPlayTickMax = Integer.parseInt(editText.getText()
										.toString());
							} catch (NumberFormatException e) {
							}
							autoPlayAfter_start();
							// The entered value is stored only after the timer has started, so it
							// is used on later openings.
							saveAutoPlayMaxTick();
							autoPlayShowSetting_tof = true;
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// nothing plays, so the next tap starts again
					autoPlay_tof = false;
					dialog.dismiss();
				}
			});
			dialog.create().show();
		} else {
			autoPlayAfter_start();
		}

	}

	void autoPlayAfter_start() {
		autoPlayHandler = new myHandler(this);
		autoPlayTimer = new Timer();
		// The task runs on the Timer's own thread, so it only counts and posts; the page turns in
		// message 4 on the UI thread.
		autoPlayTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				tickSeconds++;
				// With a max of 4, the task runs at 0, 1, 2 and 3 seconds, so the first turn comes
				// after about 3 seconds and later ones every 4; a max of 0 or less turns a page
				// every second.
				if (tickSeconds >= autoPlayTickMax) {
					tickSeconds = 0;
					Message msg = new Message();
					msg.what = 4;
					autoPlayHandler.sendMessage(msg);
				}
			}
		}, 0, 1000);
		new_glossary_autoplay_ImageButton
				.setImageResource(R.drawable.glossary_pause_selector);
	}

	void autoPlay_stop() {
		// the timer does not exist yet if the start dialog was cancelled
		if (autoPlayTimer != null) {
			autoPlayTimer.cancel();
		}
		// A cancelled Timer cannot be scheduled again, which is why autoPlayAfter_start always
		// makes a new one.
		autoPlay_tof = false;
		new_glossary_autoplay_ImageButton
				.setImageResource(R.drawable.glossary_play_selector);
	}

	void getAutoPlayMaxTick() {
		SharedPreferences perferences = this.getSharedPreferences(
				"AUTOPLAYTIMER", MODE_PRIVATE);
		autoPlayTickMax = perferences.getInt("autoPlayTickMax", 4);
	}

	void saveAutoPlayMaxTick() {
		SharedPreferences perferences = this.getSharedPreferences(
				"AUTOPLAYTIMER", MODE_PRIVATE);
		perferences.edit().putInt("autoPlayTickMax", autoPlayTickMax).commit();
	}

	/**
	 * Only onSingleTapUp reports its event as handled; every other callback returns false or does
	 * nothing.
	 */
	class new_glossary_gesture extends SimpleOnGestureListener {
		private static final float FLING_MIN_DISTANCE = 80;
		private static final float SCROLL_MIN_DISTANCE = 50;

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (e1.getAction() == MotionEvent.ACTION_UP) {
			}
			if (e2.getAction() == MotionEvent.ACTION_UP) {
			}
			return false;

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

	}

	// Messages: 2 = vocabulary read, 3 = vocabulary ready, 4 = auto-play tick,
	// 5 = scroll to the saved page
	class myHandler extends Handler {
		private New_glossary mContext;

		public myHandler(Context context) {
			this.mContext = (New_glossary) context;
		}

		public myHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				// Message 2 swaps the reading dialog for the loading one.
				loadingDialog2.show();
				loadingDialog1.dismiss();
			} else if (msg.what == 3) {
				refreshVocabs();
				loadingDialog1.dismiss();
				loadingDialog2.dismiss();
				try {
					// The worker thread is interrupted once the pages are built; any exception is
					// ignored.
					thread.interrupt();
				} catch (Exception e) {
				}
			} else if (msg.what == 4) {
				// On the last page, auto-play stops, yet the snap past it is still tried, with any
				// exception ignored, and loadMore may add pages.
				int curScreen = scrollPage.getCurScreen();
				if (curScreen == scrollPage.getChildCount() - 1) {
					autoPlay_stop();
				}
				try {
					scrollPage.snapToScreen(curScreen + 1);
					loadMore();
				} catch (Exception e) {
				}
			} else if (msg.what == 5) {
				// Starts one page before the target and slides to it, so the saved page appears
				// with a scroll.
				scrollPage.setToScreen(iniPage - 1);
				scrollPage.snapToScreen(iniPage);
			}
		}

		public void refreshVocabs() {
			// Clears every page and the end-view flag, then rebuilds from the unit's saved page in
			// vocabs_is.
			scrollPage.removeAllViews();
			addEndView_tof = false;
			initialGlossary(mContext, getVocabs.vocabs_is[selectedSpinnerItem]);
		}

	}

}
