/*
 * Builds a Toast whose view is inflated from new_ui_toast_layout and shows the given text.
 * MakeText sets the text, then the view, then the duration. The order matters because setMyView
 * copies the stored text into the layout's TextView, so text set afterwards does not appear.
 */
package com.QuateZo.GRE;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class New_ui_toast extends Toast {

	private CharSequence text;

	public New_ui_toast(Context context) {
		super(context);
	}

	public static New_ui_toast MakeText(Context context, CharSequence text,
			int duration) {

		New_ui_toast myToast = new New_ui_toast(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastRoot = inflater
				.inflate(R.layout.new_ui_toast_layout, null);
		myToast.setMyText(text);
		myToast.setMyView(toastRoot);
		myToast.setMyDuration(duration);
		return myToast;

	}

	public New_ui_toast setMyText(CharSequence text) {
		this.text = text;
		return this;
	}

	public New_ui_toast setMyView(View v) {

		TextView toastTextView = (TextView) v
				.findViewById(R.id.new_ui_toast_textview);
		toastTextView.setText(text);
		this.setView(v);
		return this;
	}

	public New_ui_toast setMyDuration(int duration) {
		this.setDuration(duration);
		return this;
	}

	@Override
	public void show() {

		// Adds nothing to Toast.show; the custom view and duration were already applied by
		// MakeText.
		super.show();
	}

}
