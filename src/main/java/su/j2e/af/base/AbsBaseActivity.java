/*
 * Base activity that turns Android callbacks into events for registered listeners and adds shared
 * helpers. Lifecycle callbacks push integer codes into one event source. Permission results,
 * activity results, back presses, dialog events and saved state each fan out to their own listener
 * list. Listeners are registered through the add methods, and no way to remove them is shown.
 * Subclasses can opt into a required-permission check in onCreate. A flag in the intent makes the
 * next onResume of a relaunched instance show a thank-you dialog.
 */
package su.j2e.af.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import su.j2e.af.R;
import su.j2e.af.base.event.BackEvent;
import su.j2e.af.dialog.DInfo;
import su.j2e.af.dialog.DialogEvent;
import su.j2e.af.function.BiFunction;
import su.j2e.af.function.Consumer;
import su.j2e.af.function.Stream;
import su.j2e.af.system.intent.IntentHelper;
import su.j2e.af.system.perm.PermHelper;
import su.j2e.afcommon.BaseIntEventSource;
import su.j2e.afcommon.IntEventConsumer;

@SuppressWarnings("WeakerAccess")
public abstract class AbsBaseActivity extends AppCompatActivity implements BaseActivity {
	/**
	 * Intent extra key that finishWithPurchaseCongratulations sets to true and onResume clears
	 * after showing the dialog.
	 */
	private static final String KEY_EXTRA_PURCHASE_COMPLETE = "KEY_EXTRA_PURCHASE_COMPLETE";
	private final List<PermHelper.RawPermResultListener> mRawPermResultListeners = new ArrayList<>();
	private final List<IntentHelper.IntentResultListener> mIntentResultListeners = new ArrayList<>();
	private final BaseIntEventSource mActivityEventSource = new BaseIntEventSource();
	private final Stream<BackEvent.Consumer> mBackEventConsumers = Stream.create();
	private final Stream<Statable> mStatables = Stream.create();
	/**
	 * Consumers are grouped by exact dialog class, so a dialog subclass has its own entry and does
	 * not reach consumers registered for its parent class.
	 */
	private final Map<Class<? extends DialogFragment>, Stream<DialogEvent.Consumer>> mDialogEventConsumers = new HashMap<>();
	private View mRoot;
	/**
	 * Last permission result waiting for onPostResume; null when nothing is pending.
	 */
	private PermResultInfo mPermResultInfo;

	@Override
	public void handleDialogEvent(final Class<? extends DialogFragment> dialogClass, final Object data) {
		// When no consumer was ever registered for this class, the event is dropped without any
		// error.
		if (mDialogEventConsumers.containsKey(dialogClass)) {
			mDialogEventConsumers.get(dialogClass).foreach(new Consumer<DialogEvent.Consumer>() {
				@Override
				public void accept(final DialogEvent.Consumer consumer) {
					consumer.onDialogEvent(data);
				}
			});
		}
	}

	@Override
	public void addDialogEventConsumer(final Class<? extends DialogFragment> dialogClass, final DialogEvent.Consumer consumer) {
		// The stream for a class is created on the first registration, so later calls append to
		// that same stream.
		if (!mDialogEventConsumers.containsKey(dialogClass))
			mDialogEventConsumers.put(dialogClass, Stream.<DialogEvent.Consumer>create());

		mDialogEventConsumers.get(dialogClass).add(consumer);
	}

	@Override
	public void show(final DialogFragment dialog, final String tag) {
		dialog.show(getSupportFragmentManager(), tag);
	}

	@Override
	public void show(final DialogFragment dialog) {
		show(dialog, null);
	}

	@Override
	public boolean isMultiWindow() {
		// The SDK check short-circuits, so isInMultiWindowMode, added in API 24, is never called
		// on older devices.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode();
	}

