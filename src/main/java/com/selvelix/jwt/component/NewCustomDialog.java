/*
 * Builder collects the texts, an optional content view and two button listeners; create then
 * inflates one layout and binds them into a new dialog. Anything left null is hidden, whether the
 * message view or either button. Each button runs its listener, then dismisses the dialog.
 */
package com.selvelix.jwt.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvelix.jwt.R;

/**
 * The app's dialog: a title, a message or any content view, and up to two buttons.
 */
public class NewCustomDialog extends Dialog {

	public NewCustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Every setter returns the builder so calls chain; nothing is built until create or show.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Resolves the string resource right away, with the builder's context.
		 */
		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Placed in the content area below the message, full width and only as tall as it needs.
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public NewCustomDialog create() {
			// A new dialog is built on every call, with R.style.Dialog.
			final NewCustomDialog dialog = new NewCustomDialog(context, R.style.Dialog);
			// Inflated without a parent; the title is set even when null, so its view is never
			// hidden.
			View layout = LayoutInflater.from(context).inflate(R.layout.ui_new_dialog_normal, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			TextView messageView = (TextView) layout.findViewById(R.id.message);
			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		public NewCustomDialog show() {
			NewCustomDialog dialog = create();
			dialog.show();
			return dialog;
		}

		/**
		 * A null text hides the button and leaves it with no click handler; a null listener still
		 * lets the button dismiss.
		 */
		private void bindButton(final NewCustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, and
						// runs before the dismiss.
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
