/*
 * Callback contracts through which a host forwards activity results to its registered listeners.
 */
package su.j2e.af.system.intent;

import android.content.Intent;

public final class IntentHelper {
	public interface IntentResultListener {
		void onIntentResult(int requestCode, int resultCode, Intent intent);
	}

	public interface IntentHost {
		void addIntentResultListener(IntentResultListener listener);
	}
}
