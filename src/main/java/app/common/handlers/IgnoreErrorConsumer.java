/*
 * Stateless RxJava Consumer that discards each value it receives; the private constructor leaves
 * INSTANCE as its only object.
 */
package app.common.handlers;

import io.reactivex.functions.Consumer;

public final class IgnoreErrorConsumer implements Consumer {
    public static final IgnoreErrorConsumer INSTANCE = new IgnoreErrorConsumer();

    private IgnoreErrorConsumer() {
    }

    public final void accept(Object t) {
    }
}
