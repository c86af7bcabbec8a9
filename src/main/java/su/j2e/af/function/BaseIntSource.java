/*
 * Keeps int consumers in insertion order. acceptAll passes one value to each consumer in that
 * order.
 */
package su.j2e.af.function;

public class BaseIntSource implements IntSource {
	private final Stream<Consumer<Integer>> mConsumers = Stream.create();

	@Override
	public void add(final Consumer<Integer> consumer) {
		mConsumers.add(consumer);
	}

	public void acceptAll(final int value) {
		mConsumers.foreach(new Consumer<Consumer<Integer>>() {
			@Override
			public void accept(final Consumer<Integer> consumer) {
				consumer.accept(value);
			}
		});
	}
}
