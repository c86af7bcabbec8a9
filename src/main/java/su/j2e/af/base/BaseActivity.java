/*
 * Contract for the base activity. It combines hosts for permission results, intent results,
 * lifecycle, back, state and dialog events with root-view, restart, info-dialog, fragment-removal
 * and screen-check helpers.
 */
package su.j2e.af.base;

import android.view.View;

import su.j2e.af.base.event.BackEvent;
import su.j2e.af.dialog.DialogEvent;
import su.j2e.af.system.intent.IntentHelper;
import su.j2e.af.system.perm.PermHelper;
import su.j2e.afcommon.ActivityEvent;

public interface BaseActivity extends PermHelper.PermHost,
		IntentHelper.IntentHost,
		ActivityEvent.Source,
		BackEvent.Source,
		Statable.Host,
		DialogEvent.Host,
		DialogEvent.Source {

	View getRoot();
	void restart();
	void showInfoDialog(final int messageRes);
	void showInfoDialog(final String message);
	void finishWithPurchaseCongratulations();
	void removeAllFragments();
	/** API 24 */
	boolean isMultiWindow();
	boolean isSmallScreen();
}
