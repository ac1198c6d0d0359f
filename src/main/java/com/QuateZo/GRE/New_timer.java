/*
 * Measures elapsed time in milliseconds: start() runs a background Timer that bumps tickTime about
 * once per millisecond, and getTotalCostTime() folds those ticks into a running totalTime, which
 * convertTime can format as text.
 */
package com.QuateZo.GRE;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class New_timer {
	private Context context;
	private int tickTime = 0;
	public Timer timer;
	private int totalTime;
	public New_timer(Context context) {
		this.context = context;
	}

	private class timeTask extends TimerTask {
		@Override
		public void run() {
			// Locks the outer instance, the same monitor getTotalCostTime holds, so a tick is not
			// lost while ticks are being folded in.
			synchronized (New_timer.this) {
				tickTime++;
			}
		}
	}

	public void start() {
		// Each call creates a new Timer and cancels the one before.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// Delay 0 and period 1 ms, so tickTime advances roughly once per millisecond.
		timer.schedule(new timeTask(), 0, 1);
	}

	public synchronized int getTotalCostTime() {
		// Adds the ticks since the last call and clears them, so repeated calls return a growing
		// total without counting any tick twice.
		totalTime += tickTime;
		tickTime = 0;
		return totalTime;
	}

	public String convertTime(double time_double) {
		int re_time = (int) time_double;
		// Milliseconds to whole seconds, truncated; e.g. 3725000 gives 3725 s, which falls in the
		// last branch as 1 hour, 2 minutes, 5 seconds.
		re_time /= 1000;
		String convertedTime;
		if (re_time >= 0 && re_time < 60) {
			convertedTime = String.valueOf(re_time) + "秒";
		} else if (re_time >= 60 && re_time < 3600) {
			int sec = re_time % 60;
			int minute = (re_time - sec) / 60;
			convertedTime = String.valueOf(minute) + "分" + String.valueOf(sec)
					+ "秒";
		} else {
			int hour = re_time / 3600;
			int sec = re_time % 60;
			int minute = (re_time - hour * 3600 - sec) / 60;
			convertedTime = String.valueOf(hour) + "时"
					+ String.valueOf(minute) + "分" + String.valueOf(sec)
					+ "秒";
		}
		return convertedTime;
	}

	public void setTotalTime(int time){
		totalTime = time;
	}
	public void resetTotalTime() {
		totalTime = 0;
	}
}
