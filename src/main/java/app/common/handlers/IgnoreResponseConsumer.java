/*
 * Stateless RxJava Consumer that drops each value passed to it; the private constructor leaves
 * INSTANCE as its only object.
 */
package app.common.handlers;

import io.reactivex.functions.Consumer;


public final class IgnoreResponseConsumer implements Consumer {
    public static final IgnoreResponseConsumer INSTANCE = new IgnoreResponseConsumer();

    private IgnoreResponseConsumer() {
    }

    public final void accept(Object t) {
    }
}