	@Override
	public boolean isSmallScreen() {
		// Masks out the size bits of screenLayout; a normal or large layout gives false, and only
		// the small bucket gives true.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	@Override
	public Context context() {
		return this;
	}

	@Override
	public boolean isDialogExist(final String tag) {
		return getSupportFragmentManager().findFragmentByTag(tag) != null;
	}

	@Override
	public boolean isDialogVisible(final String tag) {
		final Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
		// A fragment that is still found by its tag but is being removed counts as not visible.
		return f != null && !f.isRemoving() && f.isVisible();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends DialogFragment> T findDialog(final String tag) {
		// Unchecked cast: if the fragment with this tag is not a T, the ClassCastException appears
		// where the caller assigns the result.
		return (T) getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** the result is dispatched to listeners in {@link #onPostResume()} */
	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		// Each call overwrites the field, so if two results arrive before the activity resumes,
		// only the latest reaches listeners.
		mPermResultInfo = new PermResultInfo(requestCode, permissions, grantResults);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Listeners therefore run only once the activity has resumed; clearing the field
		// afterwards keeps a later resume from replaying the same result.
		if (mPermResultInfo != null) {
			for (final PermHelper.RawPermResultListener listener : mRawPermResultListeners) {
				listener.onRawPermResult(mPermResultInfo.requestCode, mPermResultInfo.permissions, mPermResultInfo.grantResults);
			}
			mPermResultInfo = null;
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Every listener gets every result and must filter by requestCode itself.
		for (final IntentHelper.IntentResultListener listener : mIntentResultListeners) {
			listener.onIntentResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreateWithPermsGranted is reached only through this branch, so a subclass that leaves
		// checkPerms returning false never has it called.
		if (checkPerms()) {
			boolean hasPerms = true;
			for (final String perm : getPermsHolder().getRequiredPerms()) {
				// Stops at the first missing permission; a single denied entry is enough to send
				// the user to the permissions activity.
				if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
					hasPerms = false;
					break;
				}
			}

			if (hasPerms)
				onCreateWithPermsGranted(savedInstanceState);
			else {
				// Fragments restored from saved state are removed before this instance finishes
				// and the permissions activity is started in its place.
				removeAllFragments();
				startActivity(new Intent(this, getPermsHolder().getPermsActivity()));
				finish();
			}
		}

		// Code 0 is sent in both branches, even when the activity has just called finish.
		mActivityEventSource.acceptAll(0, savedInstanceState);
	}

	/**
	 * Hook for setup that needs the required permissions; empty by default.
	 */
	protected void onCreateWithPermsGranted(final Bundle savedInstanceState) {

	}

	/** should be override if {@link #checkPerms()} return true */
	protected RequiredPermsHolder getPermsHolder() {
		// The default throws, so enabling checkPerms without overriding this fails inside
		// onCreate.
		throw new RuntimeException(RequiredPermsHolder.class.getName() + " not provided");
	}

	protected boolean checkPerms() {
		return false;
	}

	@Override
	public void removeAllFragments() {
		final List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// Guards against a null list as well as an empty one.
		if (fragments != null && !fragments.isEmpty()) {
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			for (final Fragment fragment : fragments) {
				transaction.remove(fragment);
			}
			// commit only schedules the removals; they are applied later, not by the time this
			// method returns.
			transaction.commit();
		}
	}

	@Override
	public View getRoot() {
		// Looked up on the first call and cached for every later call.
		if (mRoot == null) mRoot = findViewById(android.R.id.content);
		return mRoot;
	}

	@Override
	public void finishWithPurchaseCongratulations() {
		final Intent intent = getIntent();
		// The flag is written into this activity's own intent. The instance started on the next
		// line therefore receives it, and its onResume shows the thank-you dialog.
		intent.putExtra(KEY_EXTRA_PURCHASE_COMPLETE, true);
		finish();
		startActivity(intent);
	}

	@Override
	protected void onPostCreate(@Nullable final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Code 101 carries the saved state and is sent after all onCreate work, including subclass
		// code.
		mActivityEventSource.acceptAll(101, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mActivityEventSource.acceptAll(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActivityEventSource.acceptAll(2);

		if (getIntent().getBooleanExtra(KEY_EXTRA_PURCHASE_COMPLETE, false)) {
			// Clearing the flag before showing the dialog keeps later resumes of this instance
			// from showing it again.
			getIntent().putExtra(KEY_EXTRA_PURCHASE_COMPLETE, false);
			showInfoDialog(R.string.c_thank_you_for_purchase);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mActivityEventSource.acceptAll(3);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mActivityEventSource.acceptAll(4);
	}

	@Override
	protected void onDestroy() {
		// Sent before super, so consumers still see an activity that is not yet destroyed.
		mActivityEventSource.acceptAll(5);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Code 100 carries the new configuration. It is delivered only when the activity handles
		// the change itself instead of being recreated.
		mActivityEventSource.acceptAll(100, newConfig);
	}

	@Override
	public void addPermResultListener(final PermHelper.RawPermResultListener listener) {
		mRawPermResultListeners.add(listener);
	}

	@Override
	public void addIntentResultListener(final IntentHelper.IntentResultListener listener) {
		mIntentResultListeners.add(listener);
	}

	@Override
	public void restart() {
		this.finish();
		// Relaunches with the same intent, extras included.
		this.startActivity(getIntent());
	}

	@Override
	public void showInfoDialog(final int messageRes) {
		showInfoDialog(getString(messageRes));
	}

	@Override
	public void showInfoDialog(final String message) {
		show(new DInfo.Builder(this).setMessage(message).build());
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Folds over the back consumers starting from false. Because || short-circuits, once
			// one consumer returns true the rest are not asked and super.onKeyUp is skipped. If
			// none returns true, super.onKeyUp runs.
			return mBackEventConsumers.foreach(new BiFunction<BackEvent.Consumer, Boolean, Boolean>() {
				@Override
				public Boolean apply(final BackEvent.Consumer consumer, final Boolean result) {
					return result || consumer.onBackPressed();
				}
			}, false) || super.onKeyUp(keyCode, event);
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void addActivityEventConsumer(final IntEventConsumer consumer) {
		mActivityEventSource.add(consumer);
	}

	@Override
	public void addBackEventConsumer(@NonNull final BackEvent.Consumer consumer) {
		mBackEventConsumers.add(consumer);
	}

	@Override
	public void add(final Statable statable) {
		mStatables.add(statable);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Statables write into outState before super, so their keys are saved along with the
		// framework state.
		mStatables.foreach(new Consumer<Statable>() {
			@Override
			public void accept(final Statable statable) {
				statable.saveState(outState);
			}
		});
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after the framework restore, once per statable, with the same Bundle that saveState
		// wrote into.
		mStatables.foreach(new Consumer<Statable>() {
			@Override
			public void accept(final Statable statable) {
				statable.restoreState(savedInstanceState);
			}
		});
	}

	@Override
	public Activity activity() {
		return this;
	}

	/**
	 * Holds the arguments of one permission callback, arrays as given, until onPostResume delivers
	 * them.
	 */
	private static class PermResultInfo {
		final int requestCode;
		final String[] permissions;
		final int[] grantResults;

		public PermResultInfo(final int requestCode, final String[] permissions, final int[] grantResults) {
			this.requestCode = requestCode;
			this.permissions = permissions;
			this.grantResults = grantResults;
		}
	}
}
