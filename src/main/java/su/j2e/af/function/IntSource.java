/*
 * Registration side of an int broadcaster such as BaseIntSource.
 */
package su.j2e.af.function;

public interface IntSource {
	void add(Consumer<Integer> consumer);
}
