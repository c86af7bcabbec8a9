package su.j2e.af.function;

import java.util.ArrayList;
import java.util.List;

/**
 * Items in the order they were added.
 */
public class Stream<T> {
	private final List<T> mItems = new ArrayList<>();

	public static <T> Stream<T> create() {
		return new Stream<>();
	}

	public void add(final T item) {
		mItems.add(item);
	}

	public void foreach(final Consumer<? super T> consumer) {
		for (final T item : mItems) {
			consumer.accept(item);
		}
	}

	/** folds the items into a result, starting from initial */
	public <R> R foreach(final BiFunction<? super T, R, R> function, final R initial) {
		R result = initial;
		for (final T item : mItems) {
			result = function.apply(item, result);
		}
		return result;
	}
}
