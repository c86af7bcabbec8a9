/*
 * Receives an integer event code together with any accompanying data items.
 */
package su.j2e.afcommon;

public interface IntEventConsumer {
	void accept(int event, Object... data);
}
