/*
 * Exercises the base fragment while it is hosted in TestActivity. The tests check its fragment and
 * view event codes, a single onViewMeasured call per view, the recreation flag, restore of a
 * Statable across activity recreation, and forwarding of dialog and back-key calls to the
 * activity. Fragments are added synchronously to the content container under the tag f, which lets
 * a test find the instance recreated by the framework.
 */
package su.j2e.af.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import su.j2e.af.base.AbsBaseActivityTest.TestActivity;
import su.j2e.af.base.AbsBaseActivityTest.Value;
import su.j2e.af.base.AbsBaseActivityTest.ViewDialog;

import static org.junit.Assert.*;
import static su.j2e.af.base.AbsBaseActivityTest.backUp;
import static su.j2e.af.base.AbsBaseActivityTest.idle;

@RunWith(RobolectricTestRunner.class)
public class AbsBaseFragmentTest {
	/**
	 * Registers its Value in an instance initializer, so a replacement that the framework creates
	 * on recreation has the Value registered too.
	 */
	public static class TestFragment extends AbsBaseFragment {
		final Value value = new Value("v", null);
		int measured;
		Boolean recreating;
		{
			add(value);
		}

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
			return new FrameLayout(getActivity());
		}

		@Override
		public void onDestroyView() {
			// Read before super.onDestroyView so the flag is taken during this view's own
			// teardown.
			recreating = isRecreating();
			super.onDestroyView();
		}

		@Override
		public void onViewMeasured(final View root) {
			// Counts calls so the test can check that measuring is reported only once.
			measured++;
		}
	}

	/**
	 * commitNow attaches the fragment and creates its view before returning, so callers can use
	 * getView right away.
	 */
	static TestFragment addFragment(final ActivityController<TestActivity> c, final TestFragment f) {
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f, "f").commitNow();
		return f;
	}

	@Test
	public void sendsLifecycleEventsAndMeasuresOnce() {
		final ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class).setup();
		final TestFragment f = new TestFragment();
		final List<Integer> fragmentEvents = new ArrayList<>(), viewEvents = new ArrayList<>();
		// Consumers are added before the fragment is attached so the first codes are caught.
		f.fragmentEventSrc().add((event, data) -> fragmentEvents.add(event));
		f.viewEventSrc().add(viewEvents::add);
		addFragment(c, f);
		idle();
		// A second layout pass leaves measured at 1, so onViewMeasured fires once per view.
		f.getView().requestLayout();
		idle();
		assertEquals(1, f.measured);
		c.pause().stop().destroy();
		// A plain destroy does not count as recreation.
		assertFalse(f.recreating);
		assertEquals(Arrays.asList(200, 206, 201, 203, 202, 204, 205), fragmentEvents);
		assertEquals(Arrays.asList(-1, 0, 2, 3, 1), viewEvents);
	}

	/**
	 * recreate tears the old fragment down with isRecreating true, and the new instance under tag
	 * f gets back the value set on the old one.
	 */
	@Test
	public void statablesSurviveRecreation() {
		final ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class).setup();
		final TestFragment old = addFragment(c, new TestFragment());
		old.value.value = "1";
		c.recreate();
		assertTrue(old.recreating);
		assertEquals("1", ((TestFragment) c.get().getSupportFragmentManager().findFragmentByTag("f")).value.value);
	}

	/**
	 * show on the fragment adds the dialog to the activity, which finds it by tag. Fragment dialog
	 * consumers receive the activity's handleDialogEvent calls, and a fragment back consumer that
	 * returns true keeps the activity from finishing.
	 */
	@Test
	public void forwardsDialogAndBackCallsToActivity() {
		final ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class).setup();
		final TestFragment f = addFragment(c, new TestFragment());
		final DialogFragment dialog = new ViewDialog();
		f.show(dialog, "d");
		idle();
		assertSame(dialog, c.get().findDialog("d"));
		assertTrue(f.isDialogVisible("d"));

		final List<Object> events = new ArrayList<>();
		f.addDialogEventConsumer(ViewDialog.class, events::add);
		c.get().handleDialogEvent(ViewDialog.class, "x");
		assertEquals(Arrays.asList("x"), events);

		f.addBackEventConsumer(() -> true);
		assertTrue(c.get().onKeyUp(KeyEvent.KEYCODE_BACK, backUp()));
		assertFalse(c.get().isFinishing());
	}
}
