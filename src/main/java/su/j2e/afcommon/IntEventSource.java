/*
 * Registration side for integer-coded event consumers, such as BaseIntEventSource.
 */
package su.j2e.afcommon;

public interface IntEventSource {
	void add(IntEventConsumer consumer);
}
