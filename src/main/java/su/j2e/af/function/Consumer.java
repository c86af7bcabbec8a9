/*
 * One-argument callback used to visit items and to receive pushed values.
 */
package su.j2e.af.function;

public interface Consumer<T> {
	void accept(T t);
}
