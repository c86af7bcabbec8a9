/*
 * Contracts for showing dialogs by tag and for routing each dialog's result data to consumers
 * registered for that dialog's class.
 */
package su.j2e.af.dialog;

import android.content.Context;
import android.support.v4.app.DialogFragment;

public interface DialogEvent {
	interface Consumer {
		void onDialogEvent(Object data);
	}

	interface Source {
		void addDialogEventConsumer(Class<? extends DialogFragment> dialogClass, Consumer consumer);
		void show(DialogFragment dialog, String tag);
		void show(DialogFragment dialog);
		boolean isDialogExist(String tag);
		boolean isDialogVisible(String tag);
		<T extends DialogFragment> T findDialog(String tag);
		Context context();
	}

	interface Host {
		/**
		 * The activity tests show that data reaches only consumers registered for exactly
		 * dialogClass.
		 */
		void handleDialogEvent(Class<? extends DialogFragment> dialogClass, Object data);
	}
}
