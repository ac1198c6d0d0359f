/*
 * Shows a swipeable intro screen with a row of page dots and closes when the start image is
 * tapped. A Timer started in onCreate fires every 500 ms, beginning at once, on its own thread. It
 * hands the work to a Handler created on the main thread, which redraws the dots from the scroll
 * layout's current screen. The timer is cancelled in onStop and onDestroy. onResume and onPause
 * report to the GFAgent statistics SDK.
 */
package com.QuateZo.GRE;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gfan.sdk.statitistics.GFAgent;

import java.util.Timer;
import java.util.TimerTask;

public class New_firstTimeAccess extends Activity {

	New_scroll_layout scrollBar;
	LinearLayout pageControl;
	int pageControl_count;
	Timer timer;
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GFAgent.setReportUncaughtExceptions(true);
		setContentView(R.layout.new_firsttimeaccess_layout);
		handler=new Handler();
		scrollBar=(New_scroll_layout)findViewById(R.id.new_firsttimeaccess_scrolllayout);
		pageControl=(LinearLayout)findViewById(R.id.new_firsttimeaccess_pagecontrol);
		// The page count is read once here, so the number of dots stays fixed to the children
		// present at creation.
		pageControl_count=scrollBar.getChildCount();
		timer=new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				showPageControl();
			}
		}, 0,500);
		ImageView imageView=(ImageView)findViewById(R.id.new_firsttimeaccess_start_imageview);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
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
		timer.cancel();
	}
	@Override
	protected void onStop() {
		super.onStop();
		timer.cancel();
	}
	private void showPageControl(){
		// Views must be changed on the main thread, so the timer thread posts the rebuild to the
		// handler instead of touching the views itself.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try{
					int indexLargest=scrollBar.getCurScreen();
		    		pageControl.removeAllViews();
		    		for(int i=0;i<pageControl_count;i++){
		    			ImageView imageView =new ImageView(New_firstTimeAccess.this);
		    			// Example: with 3 pages and current screen 1, the dots are plain, focused,
		    			// plain. Any exception in the rebuild is dropped, and the next tick tries
		    			// again.
		    			if(indexLargest==i){
		    				imageView.setImageResource(R.drawable.page_indicator_focused);
		    			}else{
		    				imageView.setImageResource(R.drawable.page_indicator);
		    			}
		    			pageControl.addView(imageView);
		    		}
				}catch(Exception e){}
			}
		});
	}
}
