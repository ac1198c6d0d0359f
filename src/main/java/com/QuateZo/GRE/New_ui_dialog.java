/*
 * Provides a dialog with a fixed custom layout and a builder that fills it in. Callers chain
 * DialogBuilder setters for a title, a message or content view, and up to three buttons, then call
 * create(). create() inflates new_ui_dialog_layout and hides buttons that have no text. It wires
 * each listener to receive the new dialog and its button constant, and places either the message
 * or the content view in the body.
 */
package com.QuateZo.GRE;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class New_ui_dialog extends Dialog {

	public New_ui_dialog(Context context, int theme) {
		super(context, theme);
	}

	public New_ui_dialog(Context context) {
		super(context);
	}

	/**
	 * Only stores values; nothing is built until create(), so setters may be called in any order
	 * and a repeated setter replaces the earlier value.
	 */
	public static class DialogBuilder {
		private String title;
		private String message;
		private View contentView;
		private Context context;
		private String positiveButtonText;
		private String negativeButtonText;
		private String neutralButtonText;

		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;
		DialogInterface.OnClickListener neutralButtonClickListener;

		public DialogBuilder(Context context) {
			this.context = context;
		}

		public DialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public DialogBuilder setMessage(int message) {
			// The int overloads resolve a string resource through the context at the time of the
			// call.
			this.message = (String) context.getText(message);
			return this;
		}

		public DialogBuilder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public DialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public DialogBuilder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 */
		public DialogBuilder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public DialogBuilder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the Neutral button resource and it's listener
		 */
		public DialogBuilder setNeutralButton(int neutralButtonText,
				DialogInterface.OnClickListener listener) {
			this.neutralButtonText = (String) context
					.getText(neutralButtonText);
			this.neutralButtonClickListener = listener;
			return this;
		}

		public DialogBuilder setNeutralButton(String neutralButtonText,
				DialogInterface.OnClickListener listener) {
			this.neutralButtonText = neutralButtonText;
			this.neutralButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 */
		public DialogBuilder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public DialogBuilder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public New_ui_dialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final New_ui_dialog dialog = new New_ui_dialog(context,
					R.style.Dialog);
			// Inflated without a parent, so its size comes from the layout params passed to
			// addContentView below.
			View layout = inflater.inflate(R.layout.new_ui_dialog_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			((TextView) layout.findViewById(R.id.new_ui_dialog_title))
					.setText(title);
			// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout
						.findViewById(R.id.new_ui_dialog_positive_button))
						.setText(positiveButtonText);
				// With text but no listener the button stays visible with no click handler; a
				// listener receives the dialog itself, so it can call dismiss on it as
				// New_settings does.
				if (positiveButtonClickListener != null) {
					((Button) layout
							.findViewById(R.id.new_ui_dialog_positive_button))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// dialog is final so this inner listener can capture it;
									// BUTTON_POSITIVE lets one shared listener tell the buttons
									// apart.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.new_ui_dialog_positive_button)
						.setVisibility(View.GONE);
			}
			// set the neutral button
			if (neutralButtonText != null) {
				((Button) layout
						.findViewById(R.id.new_ui_dialog_neutral_button))
						.setText(neutralButtonText);
				// Neutral and negative buttons follow the same rule as the positive one: no text
				// hides the button, text without a listener shows it inert.
				if (neutralButtonClickListener != null) {
					((Button) layout
							.findViewById(R.id.new_ui_dialog_neutral_button))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									neutralButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEUTRAL);
								}
							});
				}
			} else {
				// if no neutral button just set the visibility to GONE
				layout.findViewById(R.id.new_ui_dialog_neutral_button)
						.setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout
						.findViewById(R.id.new_ui_dialog_negative_button))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout
							.findViewById(R.id.new_ui_dialog_negative_button))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.new_ui_dialog_negative_button)
						.setVisibility(View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.new_ui_dialog_message))
						.setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout
						.findViewById(R.id.new_ui_dialog_content_layout))
						.removeAllViews();
				((LinearLayout) layout
						.findViewById(R.id.new_ui_dialog_content_layout))
						.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			} else {
				// neither message nor content view: remove the child at index 1,
				// and once more when no button is set either
				((LinearLayout) layout.findViewById(R.id.new_ui_dialog_viewgroup)).removeViewAt(1);
				// The second removeViewAt(1) takes whichever child moved into index 1 after the
				// first removal, and it runs only when no button text was set.
				if(positiveButtonText == null&&negativeButtonText == null&&neutralButtonText == null)
					((LinearLayout) layout.findViewById(R.id.new_ui_dialog_viewgroup)).removeViewAt(1);
			}
			// The layout is set only after every view is configured; the caller still has to call
			// show().
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
