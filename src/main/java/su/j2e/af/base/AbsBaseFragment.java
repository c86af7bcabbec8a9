/*
 * Base fragment that forwards its lifecycle to two integer event sources and saves and restores
 * registered state holders. The fragment source receives codes in the 200s, some along with the
 * view or saved state. The view source receives small codes from view creation, state restore,
 * resume, pause and view destruction. Dialog and back-press calls are passed to the host activity,
 * which must implement DialogEvent.Source and BackEvent.Source or the casts fail.
 */
package su.j2e.af.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Collection;
import java.util.HashSet;

import su.j2e.af.base.event.BackEvent;
import su.j2e.af.dialog.DialogEvent;
import su.j2e.af.function.BaseIntSource;
import su.j2e.af.function.IntSource;
import su.j2e.afcommon.BaseIntEventSource;
import su.j2e.afcommon.IntEventSource;

public abstract class AbsBaseFragment extends Fragment implements BaseFragment {
	private final BaseIntEventSource mFragEventSrc = new BaseIntEventSource();
	private final Collection<Statable> mStatables = new HashSet<>();
	/**
	 * Second source, fed small codes: -1 on view creation, 0 after state restore, 2 on resume, 3
	 * on pause and 1 when the view is destroyed.
	 */
	private final BaseIntSource mMvpEventSrc = new BaseIntSource();

	@Override
	public IntEventSource fragmentEventSrc() {
		return mFragEventSrc;
	}

	@Override
	public IntSource viewEventSrc() {
		return mMvpEventSrc;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// The listener removes itself on the first layout pass, so onViewMeasured runs once per
		// created view, at a point when its sizes are known.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The removal method was renamed in API 16; older devices use the deprecated name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				onViewMeasured(view);
			}
		});
		super.onViewCreated(view, savedInstanceState);
		mFragEventSrc.acceptAll(200, view, savedInstanceState);
		mMvpEventSrc.acceptAll(-1);
	}

	/**
	 * Empty hook called after the view's first layout.
	 */
	public void onViewMeasured(final View root) {

	}

	@SuppressLint("ObsoleteSdkInt")
	public boolean isRecreating() {
		// getActivity is dereferenced, so the fragment must be attached. Returns true while the
		// activity is being rebuilt for a configuration change.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActivity().isChangingConfigurations();
	}

	@Override
	public void onStart() {
		super.onStart();
		mFragEventSrc.acceptAll(201);
	}

	@Override
	public void onResume() {
		super.onResume();
		mFragEventSrc.acceptAll(203);
		mMvpEventSrc.acceptAll(2);
	}

	@Override
	public void onPause() {
		super.onPause();
		mFragEventSrc.acceptAll(202);
		mMvpEventSrc.acceptAll(3);
	}

	@Override
	public void onStop() {
		super.onStop();
		mFragEventSrc.acceptAll(204);
	}

	@Override
	public void onDestroyView() {
		// Events go out before super, so consumers can still reach the view.
		mFragEventSrc.acceptAll(205);
		mMvpEventSrc.acceptAll(1);
		super.onDestroyView();
	}

	@Override
	public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// Statables are restored only when there is saved state; on a fresh view they keep their
		// initial values.
		if (savedInstanceState != null) {
			for (final Statable statable : mStatables) {
				statable.restoreState(savedInstanceState);
			}
		}

		mFragEventSrc.acceptAll(206, savedInstanceState);
		mMvpEventSrc.acceptAll(0);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		for (final Statable statable : mStatables) {
			statable.saveState(outState);
		}

		super.onSaveInstanceState(outState);
	}

	/** restore statable automatically by this fragment*/
	@Override
	public void add(final Statable statable) {
		// They are kept in a HashSet, so adding the same object twice keeps one entry, and the
		// order of save and restore is unspecified.
		mStatables.add(statable);
	}

	@Override
	public void addDialogEventConsumer(final Class<? extends DialogFragment> dialogClass, final DialogEvent.Consumer consumer) {
		((DialogEvent.Source) getActivity()).addDialogEventConsumer(dialogClass, consumer);
	}

	@Override
	public void show(final DialogFragment dialog, final String tag) {
		((DialogEvent.Source) getActivity()).show(dialog, tag);
	}

	@Override
	public boolean isDialogExist(final String tag) {
		return ((DialogEvent.Source) getActivity()).isDialogExist(tag);
	}

	@Override
	public boolean isDialogVisible(final String tag) {
		return ((DialogEvent.Source) getActivity()).isDialogVisible(tag);
	}

	@Override
	public void show(final DialogFragment dialog) {
		((DialogEvent.Source) getActivity()).show(dialog);
	}

	@Override
	public <T extends DialogFragment> T findDialog(final String tag) {
		return ((DialogEvent.Source) getActivity()).findDialog(tag);
	}

	@Override
	public void addBackEventConsumer(@NonNull final BackEvent.Consumer consumer) {
		((BackEvent.Source) getActivity()).addBackEventConsumer(consumer);
	}

	@Override
	public Context context() {
		// Returns null when the fragment is not attached.
		return getActivity();
	}

	@Override
	public Fragment fragment() {
		return this;
	}
}
