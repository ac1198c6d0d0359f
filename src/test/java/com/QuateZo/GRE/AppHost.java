/*
 * Drives the app under Robolectric as the device and its user would. Static helpers set the server
 * addresses and the device state, and launch() builds New_main and then follows each activity it
 * asks to start. Touches, taps and dialog clicks are dispatched to views, each followed by an idle
 * of the main looper so that posted work runs. Instance fields keep the activities that launch()
 * built, so launch() or start() must come before deliverResult. Dialog and toast reads always take
 * the latest one shown, so they belong right after the action that shows it.
 */
package com.QuateZo.GRE;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import dalvik.system.CloseGuard;

import java.io.File;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the host's part for the app under Robolectric: mounts the SD card, starts New_main, starts
 * the activities that the app asks for, delivers results and idles the main looper while the
 * app's own threads work.
 */
class AppHost {
	/** A port on this machine where nothing listens. */
	static final String NOWHERE = "http://127.0.0.1:9";
	/**
	 * Set by launch(); start() and deliverResult read it.
	 */
	New_main main;
	New_loadResources loading;
	/**
	 * Stays null when the loading screen starts nothing, which is how a later run is told apart
	 * from a first one.
	 */
	New_firstTimeAccess intro;

	/** Points the app's server settings at this machine. */
	static void pointServerAt(String base) {
		// These are static fields, so every later activity in the same process uses these
		// addresses until they are set again.
		New_main.CHECK_UPDATE_URI = base + "/update2/";
		New_main.LEAVE_MESSAGE_URI = base + "/ajax/read.php";
		New_main.VOICE_URI = base + "/voice/";
	}

	/** A clean device: SD card mounted and empty, nothing left from an earlier start. */
	static void newDevice(boolean mounted) {
		// the app leaves its cursors open; the device's leak reports are not shown
		CloseGuard.setReporter((message, allocationSite) -> {
		});
		// The argument decides whether the card reads as mounted or unmounted.
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_UNMOUNTED);
		// Removing the app folder and clearing the static server data keeps one test from seeing
		// what an earlier one left in the same process.
		delete(new File(New_main.APP_PATH));
		New_loadResources.serverDatas = null;
	}

	static void delete(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion; the
		// result of delete is ignored, so a missing folder is not an error.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** Starts the launcher activity and its loading screen; returns the loading screen. */
	New_loadResources launch() {
		main = Robolectric.buildActivity(New_main.class).setup().get();
		loading = follow(main, New_loadResources.class);
		// peek leaves the intent queued; a pending start means the loading screen asked for the
		// intro, which is followed next.
		if (shadowOf(loading).peekNextStartedActivity() != null) {
			intro = follow(loading, New_firstTimeAccess.class);
		}
		return loading;
	}

	/** Starts the app on a new device, with no server to reach. */
	New_main startOnNewDevice() {
		pointServerAt(NOWHERE);
		newDevice(true);
		return start();
	}

	/** Starts the app and waits until the main screen is built. */
	New_main start() {
		launch();
		// Fails after 20 seconds if the main screen has not been built.
		waitFor(() -> main.mainView != null, 20000);
		return main;
	}

	/** Starts the activity that from last asked for, as the host would. */
	<T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity consumes the intent; no start, or a start of another class, fails
		// with what was actually found.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected a start of " + type.getSimpleName() + " but got " + intent);
		}
		// setup() takes the activity through creation to a resumed, visible state, using the
		// intent the app sent.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished child's result back to the main screen. */
	void deliverResult(Activity child) {
		// The intent is the one main started for a result, so it must belong to this child;
		// receiveResult hands over the child's result code and data.
		Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** A slow horizontal drag across the view, released where it ends. */
	static void swipe(View v, int fromX, int toX) {
		// At 400 ms a step, a 280 px drag takes 1.2 s, so its speed stays low and the page turn
		// rests on the distance alone.
		gesture(v, fromX, toX, 400);
	}

	/** A quick horizontal fling across the view. */
	static void fling(View v, int fromX, int toX) {
		// All three steps within 30 ms make a high release velocity.
		gesture(v, fromX, toX, 10);
	}

	static void gesture(View v, int fromX, int toX, int stepMillis) {
		long t = SystemClock.uptimeMillis();
		// The first move is a third of the way: from 300 to 20 it lands at (600 + 20) / 3 = 206. y
		// stays at 400.
		int[][] steps = { { MotionEvent.ACTION_DOWN, fromX }, { MotionEvent.ACTION_MOVE, (fromX * 2 + toX) / 3 },
				{ MotionEvent.ACTION_MOVE, toX }, { MotionEvent.ACTION_UP, toX } };
		for (int i = 0; i < steps.length; i++) {
			// All events share down time t; event i happens at t + i * stepMillis, with meta state
			// 0.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + stepMillis * i, steps[i][0], steps[i][1], 400, 0));
		}
		idle();
	}

	/** A finger put down on the view and lifted. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A tap at (5, 5), lifted 50 ms later.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	/** Opens the new-plan dialog from the study page and answers it. */
	static Dialog makePlan(New_main main, String listsEveryDay) {
		main.newplanButton.performClick();
		idle();
		Dialog dialog = dialog();
		// Checking the title first makes the test fail at once if some other dialog opened.
		assertEquals("开始新计划", dialogTitle());
		((EditText) dialog.findViewById(R.id.new_plan_listeveryday_edittextview)).setText(listsEveryDay);
		// the user picks today as the start: the device clock of the host is not today's
		Calendar today = Calendar.getInstance();
		((DatePicker) dialog.findViewById(R.id.new_plan_rule_startsfrom_datepicker)).updateDate(today.get(Calendar.YEAR),
				today.get(Calendar.MONTH), today.get(Calendar.DATE));
		clickDialog(R.id.new_ui_dialog_positive_button);
		return dialog;
	}

	static void idle() {
		// Runs every task queued on the main looper now, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper while the app's threads work, until the condition holds. */
	static void waitFor(BooleanSupplier condition, long millis) {
		// Wall-clock time, because the app's own threads run for real; each pass idles the looper
		// so that results they post can run.
		long end = System.currentTimeMillis() + millis;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	static Dialog dialog() {
		// The most recently created dialog, whether or not it is still showing.
		return ShadowDialog.getLatestDialog();
	}

	/** The view that the latest dialog shows as its content. */
	static ViewGroup dialogContent() {
		// The first child of the dialog's content layout is the view the app put into it.
		return (ViewGroup) ((ViewGroup) dialog().findViewById(R.id.new_ui_dialog_content_layout)).getChildAt(0);
	}

	static String dialogTitle() {
		return text(dialog().findViewById(R.id.new_ui_dialog_title));
	}

	static void clickDialog(int buttonId) {
		dialog().findViewById(buttonId).performClick();
		idle();
	}

	static String toast() {
		// Reads the text view inside the latest toast's own view.
		return text(ShadowToast.getLatestToast().getView().findViewById(R.id.new_ui_toast_textview));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The texts that a person sees in this view, in order. */
	static String screen(View v) {
		// An invisible or gone view adds nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			// Buttons and edit texts are TextViews too; each text is followed by a space.
			return ((TextView) v).getText() + " ";
		}
		if (v instanceof ViewAnimator) {
			// Only the child the animator is showing, so its hidden pages are not read.
			return screen(((ViewAnimator) v).getCurrentView());
		}
		String s = "";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s += screen(((ViewGroup) v).getChildAt(i));
			}
		}
		return s;
	}
}
