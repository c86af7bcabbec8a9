/*
 * Holds event consumers in insertion order. acceptAll passes the same event code and data array to
 * each consumer in turn.
 */
package su.j2e.afcommon;

import su.j2e.af.function.Consumer;
import su.j2e.af.function.Stream;

public class BaseIntEventSource implements IntEventSource {
	private final Stream<IntEventConsumer> mConsumers = Stream.create();

	@Override
	public void add(final IntEventConsumer consumer) {
		mConsumers.add(consumer);
	}

	/**
	 * Every consumer receives the same data array instance.
	 */
	public void acceptAll(final int event, final Object... data) {
		mConsumers.foreach(new Consumer<IntEventConsumer>() {
			@Override
			public void accept(final IntEventConsumer consumer) {
				consumer.accept(event, data);
			}
		});
	}
}
