/*
 * Lets the user create, view and delete a study plan whose day rows are stored through
 * New_db_helper. showMakePlansDialog checks the units-per-day input and asks the helper to build
 * the rows. getSavedPlans loads the first and last plan dates and today's learn and review units
 * into the public lists. showPlansInfoView lists every day and offers a delete button that opens
 * deletePlans. Creating or deleting a plan posts a message to handler, so the caller must set that
 * field before either confirm button is clicked.
 */
package com.QuateZo.GRE;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class New_plans {
	private Context context;
	New_db_helper db;
	
	/**
	 * Parallel lists filled by getSavedPlans, where the progress entry at index i belongs to the
	 * unit at index i. The *_i lists are created empty there and are not filled in this class.
	 */
	public ArrayList<Integer> todayLearnLists;
	public ArrayList<Integer> todayLearnProgress;
	public ArrayList<Integer> todayLearn_i;
	public ArrayList<Integer> todayReviewLists;
	public ArrayList<Integer> todayReviewProgress;
	public ArrayList<Integer> todayReview_i;
	
	/**
	 * Dates as stored in the plan rows; they stay empty when no rows exist.
	 */
	public String planStartDate = "";
	public String planEndDate = "";
	
	/**
	 * Receives PLAN_MADE and the code passed to deletePlans. It must be assigned before those
	 * dialogs' confirm buttons are used, or sendMessage throws NullPointerException.
	 */
	public Handler handler;
	
	public New_plans (Context context) {
		this.context = context;
		db = new New_db_helper(this.context);
	}
	
	/**
	 * Fills the given layout's labels and returns a dialog for choosing units per day, from 1 to
	 * bookListsCount, and a start date.
	 */
	public New_ui_dialog showMakePlansDialog (View layout) {
		
		// Upper bound for the per-day input, and the total passed to makePlans.
		final int totalListsCount = New_main.settings.bookListsCount;
		
		TextView new_plan_rule_title_textview = (TextView)layout.findViewById(R.id.new_plan_rule_title_textview);
		new_plan_rule_title_textview.setText(Html.fromHtml("规则"));
		TextView new_plan_rule_content_textview = (TextView)layout.findViewById(R.id.new_plan_rule_content_textview);
		new_plan_rule_content_textview.setText(Html.fromHtml("本计划基于艾宾浩斯记忆曲线制定。<br/>" +
				"短期记忆遗忘关键点为: <br/>" +
				"第1、2、4、7、15天 。<br/>" + 
				"<b>系统会在每个计划安排日自动提醒您进行训练，以增强单词的记忆。</b>"));
		
		TextView new_plan_listeveryday_title_textview = (TextView)layout.findViewById(R.id.new_plan_listeveryday_title_textview);
		new_plan_listeveryday_title_textview.setText(Html.fromHtml("每天复习多少个单元？"));
		final EditText new_plan_listeverydayEditText = (EditText)layout.findViewById(R.id.new_plan_listeveryday_edittextview);
		new_plan_listeverydayEditText.setHint("1" + "至" + totalListsCount);
			
		TextView new_plan_startsfrom_textview = (TextView)layout.findViewById(R.id.new_plan_startsfrom_textview);
		new_plan_startsfrom_textview.setText(Html.fromHtml("从什么时候开始实行？"));
		final DatePicker new_plan_startsfromDatePicker = (DatePicker)layout.findViewById(R.id.new_plan_rule_startsfrom_datepicker);
		
		New_ui_dialog.DialogBuilder myDialogBuilder = new New_ui_dialog.DialogBuilder(context);
		myDialogBuilder
			.setTitle("开始新计划")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {						
						int year = new_plan_startsfromDatePicker.getYear();
						int month = new_plan_startsfromDatePicker.getMonth();
						int day = new_plan_startsfromDatePicker.getDayOfMonth();
						
						int listsEveryDay = 0;
						// Empty or non-numeric input leaves 0, which the range check below
						// rejects, as it rejects values above totalListsCount.
						try {
							listsEveryDay = Integer.valueOf(new_plan_listeverydayEditText.getText().toString());
						}catch (Exception e) {
							
						}
						if (listsEveryDay > 0 && listsEveryDay <= totalListsCount) {
							// Joined as year-month-day with hyphens and no zero padding.
							String startDate = new StringBuilder()
								.append(year).append("-").append(month)
								.append("-").append(day).toString();
							db.makePlans(totalListsCount, listsEveryDay, startDate);
							
							//发送MESSAGE神码的
							Message msg = new Message();
							msg.what = New_main.PLAN_MADE;
							
							handler.sendMessage(msg);
							//Ending of Message
							
							try {
								// Restores the superclass's private mShowing field to true, the
								// value the rejected-input branch clears, before dismiss() is
								// called.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							New_ui_toast.MakeText(context, "必须填入1至" + totalListsCount + "中的数！", Toast.LENGTH_LONG).show();
							try {
								// On rejected input the flag is set to false and dismiss() is not
								// called here, so the user can correct the value.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setContentView(layout);
		return myDialogBuilder.create();
	}
	
	/**
	 * Returns true only when a plan row exists for today, even if that row holds no units. Returns
	 * false when there is none or when anything throws, including a progress string with fewer
	 * parts than its list string.
	 */
	public boolean getSavedPlans() {
		try {
			Cursor cursor = db.selectPlans();
			
			// Start and end dates come from the first and last rows that selectPlans() returns.
			if (cursor.moveToFirst()) {
				planStartDate = cursor.getString(1);
			}
			if (cursor.moveToLast()) {
				planEndDate = cursor.getString(1);
			}
			cursor.close();
			
			Calendar dateCalendar = Calendar.getInstance();
			int year = dateCalendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so 1 is added. The string must match the stored
			// planDate text exactly for the lookup below, and it is also kept in
			// New_main.PlanTodayString for showPlansInfoView.
			int month = dateCalendar.get(Calendar.MONTH) + 1;
			int day = dateCalendar.get(Calendar.DAY_OF_MONTH);
			String today = new StringBuilder().append(year).append("-").append(month)
					.append("-").append(day).toString();
			New_main.PlanTodayString = today;
			cursor = db.selectPlans(today);
			
			todayLearnLists = new ArrayList<Integer>();
			todayLearnProgress = new ArrayList<Integer>();
			todayLearn_i = new ArrayList<Integer>();
			todayReviewLists = new ArrayList<Integer>();
			todayReviewProgress = new ArrayList<Integer>();
			todayReview_i = new ArrayList<Integer>();
			
			// Only the first row for today is read. Columns 2 to 5 hold the pipe-joined learn
			// units, learn progress, review units and review progress.
			if (cursor.moveToNext()) {
				String[] learnLists = cursor.getString(2).split("\\|");
				String[] learnProgress = cursor.getString(3).split("\\|");
				String[] reviewLists = cursor.getString(4).split("\\|");
				String[] reviewProgress = cursor.getString(5).split("\\|");
				cursor.close();
				
				for (int i = 0 ; i < learnLists.length; i++) {
					// Empty pieces are skipped, since an empty column splits into one empty
					// string. Example: learn 3|4 with progress 0|2 gives units [3, 4] and progress
					// [0, 2].
					if (!learnLists[i].equals("")) {
						todayLearnLists.add(Integer.parseInt(learnLists[i]));
						todayLearnProgress.add(Integer.parseInt(learnProgress[i]));
					}
				}
				for (int i = 0; i < reviewLists.length; i++) {
					if (!reviewLists[i].equals("")) {	
						todayReviewLists.add(Integer.parseInt(reviewLists[i]));
						todayReviewProgress.add(Integer.parseInt(reviewProgress[i]));
					}
				}
				if(todayLearnLists.size() == 0 && todayReviewLists.size() == 0) {
					New_ui_toast.MakeText(context,  "今天没有任务，可以休息一下！", Toast.LENGTH_LONG).show();
				}
				return true;
			} else {
				cursor.close();
				return false;
			}	
		} catch (Exception e) {
			return false;
		}
		
	}
	
	/**
	 * Builds a list with one row per plan day, where stored 0-based unit numbers are shown from 1,
	 * and returns it inside a dialog.
	 */
	public New_ui_dialog showPlansInfoView() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
		RelativeLayout layout = new RelativeLayout(context);
		ListView infoListView = new ListView(context);
		Cursor cursor = db.selectPlans();
		//format: id, planDate, learnListsToday, learnProgressToday, reviewListsToday, reviewProgressToday
		while (cursor.moveToNext()) {
			String date = cursor.getString(1);
			String[] learnLists = cursor.getString(2).split("\\|");
			String[] reviewLists = cursor.getString(4).split("\\|");
			String content = "学习单元： ";
			//creating content
			for (int i = 0; i < learnLists.length; i++) {
				if (!learnLists[i].equals("")) {
					// Example: learn column 0|2 and an empty review column give 学习单元： 1,3 followed
					// by a review line with no units.
					content = content + (Integer.parseInt(learnLists[i]) + 1);
					if(i < learnLists.length - 1)
						content = content + ",";
				}
			}
			// If no learn unit was added, the learn header is replaced by the review header, so a
			// day without learning shows only the review line.
			if (!content.equals("学习单元： ")) {
				content = content + "\n复习单元： ";
			} else {
				content = "复习单元： ";
			}
			for (int i = 0; i < reviewLists.length; i++) {
				if (!reviewLists[i].equals("")) {
					content = content + (Integer.parseInt(reviewLists[i]) + 1);
					if(i < reviewLists.length - 1)
						content = content + ",";
				}
			}
			
			try {
				HashMap<String, Object> map = new HashMap<String,Object>();
				map.put("ItemDate", date);
				map.put("ItemContent", content);
				// The row whose date equals the string set by getSavedPlans gets the white
				// background, and all other rows get the bordered one.
				if (New_main.PlanTodayString.equals(date)) {
					map.put("ItemBG", R.drawable.whitecolor);
				} else {
					map.put("ItemBG", R.drawable.textview_withborder);
				}
				listItem.add(map);
			} catch (Exception e) {
			}
		}
		cursor.close();
		
		SimpleAdapter adapter = new SimpleAdapter(context, listItem, R.layout.new_plan_info_each_layout, 
				new String[]{"ItemDate", "ItemContent", "ItemBG"},
				new int[]{R.id.new_plan_info_each_ItemDate, R.id.new_plan_info_each_ItemContent, R.id.new_plan_info_each_ItemDot});
		infoListView.setAdapter(adapter);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		layout.addView(infoListView, layoutParams);
		
		New_ui_dialog.DialogBuilder myDialogBuilder = new New_ui_dialog.DialogBuilder(context);
		myDialogBuilder.setTitle("我的计划")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setNegativeButton("删除", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the confirmation dialog and closes this one; the plan is deleted only
					// if that dialog is confirmed.
					deletePlans("确认删除计划？", New_main.PLAN_DELETED).show();
					dialog.dismiss();
				}
			})
			.setContentView(layout);
		return myDialogBuilder.create();
	}
	
	
	/**
	 * Returns a confirmation dialog that, on confirm, calls db.deletePlans() and sends
	 * MESSAGE_CODE to handler, so callers choose which code the handler receives.
	 */
	public New_ui_dialog deletePlans (String title, final int MESSAGE_CODE) {
		New_ui_dialog.DialogBuilder myDialogBuilder = new New_ui_dialog.DialogBuilder(context);
		myDialogBuilder.setTitle(title)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					db.deletePlans();
					
					//发送MESSAGE神码的
					Message msg = new Message();
					msg.what = MESSAGE_CODE;
					handler.sendMessage(msg);
					//Ending of Message
					
					dialog.dismiss();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}); 
		return myDialogBuilder.create();
	}
}
