/*
 * Builds a message dialog with one OK button. Builder collects the message in an arguments Bundle,
 * and onCreateDialog reads it back from there.
 */
package su.j2e.af.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows a message with an OK button. The message is kept in the arguments, so it survives
 * recreation.
 */
public class DInfo extends DialogFragment {
	private static final String KEY_MESSAGE = "KEY_MESSAGE";

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// The OK button has a null listener, so tapping it only dismisses the dialog.
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString(KEY_MESSAGE))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	public static class Builder {
		private final Bundle mArgs = new Bundle();

		public Builder(final Context context) {
		}

		public Builder setMessage(final String message) {
			mArgs.putString(KEY_MESSAGE, message);
			return this;
		}

		/**
		 * Attaches the collected arguments to a new DInfo so that onCreateDialog can read the
		 * message.
		 */
		public DInfo build() {
			final DInfo dialog = new DInfo();
			dialog.setArguments(mArgs);
			return dialog;
		}
	}
}
