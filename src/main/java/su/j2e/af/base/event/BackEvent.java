package su.j2e.af.base.event;

import android.support.annotation.NonNull;

public interface BackEvent {
	interface Consumer {
		/** @return true when the back key is handled */
		boolean onBackPressed();
	}

	interface Source {
		void addBackEventConsumer(@NonNull Consumer consumer);
	}
}
