/*
 * Two-argument function. Stream's fold passes the item first and the running result second.
 */
package su.j2e.af.function;

public interface BiFunction<A, B, R> {
	R apply(A a, B b);
}
