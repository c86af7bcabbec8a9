/*
 * State holders that save to and restore from Bundles, registered through a Host.
 */
package su.j2e.af.base;

import android.os.Bundle;

public interface Statable {
	void saveState(Bundle outState);
	void restoreState(Bundle savedState);

	interface Host {
		void add(Statable statable);
	}
}
