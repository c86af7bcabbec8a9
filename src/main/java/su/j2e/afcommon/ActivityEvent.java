/*
 * Registration point for consumers of an activity's integer-coded events.
 */
package su.j2e.afcommon;

public interface ActivityEvent {
	interface Source {
		void addActivityEventConsumer(IntEventConsumer consumer);
	}
}
