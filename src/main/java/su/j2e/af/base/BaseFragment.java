package su.j2e.af.base;

import android.support.v4.app.Fragment;

import su.j2e.af.base.event.BackEvent;
import su.j2e.af.dialog.DialogEvent;
import su.j2e.af.function.IntSource;
import su.j2e.afcommon.IntEventSource;

/**
 * Contract for fragments that report their lifecycle and forward dialog and back-key calls.
 */
public interface BaseFragment extends Statable.Host, DialogEvent.Source, BackEvent.Source {
	IntEventSource fragmentEventSrc();
	IntSource viewEventSrc();
	Fragment fragment();
}
