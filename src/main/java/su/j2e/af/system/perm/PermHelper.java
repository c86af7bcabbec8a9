/*
 * Callback contracts through which a host forwards raw permission request results and exposes its
 * activity.
 */
package su.j2e.af.system.perm;

import android.app.Activity;

public final class PermHelper {
	public interface RawPermResultListener {
		void onRawPermResult(int requestCode, String[] permissions, int[] grantResults);
	}

	public interface PermHost {
		void addPermResultListener(RawPermResultListener listener);
		Activity activity();
	}
}
