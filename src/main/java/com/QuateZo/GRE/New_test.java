/*
 * Runs a four-choice vocabulary quiz over one or more review units passed in by the launching
 * intent. Each unit is loaded on a background thread through getVocabs, and questions are shown
 * once the static handler receives message 1. Taps on an option button go through
 * clickOptionButton, which commits an answer only after clickTimePreferences taps on the same
 * button. selectAndNext then scores the answer and advances question_i; at the end of a unit it
 * offers to redo the unit, move to the first unfinished one, or stop. Horizontal flings switch a
 * three-page flipper between statistics (0), questions (1) and wrong words (2), and endToProcess
 * saves the resume point and plan progress on pause, destroy, leaving and unit switches.
 */
package com.QuateZo.GRE;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.gfan.sdk.statitistics.GFAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class New_test extends Activity {
	/**
	 * Static so the loader can post to it. checkLoadTest replaces it in every onCreate and also
	 * hands the same instance to getVocabs.
	 */
	public static Handler handler;
	
	private GestureDetector mGestureDetector;
	
	ViewFlipper new_test_viewFlipper;
	ViewFlipper new_test_question_viewFlipper;
	
	TextView new_test_question_TextView;
	Button new_test_question_button1;
	Button new_test_question_button2;
	Button new_test_question_button3;
	Button new_test_question_button4;
	/**
	 * Index 0 to 3 of the option button tapped last; selectAndNext passes it to selectOptions as
	 * the chosen option.
	 */
	int new_test_question_button_i;
	
	Button new_test_question_layout2_button1;
	Button new_test_question_layout2_button2;
	Button new_test_question_layout2_button3;
	Button new_test_question_layout2_button4;
	int new_test_question_layout2_button_i;
	
	/**
	 * Read from the intent, or -1 when the extra is missing; only New_main.INTENT_TYPE_PLAN makes
	 * saveProgress write anything.
	 */
	int reviewType;
	/**
	 * Zero-based unit numbers (shown to the user plus one). reviewProgresses runs parallel to it,
	 * holding one percentage per unit.
	 */
	int[] reviewLists;
	int[] reviewProgresses;
	/**
	 * Index into reviewLists and reviewProgresses of the unit under test, not a unit number; it
	 * also doubles as the spinner position.
	 */
	int selectedSpinnerItem;
	int option_i = 0;
	
	New_get_test_vocabs getVocabs;
	
	/**
	 * These three are read from New_main.settings once, when the activity object is constructed,
	 * so a settings change shows only on the next launch.
	 */
	private String bookSource = New_main.settings.sourceBookString;
	/**
	 * Number of consecutive taps on the same option needed to commit it; 1 means a single tap
	 * answers.
	 */
	int clickTimePreferences = New_main.settings.clickTimes;
	String caseString = New_main.settings.caseString;
	
	Dialog loadingDialog;
	
	PopupWindow popupWindow;
	View popupWindowView;
	ImageButton new_test_popupImageButton;
	Spinner new_test_popupSpinner;
	
	/**
	 * Page shown by new_test_viewFlipper: 0 statistics, 1 questions, 2 wrong words. showNext moves
	 * 0 to 1 to 2, and showPrevious moves back.
	 */
	int new_test_layout_position = 1;
	
	/**
	 * Button index and consecutive tap count behind the multi-tap confirmation in
	 * clickOptionButton.
	 */
	int lastClickPosition;
	int lastClickTimes;
	
	/**
	 * Built while the activity is constructed, with the activity as context; selectOptions records
	 * every right and wrong answer through it.
	 */
	New_db_helper dbHelper = new New_db_helper(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GFAgent.setReportUncaughtExceptions(true);
		
		getIntentExtras();
		// Made once the intent has given reviewType, so that plan and freestyle tests keep their
		// own saved state.
		getVocabs = new New_get_test_vocabs(this, reviewType);

		View new_testView = getLayoutInflater().inflate(R.layout.new_test, (ViewGroup)findViewById(R.id.new_test_viewgroup));
		setContentView(new_testView);		
		
		//全局手势
		mGestureDetector = new GestureDetector(getApplicationContext(), new new_test_gesture());
		
		new_test_viewFlipper = (ViewFlipper)new_testView.findViewById(R.id.new_test_viewflipper);
		new_test_question_viewFlipper = (ViewFlipper)new_testView.findViewById(R.id.new_test_question_viewflipper);
		
		LinearLayout new_test_question_layout = (LinearLayout)new_testView.findViewById(R.id.new_test_question_layout);
		// Each plain touch listener feeds the shared detector and returns false, so the view still
		// gets the touch and a fling anywhere on the page turns it.
		new_test_question_layout.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		
		Button new_test_information_titleButton = (Button)findViewById(R.id.new_test_information_button);
		new_test_information_titleButton.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		
		new_test_question_TextView = (TextView)new_testView.findViewById(R.id.new_test_question_textview);
		new_test_question_button1 = (Button)new_testView.findViewById(R.id.new_test_option_button1);
		new_test_question_button2 = (Button)new_testView.findViewById(R.id.new_test_option_button2);
		new_test_question_button3 = (Button)new_testView.findViewById(R.id.new_test_option_button3);
		new_test_question_button4 = (Button)new_testView.findViewById(R.id.new_test_option_button4);
		
		new_test_question_TextView.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		
		// Here the detector's result matters. new_test_gesture.onSingleTapUp returns true, so only
		// a finished tap, not a fling or scroll, reaches clickOptionButton. Buttons 2 to 4 repeat
		// this pattern.
		new_test_question_button1.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				if(mGestureDetector.onTouchEvent(event)){
					if(clickOptionButton(new_test_question_button1)){
					selectAndNext();
					}
				}
				return false;
			}
		});
		
		new_test_question_button2.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				if(mGestureDetector.onTouchEvent(event)){
					if(clickOptionButton(new_test_question_button2)){
					selectAndNext();
					}
				}
				return false;
			}
		});
		
		new_test_question_button3.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				if(mGestureDetector.onTouchEvent(event)){
					if(clickOptionButton(new_test_question_button3)){
					selectAndNext();
					}
				}
				return false;
			}
		});
		
		new_test_question_button4.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				if(mGestureDetector.onTouchEvent(event)){
					if(clickOptionButton(new_test_question_button4)){
					selectAndNext();
					}
				}
				return false;
			}
		});
		
		// Opens the unit picker; a new popup is built on every press.
		ImageButton new_test_popupImageButton = (ImageButton)new_testView.findViewById(R.id.new_test_popup_imagebutton);
		new_test_popupImageButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				iniPopupWindow();
			}
		});
		
		RelativeLayout new_test_wrongwordsLayout = (RelativeLayout)findViewById(R.id.new_test_wrongwords_part);
		new_test_wrongwordsLayout.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		
		//新建列表
		ListView wrongWordsListView = (ListView)findViewById(R.id.new_test_wrongwords_listview_layout);
		// Filled once here from getVocabs before loading starts; showWrongWordsView rebuilds the
		// adapter whenever page 2 is flung to.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, 
				getWrongWordsListItems(), 
				R.layout.new_test_wrongwords_each_layout, 
				new String[] {"ItemEN", "ItemCN", "ItemStatistics"}, 
				new int[] {R.id.ItemEN, R.id.ItemCN, R.id.ItemStatistics});
		wrongWordsListView.setAdapter(listItemAdapter);
		
		//列表单词滑动
		wrongWordsListView.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		
		// The vocabulary loads on a background thread. The handler installed by checkLoadTest
		// dismisses the loading dialog and shows the first question when message 1 arrives, so it
		// is installed before the thread starts.
		checkLoadTest();
		// selectedSpinnerItem comes from the intent at this point, so the first unit loaded is the
		// one the launcher chose.
		loadTest(bookSource, selectedSpinnerItem);
	}
	
	protected void onResume() {
		super.onResume();
		GFAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		// Saves on every pause. onDestroy repeats the save, so a normal finish goes through it
		// twice.
		endToProcess();
		getVocabs.killTimer();
		GFAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy(){
		endToProcess();
		getVocabs.killTimer();
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from a side page returns to the question page with the matching slide instead of
		// leaving; only from the question page does it save and finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(new_test_layout_position == 0){
				new_test_viewFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
				new_test_viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
				new_test_viewFlipper.showNext();
				new_test_layout_position = 1;
			}else if(new_test_layout_position == 2){
				new_test_viewFlipper.setInAnimation(getApplicationContext(), R.anim.push_right_in);
				new_test_viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
				new_test_viewFlipper.showPrevious();
				new_test_layout_position = 1;
			}else{
				endToProcess();
				finish();
				return true;
			}

			return false;
		}
        
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Both list extras are '|'-separated integers: lists "0|3|5" with progresses "40|100|0" give
	 * reviewLists {0,3,5} and reviewProgresses {40,100,0}. Both arrays are sized by the list
	 * count, so progresses needs at least that many entries.
	 */
	void getIntentExtras(){
		Intent intent = getIntent();
		reviewType = intent.getIntExtra(New_main.reviewTypeName, -1);
		String[] lists = intent.getStringExtra(New_main.reviewListName).split("\\|");
		String[] progresses = intent.getStringExtra(New_main.reviewProgressName).split("\\|");
		reviewLists = new int[lists.length];
		reviewProgresses = new int[lists.length];
		for(int i=0; i<lists.length; i++){
			reviewLists[i] = Integer.parseInt(lists[i]);
			reviewProgresses[i] = Integer.parseInt(progresses[i]);
		}
		selectedSpinnerItem = intent.getIntExtra(New_main.reviewTodoItemName, 0);
	}
	
	/**
	 * Updates the current unit's percentage, then joins all percentages with a trailing '|'
	 * ({40,100,77} becomes "40|100|77|") and stores the result for today's plan. setResult returns
	 * the review type to the launcher as the result code.
	 */
	void saveProgress(){
		if(reviewType == New_main.INTENT_TYPE_PLAN){
			setProgress(getVocabs.word_count, getVocabs.correct_count, selectedSpinnerItem);
			String progress = "";
			for(int i=0; i<reviewProgresses.length; i++)
				progress += reviewProgresses[i] + "|";

			New_db_helper db = new New_db_helper(this);
			db.updatePlansProgress(New_main.ACTIVITY_REQUEST_REVIEW, New_main.PlanTodayString, progress);
			
			Intent intent = new Intent(this, New_main.class);
			setResult(reviewType, intent);
		}
	}
	
	/**
	 * Integer percentage, truncated: 7 correct of 9 words gives 77. A totalCount of 0, as while a
	 * unit is still loading, leaves the progress as it was.
	 */
	void setProgress(int totalCount, int now_count, int list_i){
		if(totalCount == 0)
			return;
		int progress = now_count*100/totalCount;
		reviewProgresses[list_i] = progress;
	}
	
	/**
	 * Shows a loading dialog and saves the current unit's state before switching to unit
	 * selected_i. generateTest then runs off the UI thread.
	 */
	void loadTest(final String book,final int selected_i) {
		New_ui_dialog.DialogBuilder myDialogBuilder = new New_ui_dialog.DialogBuilder(this);
		myDialogBuilder.setTitle("读取词库中...");
		
		loadingDialog = myDialogBuilder.create();
		loadingDialog.show();
		
		try{			
			// Exceptions while saving are swallowed, so a failed save of the outgoing unit does
			// not stop the new one from loading.
			endToProcess();
		}catch(Exception e){
			
		}
		// switched only now, so the save above went to the unit it belongs to
		selectedSpinnerItem = selected_i;
	
		new Thread(){
			public void run(){
				// Looper.prepare is called but loop() never is, so the thread ends as soon as
				// generateTest returns.
				Looper.prepare();
				try{
					getVocabs.killTimer();
				}catch(Exception e){
					
				}
				// Passes the unit number, its index, the unit count and that unit's saved
				// percentage.
				getVocabs.generateTest(book, reviewLists[selectedSpinnerItem], selectedSpinnerItem, reviewLists.length, reviewProgresses[selectedSpinnerItem]);
			}
		}.start();
	}
	
	void checkLoadTest(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				// Message 1 means the unit is ready. The question shown is getVocabs.question_i,
				// which can be a resumed position rather than 0, and null clears the
				// previous-answer line. Any other message code is ignored.
				if(msg.what==1){
					loadingDialog.dismiss();
					getQuestions(getVocabs.question_i);
					TextView titleTextView = (TextView)findViewById(R.id.new_test_title_textview);
					titleTextView.setText("正在复习单元"+(getVocabs.list_i+1));
					showSimpleInfo(null);
				}
			}
		};		
		getVocabs.handler = handler;
	}
	
	void iniPopupWindow() {
		popupWindowView = getLayoutInflater().inflate(R.layout.new_popup_layout,(ViewGroup) findViewById(R.id.new_popup_viewgroup));
		popupWindow = new PopupWindow(popupWindowView, 
				LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT,true);
		// A background drawable on a focusable PopupWindow lets touches outside it and Back close
		// it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popupWindow.showAtLocation((View) findViewById(R.id.new_test_viewgroup), Gravity.BOTTOM, 0, 0);	
		
		ImageButton new_test_popdownButton = (ImageButton)popupWindowView.findViewById(R.id.new_popdown_imagebutton);
		new_test_popdownButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});		
		
		// Labels are unit numbers plus one: reviewLists {0,3} gives 单元1 and 单元4.
		final String[] spinnerItems = new String[reviewLists.length];
		
		for(int i=0; i<spinnerItems.length; i++){
			spinnerItems[i] = "单元" + (reviewLists[i]+1);
		}
		
		new_test_popupSpinner = (Spinner)popupWindowView.findViewById(R.id.new_popupwindow_spinner);
		// This button sits in the spinner's place and opens the real spinner through performClick;
		// its text follows the selection only when the load button is pressed.
		final Button fakeButton = (Button)popupWindowView.findViewById(R.id.new_popupwindow_fake_spinner_button);
		Button new_test_getList = (Button)popupWindowView.findViewById(R.id.new_popupwindow_getlist_button);
		
		ArrayAdapter<String>spinnerListItems = new  ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_spinner_item,
				spinnerItems);
		spinnerListItems.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		new_test_popupSpinner.setAdapter(spinnerListItems);
		
		try{
			new_test_popupSpinner.setSelection(selectedSpinnerItem);
		}catch(Exception e){
			
		}

		fakeButton.setText(spinnerItems[selectedSpinnerItem]);
		fakeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new_test_popupSpinner.performClick();
			}
		});
		
		new_test_getList.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int selected_i = new_test_popupSpinner.getSelectedItemPosition();
				fakeButton.setText(spinnerItems[selected_i]);
				// loadTest saves the current unit before switching. The popup is not dismissed
				// here.
				loadTest(bookSource, selected_i);
			}
		});
	}
	
	/**
	 * Builds SimpleAdapter rows keyed ItemEN, ItemCN and ItemStatistics. The three wrongWords
	 * lists are read at the same index and walked from the last entry to the first. An empty list
	 * yields one placeholder row, and a row whose lookup throws is dropped.
	 */
	ArrayList<HashMap<String, Object>> getWrongWordsListItems(){
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		
		if(getVocabs.wrongWords_E.size()<=0){
			try{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemEN", "暂无错词!");
				map.put("ItemCN", "");
				map.put("ItemStatistics", "");
				listItem.add(map);
			}catch(Exception e){}
		}
		else{
			
			for(int i=getVocabs.wrongWords_E.size()-1;i>=0;i--){
				try{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemEN", getVocabs.wrongWords_E.get(i));
					map.put("ItemCN", getVocabs.wrongWords_C.get(i));
					map.put("ItemStatistics", getVocabs.wrongWords_times.get(i)+"次");
					listItem.add(map);
				}catch(Exception e){}
			}
		}
		
		return listItem;
	}
	
	/**
	 * Returns true when this tap commits the answer. With clickTimePreferences 2: tap A gives
	 * count 1, A is highlighted, false; tap B restarts the count at 1 with B highlighted; tap B
	 * again gives count 2, true, and every highlight is cleared.
	 */
	boolean clickOptionButton(Button button){
		boolean isSelected = false;
		//point to corresponding option button
		if(button == new_test_question_button1){
			option_i = 0;
			new_test_question_button_i = 0;
		}else if(button == new_test_question_button2){
			option_i = 1;
			new_test_question_button_i = 1;
		}else if(button == new_test_question_button3){
			option_i = 2;
			new_test_question_button_i = 2;
		}else if(button == new_test_question_button4){
			option_i = 3;
			new_test_question_button_i = 3;
		}
		
		//check whether under selected state
		if(new_test_question_button_i == lastClickPosition){
			lastClickTimes++;
		}else{
			lastClickPosition = new_test_question_button_i;
			lastClickTimes = 1;
		}
		
		// On commit every button goes back to the normal selector and the tap count starts again,
		// ready for the next question.
		if(lastClickTimes >= clickTimePreferences){
			isSelected = true;
			lastClickTimes = 0;
			new_test_question_button1.setBackgroundResource(R.drawable.test_question_option_selector);
			new_test_question_button2.setBackgroundResource(R.drawable.test_question_option_selector);
			new_test_question_button3.setBackgroundResource(R.drawable.test_question_option_selector);
			new_test_question_button4.setBackgroundResource(R.drawable.test_question_option_selector);
		}else{
			// Below the threshold only the tapped button gets the 'on' background: picked but not
			// yet committed.
			if(new_test_question_button_i == 0){
				new_test_question_button1.setBackgroundResource(R.drawable.test_option_question_on);
				new_test_question_button2.setBackgroundResource(R.drawable.test_question_option_selector);
				new_test_question_button3.setBackgroundResource(R.drawable.test_question_option_selector);
				new_test_question_button4.setBackgroundResource(R.drawable.test_question_option_selector);
			}else if(new_test_question_button_i == 1){
				new_test_question_button1.setBackgroundResource(R.drawable.test_question_option_selector);
				new_test_question_button2.setBackgroundResource(R.drawable.test_option_question_on);
				new_test_question_button3.setBackgroundResource(R.drawable.test_question_option_selector);
				new_test_question_button4.setBackgroundResource(R.drawable.test_question_option_selector);
			}else if(new_test_question_button_i == 2){
				new_test_question_button1.setBackgroundResource(R.drawable.test_question_option_selector);
				new_test_question_button2.setBackgroundResource(R.drawable.test_question_option_selector);
				new_test_question_button3.setBackgroundResource(R.drawable.test_option_question_on);
				new_test_question_button4.setBackgroundResource(R.drawable.test_question_option_selector);
			}else if(new_test_question_button_i == 3){
				new_test_question_button1.setBackgroundResource(R.drawable.test_question_option_selector);
				new_test_question_button2.setBackgroundResource(R.drawable.test_question_option_selector);
				new_test_question_button3.setBackgroundResource(R.drawable.test_question_option_selector);
				new_test_question_button4.setBackgroundResource(R.drawable.test_option_question_on);
			}
		}
		return isSelected;
	}
	
	/**
	 * Flips out with push_bottom_out, fills the texts while hidden, then flips again with fade_in;
	 * this makes two showNext calls per question.
	 */
	public void getQuestions(int now_i) {
		new_test_question_viewFlipper.setInAnimation(getApplicationContext(), R.anim.hide);
		new_test_question_viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_bottom_out);
		new_test_question_viewFlipper.showNext();
		setQuestions(now_i);
		setOptions(now_i);
		new_test_question_viewFlipper.setInAnimation(getApplicationContext(), R.anim.fade_in);
		new_test_question_viewFlipper.setOutAnimation(getApplicationContext(), R.anim.hide);
		new_test_question_viewFlipper.showNext();
	}
	
	void setQuestions(int now_i){
		String questionString = getVocabs.questions_E.get(now_i);
		// Any caseString other than "upper" gives lower case.
		if(caseString.equals("upper")){
			questionString = questionString.toUpperCase();
		}else{
			questionString = questionString.toLowerCase();
		}
		new_test_question_TextView.setText(questionString);
	}
	
	/**
	 * Indices 0 to 3 map to buttons 1 to 4, the same order compareAnswers reads through option_i.
	 */
	void setOptions(int now_i){
		new_test_question_button1.setText(getVocabs.options_C.get(now_i)[0]);
		new_test_question_button2.setText(getVocabs.options_C.get(now_i)[1]);
		new_test_question_button3.setText(getVocabs.options_C.get(now_i)[2]);
		new_test_question_button4.setText(getVocabs.options_C.get(now_i)[3]);
	}
	
	/**
	 * Scores the committed option for the current question. If that completes the unit it fills
	 * the statistics page and shows a summary dialog; otherwise it moves to the next question.
	 */
	void selectAndNext(){
		boolean flag = selectOptions(getVocabs.question_i, new_test_question_button_i);
	
		// Wrong answers raise done_count but not correct_count, so the unit runs until the number
		// of correct answers equals the word count.
		if(getVocabs.correct_count >= getVocabs.word_count){
			// For plan reviews this writes the finished unit's percentage into reviewProgresses
			// (20 of 20 gives 100) before the search below looks for unfinished units.
			endToProcess();
			
			New_ui_dialog.DialogBuilder dialog = new New_ui_dialog.DialogBuilder(this);
			
			TextView informationTextView = (TextView)findViewById(R.id.new_test_information_list_textview);
			informationTextView.setText("单元"+(getVocabs.list_i+1));
			
			informationTextView = (TextView)findViewById(R.id.new_test_information_totalcount_textview);
			informationTextView.setText("总词数"+getVocabs.word_count+"个");
			
			informationTextView = (TextView)findViewById(R.id.new_test_information_restcount_textview);
			informationTextView.setText("还剩词数"+(getVocabs.word_count-getVocabs.correct_count)+"个");
			
			informationTextView = (TextView)findViewById(R.id.new_test_information_correctcount_textview);
			informationTextView.setText("正确词数"+getVocabs.correct_count+"个");
			
			informationTextView = (TextView)findViewById(R.id.new_test_information_wrongcount_textview);
			informationTextView.setText("错误词数"+getVocabs.wrong_count+"个");
			
			// A done_count or word_count of 0 throws ArithmeticException, and the catch shows zero
			// and placeholder texts. For example, 18 correct of 24 done gives 75%.
			try{
				informationTextView = (TextView)findViewById(R.id.new_test_information_correctratio_textview);
				informationTextView.setText("正确率"+getVocabs.correct_count*100/getVocabs.done_count+"%");
				
				informationTextView = (TextView)findViewById(R.id.new_test_information_progress_textview);
				informationTextView.setText("完成率"+getVocabs.correct_count*100/getVocabs.word_count+"%");
				
				informationTextView = (TextView)findViewById(R.id.new_test_information_speed_textview);
				informationTextView.setText("做题速度"+getVocabs.getTestSpeed());
				
				informationTextView = (TextView)findViewById(R.id.new_test_information_timeconsumption_textview);
				informationTextView.setText("至今耗时"+getVocabs.getTotalCostTime());
				
			}catch(Exception e){
				informationTextView = (TextView)findViewById(R.id.new_test_information_correctratio_textview);
				informationTextView.setText("正确率 0%");
				
				informationTextView = (TextView)findViewById(R.id.new_test_information_progress_textview);
				informationTextView.setText("完成率0%");
				
				informationTextView = (TextView)findViewById(R.id.new_test_information_speed_textview);
				informationTextView.setText("做题速度 暂无");
				
				informationTextView = (TextView)findViewById(R.id.new_test_information_timeconsumption_textview);
				informationTextView.setText("至今耗时 暂无");
			}
	
			String message = "";
			message += "单元"+ (getVocabs.list_i+1) + "\n";
			message += "总词数"+getVocabs.word_count+"个\n";
			message += "正确词数"+getVocabs.correct_count+"个\n";
			message += "错误词数"+getVocabs.wrong_count+"个\n";
			message += "正确率"+getVocabs.correct_count*100/getVocabs.done_count+"%\n";
			message += "做题速度"+getVocabs.getTestSpeed() + "\n";
			message += "总耗时"+getVocabs.getTotalCostTime();
			// The unit just finished, which 重做 reloads. selectedSpinnerItem stays on it until the
			// next unit loads, so that leaving from here saves it in its own place.
			final int originalSelected_i = selectedSpinnerItem;
			int selected_i = -1;
			// Takes the first unit whose saved percentage is not exactly 100, which may lie before
			// or after the current unit.
			for(int i=0; i<reviewLists.length; i++){
				if(reviewProgresses[i] != 100){
					selected_i = i;
					break;
				}
			}
			
			if(selected_i != -1){
				final int next_i = selected_i;
				
				if(next_i>=reviewLists.length){
					New_ui_toast.MakeText(this, "恭喜你完成全部复习任务", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				
				// 重做 reloads the finished unit, 休息一下 just finishes (onPause then saves), and 下一单元
				// loads next_i.
				dialog.setTitle("本单元已结束")
				.setMessage(message)
				.setNeutralButton("重做", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						loadTest(bookSource, originalSelected_i);
						dialog.dismiss();
					}
				}).setNegativeButton("休息一下", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						finish();
					}
				}).setPositiveButton("下一单元", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						loadTest(bookSource, next_i);
						dialog.dismiss();
					}
				});			
				dialog.create().show();
			}else{
				// every unit is finished
				New_ui_toast.MakeText(this, "恭喜你完成全部复习任务", Toast.LENGTH_LONG).show();
				finish();
			}
			return;
		}
		// question_i is advanced only here, and getVocabs' question, option and answer lists are
		// indexed by it.
		getVocabs.question_i++;
		getQuestions(getVocabs.question_i);
		showSimpleInfo(flag);
	}
	
	/**
	 * null clears the result line and is used after a load; true or false report the previous
	 * answer in white or red. Before any answer done_count is 0, the division throws and the ratio
	 * stays 0; 7 correct of 9 done gives 77%.
	 */
	void showSimpleInfo(Boolean flag){
		TextView correctInfoTextView = (TextView)findViewById(R.id.new_test_question_correctinfo_textview);
		
		if(flag == null){
			correctInfoTextView.setText("");
		}else if(flag == true){
			correctInfoTextView.setText("上题正确");
			correctInfoTextView.setTextColor(Color.WHITE);
		}else if(flag == false){
			correctInfoTextView.setText("上题错误");
			correctInfoTextView.setTextColor(Color.RED);
		}
		
		int word_count = getVocabs.word_count;
		int correct_count = getVocabs.correct_count;
		int done_count = getVocabs.done_count;
		// Words not yet answered correctly.
		int rest_count = word_count - correct_count;
		int correct_ratio = 0;
		
		try{
			correct_ratio = 100*correct_count/done_count;
		}catch(Exception e){
			
		}
		
		TextView restwordTextView = (TextView)findViewById(R.id.new_test_question_restwordinfo_textview);
		restwordTextView.setText("还剩单词"+rest_count+"个");
		
		TextView correctnessTextView = (TextView)findViewById(R.id.new_test_question_correctnessratio_textview);
		correctnessTextView.setText("目前准确率"+correct_ratio+"%");
	}
		
	/**
	 * A right answer raises correct_count and the database word count. A wrong one passes the
	 * question index to setWrongWordsToTheLast, raises wrong_count and records the English word.
	 * done_count counts every committed answer.
	 */
	boolean selectOptions(int now_i, int options_i){
		boolean flag = compareAnswers(now_i, options_i);
		if(flag){
			getVocabs.correct_count++;
			dbHelper.addWordCount();
		}
		else{
			getVocabs.setWrongWordsToTheLast(now_i);
			getVocabs.wrong_count++;
			dbHelper.makeWrongWords(getVocabs.questions_E.get(now_i));
		}
		getVocabs.done_count++;
		return flag;
	}
	
	/**
	 * Compares option text with answer text, so an option whose text equals the answer counts as
	 * correct whatever its position.
	 */
	boolean compareAnswers(int now_i, int options_i){
		String selectOption = getVocabs.options_C.get(now_i)[options_i];
		String correctAnswer = getVocabs.answers_C.get(now_i);
		
		return selectOption.equals(correctAnswer);
	}
	
	/**
	 * Rebuilds the adapter from the current lists so words missed since the last visit appear.
	 */
	void showWrongWordsView(){
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, 
				getWrongWordsListItems(), 
				R.layout.new_test_wrongwords_each_layout, 
				new String[] {"ItemEN", "ItemCN", "ItemStatistics"}, 
				new int[] {R.id.ItemEN, R.id.ItemCN, R.id.ItemStatistics});
		ListView wrongWordsListView = (ListView)findViewById(R.id.new_test_wrongwords_listview_layout);
		wrongWordsListView.setAdapter(listItemAdapter);
	}
	
	/**
	 * Shows the same statistics as the end-of-unit summary, refreshed on each fling to page 0,
	 * plus a fixed 网友数据 line.
	 */
	void showSpecificInfoView(){
		TextView informationTextView = (TextView)findViewById(R.id.new_test_information_list_textview);
		informationTextView.setText("单元"+(getVocabs.list_i+1));
		
		informationTextView = (TextView)findViewById(R.id.new_test_information_totalcount_textview);
		informationTextView.setText("总词数"+getVocabs.word_count+"个");
		
		informationTextView = (TextView)findViewById(R.id.new_test_information_restcount_textview);
		informationTextView.setText("还剩词数"+(getVocabs.word_count-getVocabs.correct_count)+"个");
		
		informationTextView = (TextView)findViewById(R.id.new_test_information_correctcount_textview);
		informationTextView.setText("正确词数"+getVocabs.correct_count+"个");
		
		informationTextView = (TextView)findViewById(R.id.new_test_information_wrongcount_textview);
		informationTextView.setText("错误词数"+getVocabs.wrong_count+"个");
		
		try{
			informationTextView = (TextView)findViewById(R.id.new_test_information_correctratio_textview);
			informationTextView.setText("正确率"+getVocabs.correct_count*100/getVocabs.done_count+"%");
		
			informationTextView = (TextView)findViewById(R.id.new_test_information_progress_textview);
			informationTextView.setText("完成率"+getVocabs.correct_count*100/getVocabs.word_count+"%");
		
			informationTextView = (TextView)findViewById(R.id.new_test_information_speed_textview);
			informationTextView.setText("做题速度"+getVocabs.getTestSpeed());
		
			informationTextView = (TextView)findViewById(R.id.new_test_information_timeconsumption_textview);
			informationTextView.setText("至今耗时"+getVocabs.getTotalCostTime());
			
		}catch(Exception e){
			informationTextView = (TextView)findViewById(R.id.new_test_information_correctratio_textview);
			informationTextView.setText("正确率 0%");
			
			informationTextView = (TextView)findViewById(R.id.new_test_information_progress_textview);
			informationTextView.setText("完成率0%");
			
			informationTextView = (TextView)findViewById(R.id.new_test_information_speed_textview);
			informationTextView.setText("做题速度 暂无");
			
			informationTextView = (TextView)findViewById(R.id.new_test_information_timeconsumption_textview);
			informationTextView.setText("至今耗时 暂无");
		}
		
		informationTextView = (TextView)findViewById(R.id.new_test_information_netizensinfo_textview);
		informationTextView.setText("网友数据 暂无");
	}
	
	/**
	 * Only onFling and onSingleTapUp act. The true from onSingleTapUp is what the option buttons'
	 * listeners test for.
	 */
	class new_test_gesture extends SimpleOnGestureListener {
		/**
		 * Minimum horizontal travel, in pixels, between the down and up events for a fling to turn
		 * the page.
		 */
		private static final float FLING_MIN_DISTANCE = 120;
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1,MotionEvent e2, float velocityX, float velocityY) {
			// A right-to-left fling steps toward page 2 and a left-to-right fling steps toward
			// page 0, one page at a time; flings past either end do nothing, and vertical motion
			// is ignored.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
				if(new_test_layout_position == 0){
					new_test_viewFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
					new_test_viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
					new_test_viewFlipper.showNext();
					new_test_layout_position = 1;
				}else if(new_test_layout_position == 1){
					showWrongWordsView();
					new_test_viewFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
					new_test_viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
					new_test_viewFlipper.showNext();
					new_test_layout_position = 2;
				}
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
				if(new_test_layout_position == 1){
					showSpecificInfoView();
					new_test_viewFlipper.setInAnimation(getApplicationContext(), R.anim.push_right_in);
					new_test_viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
					new_test_viewFlipper.showPrevious();
					new_test_layout_position = 0;
				}else if(new_test_layout_position == 2){
					new_test_viewFlipper.setInAnimation(getApplicationContext(), R.anim.push_right_in);
					new_test_viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
					new_test_viewFlipper.showPrevious();
					new_test_layout_position = 1;
				}
			}
			// Returns false even when the page changed.
			return false;
		}
	}
	
	/**
	 * Stores question_i as the resume point of the unit at selectedSpinnerItem in vocabs_is, after
	 * saving plan progress, then has getVocabs persist it.
	 */
	void endToProcess(){
		saveProgress();
		getVocabs.vocabs_is[selectedSpinnerItem] = getVocabs.question_i;
		getVocabs.saveTestInfo();
	}
}
