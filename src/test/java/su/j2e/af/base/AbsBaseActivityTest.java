/*
 * Exercises the base activity under Robolectric. Each test drives an instance through an
 * ActivityController, registers listeners or statables, and checks what they received, which
 * activities were started and what the fragment manager holds. It covers event codes, held-back
 * permission results, result fan-out, back-key consumers, saved state, dialog lookup and
 * class-based routing, info dialogs, the permission gate and restart. AbsBaseFragmentTest reuses
 * the nested activity, the Value statable, ViewDialog and the backUp and idle helpers.
 */
package su.j2e.af.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import su.j2e.af.R;
import su.j2e.af.dialog.DInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AbsBaseActivityTest {
	/**
	 * Minimal concrete base activity. The AppCompat theme is set before super.onCreate so it is in
	 * place for the base setup and for the support AlertDialog that DInfo builds.
	 */
	public static class TestActivity extends AbsBaseActivity {
		@Override
		protected void onCreate(final Bundle savedInstanceState) {
			setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
			super.onCreate(savedInstanceState);
		}
	}

	/**
	 * Turns on the permission gate and records whether the gated setup ran.
	 */
	public static class GatedActivity extends TestActivity {
		boolean created;

		@Override
		protected boolean checkPerms() {
			return true;
		}

		@Override
		protected RequiredPermsHolder getPermsHolder() {
			// Both permissions must be granted. With only CAMERA granted, the base finishes and
			// starts TestActivity instead, as permGateRunsSetupOnlyWithAllPerms checks.
			return new RequiredPermsHolder() {
				@Override
				public String[] getRequiredPerms() {
					return new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};
				}

				@Override
				public Class<? extends Activity> getPermsActivity() {
					return TestActivity.class;
				}
			};
		}

		@Override
		protected void onCreateWithPermsGranted(final Bundle savedInstanceState) {
			// Set only when the gate lets creation continue.
			created = true;
		}
	}

	/** saves and restores one string under its key */
	static class Value implements Statable {
		final String key;
		String value;

		Value(final String key, final String value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public void saveState(final Bundle outState) {
			outState.putString(key, value);
		}

		@Override
		public void restoreState(final Bundle savedState) {
			value = savedState.getString(key);
		}
	}

	/** a dialog with a content view, which Fragment.isVisible needs */
	public static class ViewDialog extends DialogFragment {
		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
			return new View(getActivity());
		}
	}

	/**
	 * Builds a back-key up event with FLAG_TRACKING, which the framework checks before it treats a
	 * key-up as a back press.
	 */
	static KeyEvent backUp() {
		return new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING);
	}

	/**
	 * Runs pending main-looper tasks so that committed fragment transactions and dialog shows take
	 * effect before the assertions.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the messages of the shown DInfo dialogs */
	static List<String> infoMessages(final AbsBaseActivity activity) {
		// Idles first so that dialogs shown just before this call are already added.
		idle();
		final List<String> messages = new ArrayList<>();
		for (final Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof DInfo) {
				// Every DInfo found must be showing, and its text is read from the standard
				// message view.
				final AlertDialog dialog = (AlertDialog) ((DInfo) f).getDialog();
				assertTrue(dialog.isShowing());
				messages.add(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			}
		}
		return messages;
	}

	/**
	 * The consumer is registered before setup, so the first code is caught. The expected list
	 * interleaves each code with the items of its data array. The nulls are single null data items
	 * sent with 0 and 101. config is the data of 100, which arrives between stop and destroy
	 * because onConfigurationChanged is called there.
	 */
	@Test
	public void sendsLifecycleEventsInOrder() {
		final ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class);
		final List<Object> events = new ArrayList<>();
		c.get().addActivityEventConsumer((event, data) -> {
			events.add(event);
			events.addAll(Arrays.asList(data));
		});
		final Configuration config = new Configuration();
		c.setup().pause().stop();
		c.get().onConfigurationChanged(config);
		c.destroy();
		assertEquals(Arrays.asList(0, null, 1, 101, null, 2, 3, 4, 100, config, 5), events);
	}

	/**
	 * A result that arrives while the activity is paused is held back. It is delivered on the next
	 * resume and not again after the later pause and resume, so the list holds exactly one triple.
	 */
	@Test
	public void deliversPermResultAfterResumeOnce() {
		final ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class).setup().pause();
		final List<Object> results = new ArrayList<>();
		// Records the request code, the first permission and the first grant result.
		c.get().addPermResultListener((requestCode, permissions, grantResults) -> results.addAll(Arrays.asList(requestCode, permissions[0], grantResults[0])));
		c.get().onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
		assertTrue(results.isEmpty());
		c.resume().pause().resume();
		assertEquals(Arrays.asList(7, Manifest.permission.CAMERA, -1), results);
	}

	/**
	 * Both listeners are called in registration order with the same arguments.
	 */
	@Test
	public void deliversActivityResultToEveryListener() {
		final TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		final List<Object> results = new ArrayList<>();
		a.addIntentResultListener((requestCode, resultCode, intent) -> results.addAll(Arrays.asList(requestCode, resultCode, intent)));
		a.addIntentResultListener((requestCode, resultCode, intent) -> results.add(resultCode));
		final Intent data = new Intent("x");
		a.onActivityResult(3, Activity.RESULT_OK, data);
		assertEquals(Arrays.asList(3, Activity.RESULT_OK, data, Activity.RESULT_OK), results);
	}

	/**
	 * Consumers are asked in registration order until one returns true. List.add returns true, so
	 * the second consumer handles the key and the third is never asked.
	 */
	@Test
	public void backKeyAsksConsumersUntilOneHandlesIt() {
		final TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		final List<Integer> asked = new ArrayList<>();
		a.addBackEventConsumer(() -> {
			asked.add(1);
			return false;
		});
		a.addBackEventConsumer(() -> asked.add(2));
		a.addBackEventConsumer(() -> asked.add(3));
		// onKeyUp reports the key as handled, and the activity keeps running.
		assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, backUp()));
		assertEquals(Arrays.asList(1, 2), asked);
		assertFalse(a.isFinishing());

		// When every consumer declines, the default back behaviour finishes the activity.
		final TestActivity b = Robolectric.buildActivity(TestActivity.class).setup().get();
		b.addBackEventConsumer(() -> false);
		assertTrue(b.onKeyUp(KeyEvent.KEYCODE_BACK, backUp()));
		assertTrue(b.isFinishing());
	}

	/**
	 * Statables added before setup write their values into saved under their keys. Fresh Value
	 * objects registered on a second instance get those values back from setup(saved).
	 */
	@Test
	public void statablesSurviveRecreation() {
		final ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class);
		c.get().add(new Value("a", "1"));
		c.get().add(new Value("b", "2"));
		final Bundle saved = new Bundle();
		c.setup().saveInstanceState(saved);

		final ActivityController<TestActivity> c2 = Robolectric.buildActivity(TestActivity.class);
		// Starting from null shows that the values come from the bundle.
		final Value a = new Value("a", null), b = new Value("b", null);
		c2.get().add(a);
		c2.get().add(b);
		c2.setup(saved);
		assertEquals("1", a.value);
		assertEquals("2", b.value);
	}

	/**
	 * show adds the dialog under its tag. After idling, the dialog exists, is visible and is
	 * returned as the same instance.
	 */
	@Test
	public void findsDialogsAndRoutesTheirEventsByClass() {
		final TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		final DialogFragment dialog = new ViewDialog();
		assertFalse(a.isDialogExist("d"));
		a.show(dialog, "d");
		idle();
		assertTrue(a.isDialogExist("d"));
		assertTrue(a.isDialogVisible("d"));
		assertSame(dialog, a.findDialog("d"));

		// Routing matches the exact class. The DialogFragment consumer gets neither the x sent for
		// ViewDialog nor the y sent for AppCompatDialogFragment, and y reaches no consumer here.
		final List<Object> info = new ArrayList<>(), other = new ArrayList<>();
		a.addDialogEventConsumer(ViewDialog.class, info::add);
		a.addDialogEventConsumer(DialogFragment.class, other::add);
		a.handleDialogEvent(ViewDialog.class, "x");
		a.handleDialogEvent(android.support.v7.app.AppCompatDialogFragment.class, "y");
		assertEquals(Arrays.asList("x"), info);
		assertTrue(other.isEmpty());
	}

	/**
	 * The String overload and the string-resource overload each show a DInfo, and the messages
	 * come back in the order they were shown.
	 */
	@Test
	public void showsInfoDialogWithMessage() {
		final TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		a.showInfoDialog("hello");
		a.showInfoDialog(R.string.c_thank_you_for_purchase);
		assertEquals(Arrays.asList("hello", a.getString(R.string.c_thank_you_for_purchase)), infoMessages(a));
	}

	/**
	 * finishWithPurchaseCongratulations finishes the activity and starts the same class. The
	 * instance built from that intent shows the thanks dialog once, even after a pause and resume.
	 */
	@Test
	public void thanksForPurchaseOnFirstResumeOfNewInstance() {
		final TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		a.finishWithPurchaseCongratulations();
		assertTrue(a.isFinishing());
		final Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), next.getComponent().getClassName());

		final ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class, next).setup();
		c.pause().resume();
		assertEquals(Arrays.asList(c.get().getString(R.string.c_thank_you_for_purchase)), infoMessages(c.get()));
	}

	@Test
	public void permGateRunsSetupOnlyWithAllPerms() {
		// Grants accumulate on the application shadow, so the second half runs with both
		// permissions.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Only create runs here. With READ_CONTACTS missing, onCreateWithPermsGranted is skipped,
		// the activity finishes, and the holder's perms activity is started.
		final GatedActivity missing = Robolectric.buildActivity(GatedActivity.class).create().get();
		assertFalse(missing.created);
		assertTrue(missing.isFinishing());
		assertEquals(TestActivity.class.getName(), shadowOf(missing).getNextStartedActivity().getComponent().getClassName());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		final GatedActivity granted = Robolectric.buildActivity(GatedActivity.class).setup().get();
		assertTrue(granted.created);
		assertFalse(granted.isFinishing());
	}

	/**
	 * getRoot is the content view. The removal from removeAllFragments is applied by
	 * executePendingTransactions. restart finishes the activity and starts the very Intent this
	 * activity was launched with.
	 */
	@Test
	public void restartsAndRemovesFragments() {
		final TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		assertSame(a.findViewById(android.R.id.content), a.getRoot());
		a.getSupportFragmentManager().beginTransaction().add(new Fragment(), "f").commitNow();
		a.removeAllFragments();
		a.getSupportFragmentManager().executePendingTransactions();
		assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());

		a.restart();
		assertTrue(a.isFinishing());
		assertSame(a.getIntent(), shadowOf(a).getNextStartedActivity());
	}
}
